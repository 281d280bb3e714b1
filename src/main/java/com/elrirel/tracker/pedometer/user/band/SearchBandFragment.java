/*
 * Starts the band search and routes the user to the right screen from the scan results.
 * onCreateView either starts a fresh scan and checks the results after 8 seconds, or reuses
 * existing results and checks after 3 seconds; the check, setPedometerView, reads the shared scan
 * list held by the PedometerManager singleton. Depending on the count and on the stored bound
 * name, it pushes the no-band or unbound-list screen, or connects to the bound device. The outcome
 * of that connection arrives as a GATT broadcast, which the receiver only gets between onResume
 * and onPause, and which the handler turns into a screen change. mConnectedDevice carries the
 * chosen device from the check to the connected step.
 */
package com.elrirel.tracker.pedometer.user.band;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.ble.GoogleBleApis;
import com.elrirel.tracker.pedometer.common.Constant;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.database.BandBean;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerApi;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerManager;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;
import com.elrirel.tracker.pedometer.user.TitleBarView;

import java.util.List;

public class SearchBandFragment extends BaseStackFragment implements
		TitleBarView.onLeftButtonClickListener
{
	private static final String TAG = LogUtils
			.makeLogTag(SearchBandFragment.class);
	/**
	 * Set by setPedometerView or by the fallback in setPedometerBindSuccess, and cleared on
	 * disconnect.
	 */
	private BluetoothDevice mConnectedDevice;
	private BluetoothBroadcastReceiver mReceiver = new BluetoothBroadcastReceiver();

	/**
	 * SEARCH and SET_STATUS_VIEW take the same path in the handler; they differ only in which
	 * delay in onCreateView posts them.
	 */
	private static final int PEDOMETER_SEARCH = 0x1234;
	private static final int PEDOMETER_BIND_SUCCESS = 0x1235;
	private static final int PEDOMETER_BIND_LOSE_CONNECT = 0x1236;
	private static final int PEDOMETER_SET_STATUS_VIEW = 0x1237;
	private TitleBarView mTitleBarView;

	/**
	 * Both delayed checks and the receiver's connect and disconnect messages run here, so every
	 * screen change happens on this handler's thread and after onReceive has returned.
	 */
	private Handler mHander = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case PEDOMETER_SEARCH :
				case PEDOMETER_SET_STATUS_VIEW :
					setPedometerView();
					break;
				case PEDOMETER_BIND_SUCCESS :
					setPedometerBindSuccess();
					break;
				case PEDOMETER_BIND_LOSE_CONNECT :
					Toast.makeText(mActivity.getApplicationContext(),
							R.string.connect_fail, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Goes on with the device being connected, else the only device found. Its name is used as
	 * the barcode to build the band bean.
	 */
	private void setPedometerBindSuccess()
	{
		// Covers a connected broadcast that arrives when the check has not picked a device, or
		// after a disconnect cleared it.
		if (mConnectedDevice == null)
		{
			mConnectedDevice = PedometerManager.getPedometerManager()
					.getBluetoothDeviceManager().getOnlyOneBluetoothDevice();
		}

		if (mConnectedDevice != null)
		{
			BandBean band = BandBean
					.getBeanFromBarcode(mConnectedDevice.getName());
			ConnectedBandFragment frag = new ConnectedBandFragment(band);
			mActivity.pushFragments(frag, true);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setPedometerNoFound()
	{
		// isDestroyed only exists from API 17, so older versions fall back to a null check on the
		// activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			if (!mActivity.isDestroyed())
			{
				mActivity.pushFragments(new NoBandFragment(), true);
			}
		} else
		{
			if (mActivity != null)
			{
				mActivity.pushFragments(new NoBandFragment(), true);
			}
		}

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setSeveralPedometersFound()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			if (!mActivity.isDestroyed())
			{
				mActivity.pushFragments(new MultiBandsFragment(), true);
			}
		} else
		{
			if (mActivity != null)
			{
				mActivity.pushFragments(new MultiBandsFragment(), true);
			}
		}

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setUnbindedPedometersFound()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			if (!mActivity.isDestroyed())
			{
				mActivity.pushFragments(new UnbindBandsFragment(), true);
			}
		} else
		{
			if (mActivity != null)
			{
				mActivity.pushFragments(new UnbindBandsFragment(), true);
			}
		}

	}

	/**
	 * A zero count, or a bound name not among the scanned names, leads to the no-band screen. When
	 * nothing is bound, any result goes to the unbound list. The bound device found is connected,
	 * and the screen then changes on the connected broadcast.
	 */
	private void setPedometerView()
	{
		// The count read here decides between the no-band screen and the list lookup below.
		final int size = PedometerManager.getPedometerManager()
				.getBluetoothDeviceManager().getScanBluetoothDeviceSize();
		if (size == 0)
		{

			setPedometerNoFound();
		} else if (size >= 1)
		{

			List<BluetoothDevice> listDevices = PedometerManager
					.getPedometerManager().getBluetoothDeviceManager()
					.getScanBluetoothDevice();
			final int deviceSize = listDevices.size();
			// With exactly one scanned device it is recorded up front, whether or not a band is
			// bound.
			if (1 == deviceSize)
			{
				mConnectedDevice = PedometerManager.getPedometerManager()
						.getBluetoothDeviceManager()
						.getOnlyOneBluetoothDevice();
			}

			boolean foundBindedDevice = false;
			boolean isBinded = Constant.isPedometerBinded();
			// Example: scanned names A and B, bound name B: the loop matches at i = 1, records B
			// and connects, and nothing is pushed until the connected broadcast. With bound name C
			// there is no match, so the no-band screen is shown.
			if (isBinded)
			{
				DatabaseHelper dbHelper = DatabaseHelper.getInstance();
				String bindPedometerName = dbHelper.getBindPedometerName();
				for (int i = 0; i < deviceSize; i++)
				{
					BluetoothDevice device = listDevices.get(i);
					String scanDeviceName = device.getName();
					// Exact, case-sensitive match; a scanned device whose name is null never
					// matches.
					if (bindPedometerName.equals(scanDeviceName))
					{
						foundBindedDevice = true;
						mConnectedDevice = device;
						PedometerManager.getPedometerManager().connect(
								mConnectedDevice);
						break;
					}
				}
				if (!foundBindedDevice)
				{
					setPedometerNoFound();
				}
			} else
			{
				setUnbindedPedometersFound();
			}
		}
	}

	private class BluetoothBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(
					GoogleBleApis.ACTION_GATT_CONNECTED))
			{
				LogUtils.LOGD(TAG, "state connected");
				mHander.sendEmptyMessage(PEDOMETER_BIND_SUCCESS);
			} else if (intent.getAction().equals(
					GoogleBleApis.ACTION_GATT_DISCONNECTED))
			{
				LogUtils.LOGD(TAG, "state disconnected");
				mHander.sendEmptyMessage(PEDOMETER_BIND_LOSE_CONNECT);
				// The no-band screen is pushed at once, while the toast waits in the handler
				// queue; clearing the device means a later connect falls back to the single
				// scanned device.
				setPedometerNoFound();
				mConnectedDevice = null;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_search_band, null);

		mTitleBarView = (TitleBarView) view
				.findViewById(R.id.titlebarview_search_band);
		mTitleBarView.setOnLeftButtonClickListener(this);

		final int size = PedometerManager.getPedometerManager()
				.getBluetoothDeviceManager().getScanBluetoothDeviceSize();
		if (size == 0)
		{
			// The scan is started off the main thread, and any running scan is stopped first so
			// the new scan period begins now.
			new Thread(new Runnable()
			{
				public void run()
				{
					if (PedometerManager.getPedometerManager().isScanning())
						PedometerManager.getPedometerManager().stopScan();
					PedometerManager.getPedometerManager().startScan(
							PedometerApi.SCAN_PERIOD_DEFAULT);
				}
			}).start();
			// The delay gives the scan time to fill the manager's list before setPedometerView
			// reads it; results are polled, not pushed.
			mHander.sendEmptyMessageDelayed(PEDOMETER_SEARCH, 8000);
		} else
		{
			// Results are already present, so no new scan is started and the check runs sooner.
			mHander.sendEmptyMessageDelayed(PEDOMETER_SET_STATUS_VIEW, 3000);
		}

		return view;
	}

	@Override
	public void onLeftButtonClick(View view)
	{
		// Emptying the scan list makes the next SearchBandFragment view start a new scan instead
		// of reusing these results.
		PedometerManager.getPedometerManager().getBluetoothDeviceManager()
				.clearScanBluetoothDevice();
		mActivity.popFragments();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Must stay paired with the registration in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		mActivity.unregisterReceiver(mReceiver);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// once the user has left, the pending scan check connects and shows nothing
		mHander.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GoogleBleApis.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(GoogleBleApis.ACTION_GATT_CONNECTED);
		mActivity.registerReceiver(mReceiver, intentFilter);
	}
}
