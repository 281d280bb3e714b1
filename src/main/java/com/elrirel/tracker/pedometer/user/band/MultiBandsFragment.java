/*
 * Tells the user that several bands were found nearby and offers two ways on: scan the band's
 * barcode, or move and search again. The count comes from the scan list held by PedometerManager
 * and is read once, when the view is made. Both the change-place button and the title's back
 * button clear that list before popping, so the next search starts from an empty list.
 */
package com.elrirel.tracker.pedometer.user.band;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerManager;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;
import com.elrirel.tracker.pedometer.user.TitleBarView;

public class MultiBandsFragment extends BaseStackFragment implements View.OnClickListener,
		TitleBarView.onLeftButtonClickListener {
	private static final String TAG = LogUtils.makeLogTag(MultiBandsFragment.class);
	private TitleBarView mTitleBarView;
	private TextView mTextviewDevices;

	@Override
	public void onClick(View v) {
		// Any click except change-place pushes ScanBarCodeFragment, which looks the band up in the
		// scan list. Change-place clears the list and pops.
		switch (v.getId()) {
			case R.id.button_change_place:

				break;
			default:
				mActivity.pushFragments(new ScanBarCodeFragment(), true);
				return;
		}
		// 清空list
		PedometerManager.getPedometerManager().getBluetoothDeviceManager().clearScanBluetoothDevice();
		mActivity.popFragments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find_multi_band, null);
		view.findViewById(R.id.button_scan_barcode).setOnClickListener(this);
		view.findViewById(R.id.button_change_place).setOnClickListener(this);
		mTitleBarView = (TitleBarView) view.findViewById(R.id.titlebarview_bind_pedometer);
		mTitleBarView.setOnLeftButtonClickListener(this);
		mTextviewDevices = (TextView) view.findViewById(R.id.textview_pedomter_found_text);
		// The format string receives the number of devices in the scan list at creation time; the
		// text is not refreshed later.
		mTextviewDevices.setText(mActivity.getString(R.string.pedometers_found_around, PedometerManager
				.getPedometerManager().getBluetoothDeviceManager().getScanBluetoothDeviceSize()));
		return view;
	}

	@Override
	public void onLeftButtonClick(View view) {
		PedometerManager.getPedometerManager().getBluetoothDeviceManager().clearScanBluetoothDevice();
		mActivity.popFragments();
	}
}
