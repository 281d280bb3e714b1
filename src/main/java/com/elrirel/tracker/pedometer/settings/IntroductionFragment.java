/*
 * Shows the how-to-use introduction as a swipeable pager of ten pages with a circle indicator
 * under it. onCreateView inflates the layout and gives the ViewPager an adapter that asks
 * IntroductionFragmentPages.getInstance for each position. It then binds the indicator to that
 * pager and makes the title bar's left button pop this fragment off the hosting activity's stack.
 */
package com.elrirel.tracker.pedometer.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.indicator.CirclePageIndicator;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;
import com.elrirel.tracker.pedometer.user.TitleBarView;

/**
 * introduction of how to use pedometer.
 */
public class IntroductionFragment extends BaseStackFragment {

    private ViewPager mViewPager;
    private CirclePageIndicator mCirclePageIndicator;
    private TitleBarView mTitleBarIntroduction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduction, null);

        /* viewpager */
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager_introduction);
        // getChildFragmentManager is used because the pages are fragments nested inside this
        // fragment.
        mViewPager.setAdapter(new IntroductionFragmentViewPager(getChildFragmentManager()));

        /* indicator initializing */
        mCirclePageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator_introduction);
        mCirclePageIndicator.setRadius(9);
        mCirclePageIndicator.setFillColor(Color.DKGRAY);
        mCirclePageIndicator.setViewPager(mViewPager);

        mTitleBarIntroduction = (TitleBarView) view.findViewById(R.id.titlebarview_introduction);
        mTitleBarIntroduction.setOnLeftButtonClickListener(new TitleBarView.onLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                // The left title bar button leaves the introduction by popping the hosting
                // activity's fragment stack.
                mActivity.popFragments();
            }
        });
        return view;
    }

    /**
     * Adapter with a fixed page count. FragmentPagerAdapter keeps the pages it has created, so
     * getItem is called only for pages not yet built.
     */
    private class IntroductionFragmentViewPager extends FragmentPagerAdapter {
        public IntroductionFragmentViewPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Ten pages, so getItem only ever receives positions 0 to 9.
            return 10;
        }

        @Override
        public IntroductionFragmentPages getItem(int position) {
            return IntroductionFragmentPages.getInstance(position);
        }
    }
}
