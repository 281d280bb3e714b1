/*
 * Supplies a two-page pager: the day fragment at position 0 and the night fragment at position 1.
 * Both fragments are fetched once in the constructor through getInstance, and the same objects are
 * returned on every getItem call.
 */
package com.elrirel.tracker.pedometer.main;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 每日、夜间运动Fragment Adapter
 *
 */
public class ActivityPagerAdapter extends FragmentPagerAdapter {

    private DayActivityFragment mDayActivityFragment;
    private NightActivityFragment mNightActivityFragment;

    public ActivityPagerAdapter(FragmentManager fm) {
        super(fm);
        mDayActivityFragment = DayActivityFragment.getInstance();
        mNightActivityFragment = NightActivityFragment.getInstance();
    }

    @Override
    public BaseActivityFragment getItem(int position) {
        BaseActivityFragment fragment = null;
        switch(position) {
            case 0:
                fragment = mDayActivityFragment;
                break;
            case 1:
                fragment = mNightActivityFragment;
                break;
            // Any position other than 0 or 1 returns null, and getCount's fixed 2 limits the
            // positions the pager asks for.
            default:
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
