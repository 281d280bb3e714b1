/*
 * Settings screen for the bound pedometer: it shows the device name and a bind or unbind label,
 * and sends a tap on the info row down one of two paths. When DatabaseHelper reports a
 * registered-brand name, the tap opens a confirmation dialog. That dialog's confirm button stops
 * any history sync and scan, disconnects, deletes the stored pedometer data and pops this screen.
 * Otherwise the tap clears the scanned devices and replaces the current activity with
 * UserBondActivity. The dialog is created in onCreateView, so onClick depends on that having run
 * first.
 */
package com.elrirel.tracker.pedometer.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.AlertDialog;
import com.elrirel.tracker.pedometer.common.Constant;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.main.DayActivityFragment;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerManager;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;
import com.elrirel.tracker.pedometer.user.TitleBarView;
import com.elrirel.tracker.pedometer.user.band.UserBondActivity;

/**
 * setting of pedometer.
 */
public class SettingPedometerFragment extends BaseStackFragment implements View.OnClickListener {

    private TitleBarView mTitleBarView;
    private RelativeLayout mRelativeLayoutPedomterInfo;
    private TextView mTextViewPedometerInfo;
    private ImageView mImageviewArrowRight;
    private TextView mTextViewUnbindPedometer;

    /**
     * Clears the scanned device list held by the Bluetooth device manager, starts UserBondActivity
     * with a slide animation, and finishes the hosting activity.
     */
    private void gotoBindPedomterActivity(){
        PedometerManager.getPedometerManager().getBluetoothDeviceManager().clearScanBluetoothDevice();
        mActivity.startActivity(new Intent(mActivity, UserBondActivity.class));
        mActivity.activityAnimLeftOutToRightIn();
        mActivity.finish();
    }

    /**
     * Unbind confirmation dialog, built in onCreateView and shown from onClick.
     */
    private AlertDialog mAlertDialog;

    @Override
    public void onClick(View v) {
        String name = DatabaseHelper.getInstance().getBindPedometerName();
        // The name is read again at tap time, so the choice follows the current binding rather
        // than the label set in onCreateView.
        if (Constant.isRegisteredBrand(name)) {
            mAlertDialog.show(getFragmentManager(), "");
        } else {
            gotoBindPedomterActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pedometer_info, null);
        mTitleBarView = (TitleBarView) view.findViewById(R.id.titlebarview_device_settings);
        mRelativeLayoutPedomterInfo = (RelativeLayout) view.findViewById(R.id.relative_pedometer_info);
        mTextViewUnbindPedometer = (TextView) view.findViewById(R.id.textview_pedometer_bind_info);
        mTextViewPedometerInfo = (TextView) view.findViewById(R.id.textview_pedometer_info);
        mAlertDialog = AlertDialog.getInstance(getResources().getString(R.string.unbind_device),
                getResources().getString(R.string.unbind_tips));
        mAlertDialog.setOnAlertDialogListener(new AlertDialog.OnAlertDialogClickListener() {
            @Override
            public void onRightButtonClick(DialogFragment alertDialog) {

                // When a refresh is running, history reading is told to stop and sync is marked
                // unfinished before the connection is dropped below.
                if (DayActivityFragment.getInstance().isRefreshing()) {
                    PedometerManager.getPedometerManager().setStopReadhistory(true);
                    PedometerManager.getPedometerManager().setSyncDataFinish(false);
                }

                // stopScan is called only when a scan is actually in progress.
                if (PedometerManager.getPedometerManager().isScanning()) {
                    PedometerManager.getPedometerManager().stopScan();
                }

                PedometerManager.getPedometerManager().disconnect();
                alertDialog.dismiss();
                // The stored pedometer data is deleted after the dialog is dismissed. The manager
                // is then marked as not initialised, and the screen pops back.
                DatabaseHelper.getInstance().deleteDatabasePedometer();

                PedometerManager.getPedometerManager().setInitPedometer(false);
                mActivity.popFragments();
            }

            @Override
            public void onLeftButtonClick(DialogFragment alertDialog) {
                alertDialog.dismiss();
            }
        });


        String name = DatabaseHelper.getInstance().getBindPedometerName();

        // The same registered-brand check as in onClick picks the label: unbind together with the
        // device name, or bind with an empty name.
        if (Constant.isRegisteredBrand(name)) {
            mTextViewUnbindPedometer.setText(R.string.unbind_device);
            mTextViewPedometerInfo.setText(name);
        } else {
            mTextViewUnbindPedometer.setText(R.string.bind_device);
            mTextViewPedometerInfo.setText("");
        }

        mRelativeLayoutPedomterInfo.setOnClickListener(this);
        mTitleBarView.setOnLeftButtonClickListener(new TitleBarView.onLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                mActivity.popFragments();
            }
        });
        return view;
    }
}
