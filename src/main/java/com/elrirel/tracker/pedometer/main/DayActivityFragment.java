/*
 * Shows today's steps, calories and distance as a circular percentage of the stored person's goal
 * plus a details view, under a pull-to-refresh header that starts a pedometer sync. Every
 * displayed value passes through updateActivityInfo, which also caches it in fields used by the
 * getters and by the chart click. onPause writes the details view's totals with a timestamp to
 * shared preferences under the account id, and onResume reads them back, using them if they were
 * stamped today or otherwise summing today's database records. A sync listener built in the
 * constructor posts refresh-indicator and title changes through a Handler when the pedometer
 * reports sync start and finish.
 */
package com.elrirel.tracker.pedometer.main;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.chart.HistoryChartActivity;
import com.elrirel.tracker.pedometer.chart.HistoryRecordHelper;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.common.Utils;
import com.elrirel.tracker.pedometer.database.Activities;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class DayActivityFragment extends BaseActivityFragment{

    private CircleProgressView mProgressCircleView;

    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Built when the class is initialised, so its constructor registers the sync listener with the
     * pedometer manager before any view exists.
     */
    private static DayActivityFragment sDayActivityFragment = new DayActivityFragment();

    private ActivityInfoView mActivityInfoDetails;

    private RelativeLayout mRelativeLayout;

    private Persons mPersons;

    private int mSteps;

    private double mCalories;

    private int mDistance;

    private SyncActionListener mSyncActionListener;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the fragment; the sync callbacks post through it instead of touching views directly.
     */
    private Handler mHandler = new Handler();

    public static DayActivityFragment getInstance() {
        return sDayActivityFragment;
    }

    /**
     * The listener is made here, not in onCreateView, so its callbacks can arrive while the views
     * are still null; both callbacks check for that.
     */
    public DayActivityFragment() {
        initSyncActionListener();
    }

    @Override
    int getType() {
        return TYPE_DAY_ACTIVITY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_day_activity, null);
        mRelativeLayout = (RelativeLayout) root.findViewById(R.id.relative_day_fragment);

        mProgressCircleView = (CircleProgressView) root.findViewById(R.id.progresscircleview_goal_complete);
        mProgressCircleView.initProgress();
        mProgressCircleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the history chart with the cached totals from the last updateActivityInfo
                // call; distance travels under a plain string key while steps and calories use the
                // chart's constants.
                Intent intent = new Intent(mActivity, HistoryChartActivity.class);
                intent.putExtra(HistoryChartActivity.EXTRA_STEPS, mSteps);
                intent.putExtra(HistoryChartActivity.EXTRA_CALORIES, mCalories);
                intent.putExtra("distance", mDistance);
                startActivity(intent);
            }
        });

        mActivityInfoDetails = (ActivityInfoView) root.findViewById(R.id.activityinfoview_realtime_activity_details);
        // Starts the circle and details at zero until onResume loads stored totals; getProgress
        // already loads mPersons here if it is null.
        updateActivityInfo(0, 0.0f, 0);

        mPullToRefreshLayout = (PullToRefreshLayout) root.findViewById(R.id.ptr_layout);
        // Each pull on any child calls onRefreshStarted below, because this fragment is passed as
        // the listener.
        ActionBarPullToRefresh.from(mActivity)


                .options(Options.create()
                        // Here we make the refresh scroll distance to 30% of the refreshable
                        // view's height
                        .scrollDistance(.3f).build())


                .allChildrenArePullable()

                .listener(this)

                .setup(mPullToRefreshLayout);



        // Replaces the person getProgress may have loaded a moment earlier with a fresh copy from
        // the database.
        mPersons = DatabaseHelper.getInstance().getPersonFromDataBase();

        return root;
    }

    private void initSyncActionListener() {
        mSyncActionListener = new SyncActionListener() {

            @Override
            public void onSyncStart() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Null until onCreateView has run, so a sync that starts earlier leaves
                        // the UI untouched.
                        if (mPullToRefreshLayout != null) {
                            ((MainActivity) mActivity).setSyncingTitle();
                            mPullToRefreshLayout.setRefreshing(true);
                            MenuDrawer menuDrawer = ((MainActivity) mActivity).getMenuDrawer();
                            // While the drawer is open or opening, the header progress bar is
                            // hidden while the refresh indicator stays on.
                            if (menuDrawer != null && (menuDrawer.getDrawerState() == MenuDrawer.STATE_OPEN
                                    || menuDrawer.getDrawerState() == MenuDrawer.STATE_OPENING)) {
                                LogUtils.LOGD(LogUtils.makeLogTag(DayActivityFragment.class),
                                        "menuDrawer: set progress invisible");
                                setSyncProgressBarVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            }

            @Override
            public void onSyncFinish() {

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // As at the start, a sync that ends before onCreateView has nothing to end.
                        if (mPullToRefreshLayout != null) {
                            mPullToRefreshLayout.setRefreshComplete();
                            ((MainActivity) mActivity).setSyncFinishTitle();
                        }
                    }
                });
            }
        };

        // Without BLE no listener is registered, and onRefreshStarted turns every pull away before
        // a sync can start.
        if(PedometerManager.isBleSupport) {
            PedometerManager.getPedometerManager().setSyncFinishListener(mSyncActionListener);
        }
    }

    public RelativeLayout getBackgroundLayout(){
        return mRelativeLayout;
    }

    /**
     * Percentage of the daily goal, truncated to int. With a goal of 8000 and 2000 steps, 2000 *
     * 100.0 / 8000 gives 25.0 and the result is 25. Nothing caps the value, so 12000 steps give
     * 150. A goal below 1 returns 0, which avoids dividing by zero.
     */
    private int getProgress(int steps) {
        int result = 0;
        if (mPersons == null) {
            mPersons = DatabaseHelper.getInstance().getPersonFromDataBase();
        }
        if (mPersons.getGoal() >= 1) {
            double percentage = steps * 100.0 / mPersons.getGoal();
            percentage = Utils.getDecimalDouble(percentage, 0, 1);
            LogUtils.LOGD(LogUtils.makeLogTag(DayActivityFragment.class), "percentage "
                    + percentage);
            result = (int) percentage;
        }
        return result;
    }

    /**
     * The fields are set before the views are touched, so the getters and the chart extras hold
     * the new totals even if a view update throws. Any exception, such as a view that is null
     * before onCreateView, is printed and swallowed.
     */
    public void updateActivityInfo(int aSteps, double aCalories, int aDistance) {
        try {
            mSteps = aSteps;
            mCalories = aCalories;
            mDistance = aDistance;
            int progress = getProgress(aSteps);
            mProgressCircleView.setProgress(progress);
            mActivityInfoDetails.updateActivityInfo(aSteps, aCalories,aDistance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the person makes the next getProgress or onResume load it again from the
        // database.
        mSteps = 0;
        mCalories = 0;
        mPersons = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isAppOnForeground()) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the person so a changed goal is applied, then redraws the circle from the cached
        // steps before the stored totals are read.
        mPersons = DatabaseHelper.getInstance().getPersonFromDataBase();
        mProgressCircleView.setProgress(getProgress(mSteps));
        getDayActivityInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveDayActivityInfo();
    }

    /**
     * Does nothing if the stored string is empty or has no "time" key. Data saved earlier today is
     * shown as is. Data saved on another day, say yesterday evening, is ignored, and today's
     * totals are rebuilt from the database records between today's start and end.
     */
    private void getDayActivityInfo() {
        try {
            String lastestActivityData = SharedPreferencesManager.getInstance(mActivity).getLastestActivityData(mPersons.getAccountId());
            if (!"".equals(lastestActivityData)) {
                JSONObject jsonObject = new JSONObject(lastestActivityData);
                if(jsonObject.has("time")) {
                    long value = jsonObject.getLong("time");
                    if (DateUtils.isToday(value)) {
                        updateActivityInfo(jsonObject.getInt("steps"), jsonObject.getDouble("calories"), jsonObject.getInt("distance"));
                    } else {
                        // Index 0 holds the start of today and index 1 the end; they bound the
                        // record query on the next line.
                        List<Date> date = Utils.getOneDayStartAndEndTime(Calendar.getInstance());
                        Activities activities = HistoryRecordHelper.getTotalActivityFromOriginListRecord(DatabaseHelper.getInstance().getOneDayActivityRecords(mPersons, date.get(0), date.get(1)));
                        updateActivityInfo(activities.getSteps(), activities.getCalories(), activities.getDistance());
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Saves the totals the details view currently shows, not the cached fields, stamped with the
     * current time in milliseconds. getDayActivityInfo tests that stamp with DateUtils.isToday.
     * Nothing is written if the views were never created.
     */
    public void saveDayActivityInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (mActivityInfoDetails != null) {
                Activities activities = mActivityInfoDetails.getCurrentActvities();
                jsonObject.put("steps", activities.getSteps());
                jsonObject.put("calories", activities.getCalories());
                jsonObject.put("distance", activities.getDistance());
                jsonObject.put("time", (new Date()).getTime());
                SharedPreferencesManager.getInstance(mActivity).saveLatestActivityData(mPersons.getAccountId(), jsonObject.toString());
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * True only when a running process named after this package has foreground importance; a null
     * process list gives false. getActivity is dereferenced, so the fragment must be attached when
     * this is called.
     */
    public boolean isAppOnForeground() {
// Returns a list of application processes that are running on the
// device

        ActivityManager activityManager = (ActivityManager) getActivity().getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getActivity().getApplicationContext().getPackageName();

        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (RunningAppProcessInfo appProcess : appProcesses) {
// The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * These three getters return the values cached by the last updateActivityInfo call, not the
     * views' current contents.
     */
    public double getCalories() {
        return mCalories;
    }

    public int getSteps() {
        return mSteps;
    }

    public int getDistance() {
        return mDistance;
    }

    /**
     * When BLE is unsupported or the device is disconnected, the pull is ended at once with a
     * toast. Otherwise pedometer info is requested and the indicator stays on until
     * setRefreshComplete runs, for example from onSyncFinish or setRefreshViewComplete.
     */
    @Override
    public void onRefreshStarted(View view) {

        if(!PedometerManager.isBleSupport){
            Toast.makeText(mActivity, R.string.device_not_support_ble, Toast.LENGTH_SHORT).show();
            mPullToRefreshLayout.setRefreshComplete();
            return;
        }

        if(!PedometerManager.getPedometerManager().isConnected()){
            Toast.makeText(mActivity, R.string.device_not_connected, Toast.LENGTH_SHORT).show();
            mPullToRefreshLayout.setRefreshComplete();
            return;
        }

        PedometerManager.getPedometerManager().initPedometerInfo();
    }

    public View getProgressView(){
        return mProgressCircleView;
    }

    public void setRefreshViewComplete() {
        if(mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshComplete();
        }
    }

    /**
     * Changes only the progress bar inside the pull-to-refresh header. onSyncStart uses it to hide
     * the bar while the menu drawer is open or opening. The nested checks make it a no-op before
     * the layout or header exists.
     */
    public void setSyncProgressBarVisibility(int visibility) {
        if(mPullToRefreshLayout != null){
            if(mPullToRefreshLayout.getHeaderView() != null){
                View progressBar = mPullToRefreshLayout.getHeaderView().findViewById(R.id.ptr_progress);
                if(progressBar != null){
                    progressBar.setVisibility(visibility);
                }
            }
        }
    
    }
    @Override
    void refreshUI() {

    }

    @Override
    void refreshDate() {

    }
    
    /**
     * Reports false before onCreateView has created the layout.
     */
    public boolean isRefreshing(){
        if(mPullToRefreshLayout != null){
            return mPullToRefreshLayout.isRefreshing();
        }
        return false;
    }
}
