/*
 * Confirms a newly bound or reconnected band, shows a picture in its colour, and then returns to
 * MainActivity. The bean constructor saves the band, records whether one was already bound, and
 * builds a handler whose delayed message leaves after three seconds; onCreateView starts that
 * timer. Leaving can also come from the title bar's right button or from a GATT disconnect
 * broadcast, which is received only between onResume and onPause. Every one of these paths goes
 * through exitActivity.
 */
package com.elrirel.tracker.pedometer.user.band;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.ble.GoogleBleApis;
import com.elrirel.tracker.pedometer.common.Constant;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.database.BandBean;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.main.MainActivity;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;
import com.elrirel.tracker.pedometer.user.TitleBarView;

public class ConnectedBandFragment extends BaseStackFragment implements TitleBarView.onRightButtonClickListener {

	private TitleBarView mTitleBarView;
	private ImageView mImageViewBound;
	private TextView mTextViewDetail;

	/**
	 * Chooses the texts in onCreateView: true shows the connect title and text, false the bind
	 * ones.
	 */
	private boolean mIsAlreadyBanded = false;

	private BandColorType mBandType;

	private Handler mHandler;

	/**
	 * The what value of the delayed-exit message; only the bean constructor's handler acts on it.
	 */
	private final int MSG_DELAY_EXIT = 0x11012;

	/**
	 * For the system, which recreates the fragment; the activity then starts over its search, so
	 * this one's timer does nothing.
	 */
	public ConnectedBandFragment() {
		mHandler = new Handler();
	}

	public ConnectedBandFragment(BandBean bean) {
		// 根据标识得出颜色
		mBandType = BandColorType.getbandTypeFromIndex(bean);
		LogUtils.LOGD(LogUtils.makeLogTag(ConnectedBandFragment.class),
				bean.getClientCode() + bean.getCreateTime() + bean.getProductType() + bean.getSerialNumber()
						+ bean.getCvtCode());
		mIsAlreadyBanded = Constant.isPedometerBinded();
		bean.savaToDataBase();
		// The delayed message runs the same exit as the title's right button, by calling
		// onRightButtonClick with a null view.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case MSG_DELAY_EXIT:
						onRightButtonClick(null);
						break;
					default:
						break;
				}
			}

		};
	}

	@Override
	public boolean onBackPressed() {
		// Back does nothing on this screen; the user leaves only through exitActivity.
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_connected_band, null);
		mTitleBarView = (TitleBarView) view.findViewById(R.id.titlebarview_connected_band);
		mTitleBarView.setOnRightButtonClickListener(this);
		mImageViewBound = (ImageView) view.findViewById(R.id.imageview_connected_band);
		mTextViewDetail = (TextView) view.findViewById(R.id.tv_connected_detail);

		if (mIsAlreadyBanded) {
			mTitleBarView.setTitleText(R.string.title_connect_pedometer);
			mTextViewDetail.setText(R.string.title_connect_success);
		} else {
			mTitleBarView.setTitleText(R.string.title_band_pedometer);
			mTextViewDetail.setText(R.string.title_band_success);
		}
		// a band is bound now, so the app searches for it again
		SharedPreferencesManager.getInstance(mActivity).setHasPedometerAddress(true);
		// After 3000 ms the handler leaves on its own, unless exitActivity has already removed the
		// message.
		mHandler.sendEmptyMessageDelayed(MSG_DELAY_EXIT, 3000);
		// 设置颜色
		try {

			// Looks up ic_band_<colour> by name at run time. With the no-argument constructor
			// mBandType is null, so toString throws and the catch shows the black band instead.
			mImageViewBound.setImageResource(mActivity.getResources().getIdentifier(
					"ic_band_" + mBandType.toString(), "drawable", mActivity.getPackageName()));
		} catch (Exception e) {
			mImageViewBound.setImageResource(R.drawable.ic_band_black);
		}
		return view;
	}

	private BluetoothBroadcastReceiver mReceiver = new BluetoothBroadcastReceiver();

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GoogleBleApis.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(GoogleBleApis.ACTION_GATT_CONNECTED);
		getActivity().registerReceiver(mReceiver, intentFilter);
	}

	private class BluetoothBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A connect broadcast is ignored; only a disconnect leaves this screen early.
			if (intent.getAction().equals(GoogleBleApis.ACTION_GATT_CONNECTED)) {

			} else if (intent.getAction().equals(GoogleBleApis.ACTION_GATT_DISCONNECTED)) {
				// 退出到首页
				exitActivity();
			}
		}
	}

	@Override
	public void onRightButtonClick(View view) {
		exitActivity();
	}

	private void exitActivity() {
		// leaving first cancels the 3 s timer, so MainActivity starts once
		mHandler.removeMessages(MSG_DELAY_EXIT);
		// Starts MainActivity, closes this host activity, and plays the left-out, right-in
		// transition.
		mActivity.startActivity(new Intent(mActivity, MainActivity.class));
		mActivity.finish();
		mActivity.activityAnimLeftOutToRightIn();
	}
}
