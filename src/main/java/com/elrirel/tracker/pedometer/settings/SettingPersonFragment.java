/*
 * Person settings screen with two actions: editing the profile and logging out. Editing starts
 * UserProfileActivity in edit mode, and 1200 ms later a Handler message returns the host activity
 * to its first fragment. Logging out goes through a confirmation dialog. On confirm, if BLE is
 * supported, any history sync is stopped and the pedometer is disconnected. The person's
 * preferences and database row are then removed, the entrance screen starts, and the application
 * clears its activity task.
 */
package com.elrirel.tracker.pedometer.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.AlertDialog;
import com.elrirel.tracker.pedometer.common.Constant;
import com.elrirel.tracker.pedometer.common.PedometerApplication;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.main.DayActivityFragment;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerManager;
import com.elrirel.tracker.pedometer.user.BaseStackFragment;
import com.elrirel.tracker.pedometer.user.TitleBarView;
import com.elrirel.tracker.pedometer.user.account.UserEntranceActivity;
import com.elrirel.tracker.pedometer.user.profile.UserProfileActivity;

/**
 * Person setting.
 */
public class SettingPersonFragment extends BaseStackFragment implements View.OnClickListener , TitleBarView.onLeftButtonClickListener{

    private TitleBarView mTitleBarView;

    /**
     * Message code the handler checks for; any other code is ignored.
     */
    private static final int CLEAR_TASK = 0x10010;
    /**
     * A Handler built with no arguments uses the Looper of the creating thread, so the delayed
     * CLEAR_TASK message calls backToFirstFragment on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == CLEAR_TASK){
                mActivity.backToFirstFragment();
            }
        }
    };

    private void gotoEditPerson(){
        Intent intent = new Intent();
        intent.setClass(mActivity, UserProfileActivity.class);
        // UserProfileActivity opens to edit the user, as TYPE_EDIT_USER tells it.
        intent.putExtra(Constant.USER_TYPE, Constant.TYPE_EDIT_USER);
        mActivity.startActivity(intent);
        /* go back to the first fragment after a short delay */
        mHandler.sendEmptyMessageDelayed(CLEAR_TASK, 1200);
    }
    private void gotoLoginActivity(){
        // Bluetooth teardown runs only when PedometerManager reports BLE support; without it, the
        // sync flags, the connection and the scan list are left alone.
        if (PedometerManager.isBleSupport) {
            if (DayActivityFragment.getInstance().isRefreshing()) {
                PedometerManager.getPedometerManager().setStopReadhistory(true);
                PedometerManager.getPedometerManager().setSyncDataFinish(false);
            }
            PedometerManager.getPedometerManager().disconnect();
            PedometerManager.getPedometerManager().getBluetoothDeviceManager().clearScanBluetoothDevice();
        }
        // The account id is taken from the stored person here, before the next line deletes the
        // person record.
        SharedPreferencesManager.getInstance(mActivity).removePersonBaseInfo(
                DatabaseHelper.getInstance().getPersonFromDataBase().getAccountId());
        DatabaseHelper.getInstance().deleteDatabasePerson();
        Intent intent = new Intent(mActivity.getApplicationContext(), UserEntranceActivity.class);
        // The entrance screen is launched with CLEAR_TOP and NEW_TASK, and the application then
        // clears the remaining activities.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        /* clear the activity task. */
        PedometerApplication.getInstance().clearActivityTask();
    }


    private AlertDialog mAlertDialog;

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. The logout row only opens the dialog; the actual logout runs
        // from the dialog's confirm button.
        switch (v.getId()){
            case R.id.textview_change_person_info:
                gotoEditPerson();
                break;
            case R.id.textview_person_logout:
                mAlertDialog.show(getFragmentManager(), "");
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_person, null);
        view.findViewById(R.id.textview_change_person_info).setOnClickListener(this);
        view.findViewById(R.id.textview_person_logout).setOnClickListener(this);
        mTitleBarView = (TitleBarView) view.findViewById(R.id.titlebarview_setting_person);
        mTitleBarView.setOnLeftButtonClickListener(this);

        // The dialog is built here, so a click on the logout row depends on onCreateView having
        // run.
        mAlertDialog = AlertDialog.getInstance(getResources().getString(R.string.logout),
                getResources().getString(R.string.logout_tips));
        mAlertDialog.setOnAlertDialogListener(new AlertDialog.OnAlertDialogClickListener() {
            @Override
            public void onRightButtonClick(DialogFragment alertDialog) {
                alertDialog.dismiss();
                // The dialog is dismissed before gotoLoginActivity, which starts another activity
                // and clears the task.
                gotoLoginActivity();
            }

            @Override
            public void onLeftButtonClick(DialogFragment alertDialog) {
                alertDialog.dismiss();
            }
        });
        return view;
    }

    @Override
    public void onLeftButtonClick(View v) {
        // This fragment is itself the title bar listener, set in onCreateView, and the left button
        // pops this screen.
        mActivity.popFragments();
    }
}
