/*
 * Shows a help picture for barcode scanning. The title's back button and a tap on the picture both
 * pop this fragment off the host's stack.
 */
package com.elrirel.tracker.pedometer.user.band;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;
import com.elrirel.tracker.pedometer.user.TitleBarView;

public class ScanHelpFragment extends BaseStackFragment {

	private TitleBarView mTitleBarHelp;
	private ImageView mImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scan_help, null);
		mTitleBarHelp = (TitleBarView) view.findViewById(R.id.titlebarview_scan_help);
		mImageView = (ImageView) view.findViewById(R.id.imageview_scan_help);
		mTitleBarHelp.setOnLeftButtonClickListener(new TitleBarView.onLeftButtonClickListener() {

			@Override
			public void onLeftButtonClick(View view) {
				mActivity.popFragments();
			}
		});
		// The image is a second close target and does the same pop as the title's back button.
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mActivity.popFragments();
			}
		});
		return view;
	}

}
