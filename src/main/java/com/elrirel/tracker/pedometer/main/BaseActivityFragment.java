/*
 * Common base for the day and night pages. Each subclass reports a type and implements hooks to
 * refresh the UI and the data, and the class also serves as a pull-to-refresh listener. onCreate
 * caches the host activity in mActivity, so that field is null before onCreate.
 */
package com.elrirel.tracker.pedometer.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 每日、夜间运动状态基类 Fragment
 */
abstract class BaseActivityFragment extends Fragment implements OnRefreshListener {
    public static int TYPE_DAY_ACTIVITY   = 10000;
    public static int TYPE_NIGHT_ACTIVITY = 10001;

    public Activity mActivity = null;
    abstract int getType();
    abstract void refreshUI();
    abstract void refreshDate();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

}
