/*
 * Lists the devices from the last scan whose names pass Constant.isRegisteredBrand, but only while
 * no band is bound. Tapping a row records that device and asks PedometerManager to connect; the
 * GATT connected broadcast, received only while resumed, goes through the handler to push
 * ConnectedBandFragment for the recorded device. The two buttons either open the barcode scan
 * screen or clear the scan list and go back. The header count covers every scanned device, not
 * only the listed ones.
 */
package com.elrirel.tracker.pedometer.user.band;

import android.bluetooth.BluetoothDevice;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.ble.GoogleBleApis;
import com.elrirel.tracker.pedometer.common.Constant;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.database.BandBean;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerManager;
import com.elrirel.tracker.pedometer.scan.ListItem;
import com.elrirel.tracker.pedometer.scan.ListItemsAdapter;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;
import com.elrirel.tracker.pedometer.user.TitleBarView;

import java.util.List;

public class UnbindBandsFragment extends BaseStackFragment implements
		View.OnClickListener, TitleBarView.onLeftButtonClickListener
{
	private static final String TAG = LogUtils
			.makeLogTag(UnbindBandsFragment.class);
	private BluetoothBroadcastReceiver mReceiver = new BluetoothBroadcastReceiver();

	private static final int PEDOMETER_SEARCH = 0x1234;
	private static final int PEDOMETER_BIND_SUCCESS = 0x1235;
	private static final int PEDOMETER_BIND_LOSE_CONNECT = 0x1236;
	private static final int PEDOMETER_SET_STATUS_VIEW = 0x1237;

	private TitleBarView mTitleBarView;
	private BluetoothDevice mConnectedDevice;
	private ListItemsAdapter mDeviceListAdapter;
	private TextView mTextviewDevices;

	/**
	 * Handles only the connected and disconnected messages posted by the receiver.
	 */
	private Handler mHander = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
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

	private void setPedometerBindSuccess()
	{
		// mConnectedDevice stays null until a row is tapped and is cleared on disconnect; unlike
		// the search screen there is no fallback, so a connected broadcast without a tapped row
		// changes nothing.
		if (mConnectedDevice != null)
		{
			BandBean band = BandBean
					.getBeanFromBarcode(mConnectedDevice.getName());
			ConnectedBandFragment frag = new ConnectedBandFragment(band);
			mActivity.pushFragments(frag, true);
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
				// A disconnect only shows the toast and forgets the device; the list stays, so the
				// user can tap again.
				mConnectedDevice = null;
			}
		}
	}

	public void onClick(View src)
	{
		switch (src.getId())
		{
			case R.id.button_scan_barcode :
				mActivity.pushFragments(new ScanBarCodeFragment(), true);
				break;
			case R.id.button_change_place :
				// Emptying the scan list makes a later search view start a new scan rather than
				// reuse these results.
				PedometerManager.getPedometerManager()
						.getBluetoothDeviceManager().clearScanBluetoothDevice();
				mActivity.popFragments();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanced)
	{
		View v = inflater.inflate(R.layout.fragment_unbind_band, null);
		v.findViewById(R.id.button_scan_barcode).setOnClickListener(this);
		v.findViewById(R.id.button_change_place).setOnClickListener(this);

		mTitleBarView = (TitleBarView) v
				.findViewById(R.id.titlebarview_bind_pedometer);
		mTitleBarView.setOnLeftButtonClickListener(this);

		mTextviewDevices = (TextView) v
				.findViewById(R.id.textview_pedomter_found_text);
		// The count comes from all scanned devices, including those filtered out below: 3 scanned
		// with 1 of a registered brand shows 3 while the list holds 1 row.
		mTextviewDevices.setText(mActivity.getString(
				R.string.pedometers_found_around, PedometerManager
						.getPedometerManager().getBluetoothDeviceManager()
						.getScanBluetoothDeviceSize()));
		ListView lv = (ListView) v.findViewById(R.id.lv);
		mDeviceListAdapter = new ListItemsAdapter(getActivity(),
				R.layout.list_item);
		lv.setAdapter(mDeviceListAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The device is recorded before connecting so the connected message knows which
				// band to show.
				mConnectedDevice = mDeviceListAdapter
						.getItem(position).getBluetoothDevice();
				PedometerManager.getPedometerManager().connect(mConnectedDevice);
			}
		});

		// Read once; when a band is already bound the loop adds nothing and the list stays empty.
		boolean isBinded = Constant.isPedometerBinded();
		List<BluetoothDevice> listDevices = PedometerManager
				.getPedometerManager().getBluetoothDeviceManager()
				.getScanBluetoothDevice();
		final int deviceSize = listDevices.size();
		BluetoothDevice device;
		for (int i = 0; i < deviceSize; i++)
		{
			device = listDevices.get(i);
			// Devices failing the brand check on their name are left out of the list.
			if (!isBinded && Constant.isRegisteredBrand(device.getName()))
			{
				final ListItem newDevice = new ListItem(device.getName(),
						device.getAddress(), device);
				mDeviceListAdapter.add(newDevice);
				mDeviceListAdapter.addItem(newDevice);
				mDeviceListAdapter.notifyDataSetChanged();
			}
		}

		return v;
	}

	@Override
	public void onLeftButtonClick(View view)
	{
		PedometerManager.getPedometerManager().getBluetoothDeviceManager()
				.clearScanBluetoothDevice();
		mActivity.popFragments();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Undoes the registration made in onResume, so broadcasts are received only while this
		// screen is resumed.
		getActivity().unregisterReceiver(mReceiver);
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
