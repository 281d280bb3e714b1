/*
 * Base for fragments hosted by BaseStackFragmentActivity. It keeps the host activity once created,
 * and a false from onBackPressed lets the host pop its fragment stack.
 */
package com.elrirel.tracker.pedometer.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseStackFragment extends Fragment {

    public BaseStackFragmentActivity mActivity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, so mActivity is null before onCreate. The cast throws if the host activity is
        // not a BaseStackFragmentActivity.
        mActivity = (BaseStackFragmentActivity) getActivity();
    }

}
