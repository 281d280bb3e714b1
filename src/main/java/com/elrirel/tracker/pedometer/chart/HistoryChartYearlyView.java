/*
 * Shows one calendar year of step totals as twelve monthly bars and lets the user move by whole
 * years. A load first reads year records from the local database. When that returns false (no
 * rows, or the year holding today), it asks the server, whose parsed list reaches the Handler,
 * becomes Activities, is drawn by processHistoryRecords and is saved as year records. mCurrentDate
 * selects the year, and only records from that year reach the bars or the twelve month slots in
 * mTempActivitiesList.
 */
package com.elrirel.tracker.pedometer.chart;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.elrirel.portal.data.cache.Exception.CloudDataException;
import com.elrirel.portal.data.cache.data.DataObserver;
import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.Utils;
import com.elrirel.tracker.pedometer.database.Activities;
import com.elrirel.tracker.pedometer.database.YearActivities;
import com.elrirel.tracker.pedometer.user.data.JSonActivityWeekly;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryChartYearlyView extends HistoryChartParentView{
    /**
     * Formats the label as the four-digit year alone.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy");
    /**
     * Any date in the shown year; onClick moves it one year at a time and never past now.
     */
    private Date mCurrentDate;
    /**
     * Start and end of the shown year from HistoryRecordHelper.getYearDateStartAndEnd, used as
     * query bounds and to detect the year holding now.
     */
    private List<Date> mDateListStartAndEnd;

    /**
     * Year rows from the local database, converted to Activities.
     */
    private List<Activities> mActivitiesList;
    // 用来保存一年中有数据的Activities
    private List<Activities> mTempActivitiesList = new ArrayList<Activities>(12);

    private Handler mHandler;

    public HistoryChartYearlyView (Context context, OnGetHistoryActivityListener mGetRecordListener){
        super(context, null);
        this.mContext = context;
        this.mGetRecordListener = mGetRecordListener;
        mCurrentDate = new Date();
        mDateListStartAndEnd = new ArrayList<Date>();

        mTextViewDate.setText(mSimpleDateFormat.format(mCurrentDate));
        mTextViewTitle.setText(R.string.activity_title_yearly);
        initHistoryChartView(HistoryRecordType.year);
        // The twelve slots must exist before processHistoryRecords writes them by index with set.
        initTempList();

        mHandler  = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_GETYEARLY_SUCCEED)
                {
                    // MSG_GETYEARLY_SUCCEED carries an already parsed list, which must be non-null
                    // because size() is called on it.
                    List<JSonActivityWeekly> list_activitiesWeekly = (List<JSonActivityWeekly>) msg.obj;
                    int count = list_activitiesWeekly.size();
                    onGetYearlyJSonActivityList(count, list_activitiesWeekly);
                }else if (msg.what == MSG_NETWORK_ERROR){
                    // Both error messages only tell the listener that loading ended; the chart
                    // keeps what it showed.
                    mGetRecordListener.getActivityFinished();
                }else if (msg.what == MSG_GETYEARLY_ERROR){
                    mGetRecordListener.getActivityFinished();
                }
            }
        };
        setHandlerYear(mHandler);
        getActivityDataFromLocalOrServer(mCurrentDate);
    }

    /**
     * Builds one Activities per server entry. The "yyyy-MM" time string parses to the first day of
     * that month at local midnight, so Calendar.MONTH later picks the right slot.
     */
    public void onGetYearlyJSonActivityList(int cnt, List<JSonActivityWeekly> weeklyList){
        if (weeklyList!=null) {
            List<Activities> activitiesList = new ArrayList<Activities>();
            for (int i = 0; i < weeklyList.size(); i++) {
                JSonActivityWeekly activityWeekly = weeklyList.get(i);
                Activities activities = new Activities();
                activities.setCalories(activityWeekly.getData().getCalorie());
                activities.setDistance(activityWeekly.getData().getDistance());
                activities.setSteps(activityWeekly.getData().getStep());
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
                    String time = activityWeekly.getTime();
                    Date date = formatter.parse(time);
                    long timeDate = date.getTime();
                    activities.setCollectTime(timeDate);
                } catch (ParseException e) {
                    // An unparsable month leaves the default collect time, and the entry is still
                    // added to the list.
                    e.printStackTrace();
                }
                activitiesList.add(activities);

            }
            onGetYearlyActivities(cnt, activitiesList);
        }
    }
    /**
     * Draws first, then saves each entry as a year record; processHistoryRecords may have emptied
     * the list, and then nothing is saved.
     */
    private void onGetYearlyActivities(int cnt, List<Activities> activitiesList) {
        processHistoryRecords(activitiesList);
        for (Activities activity : activitiesList) {
            YearActivities.changeNormalActToYearAct(activity).saveToDataBase();
        }
    }
    /**
     * Calendar.add on YEAR keeps month and day, pinning a 29 February to the 28th when the target
     * year is not a leap year.
     */
    private Date calOneDateFromCurrentDateByYear(Date currentDate, boolean add){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        if (add) calendar.add(Calendar.YEAR, 1);
        else calendar.add(Calendar.YEAR, -1);
        return calendar.getTime();
    }

    /**
     * The server is asked only when the local read returns false.
     */
    private void getActivityDataFromLocalOrServer(Date searchDate){
        boolean getFlag = getHistoryRecordFromLocalDB(searchDate, HistoryRecordType.year);
        if (!getFlag) {
            getHistoryRecordFromServer(searchDate, HistoryRecordType.year);
        }
    }
    /**
     * Appends twelve references to one blank Activities and does not clear first, so the list must
     * be empty beforehand.
     */
    private void initTempList(){
        Activities activityTemp = new Activities();
        for (int i = 0 ; i < 12 ; ++i){
            mTempActivitiesList.add(activityTemp);
        }
    }

    /**
     * 判断当前日期是否在同一年
     */
    private boolean isSameYear(Date currentDate){
        // todayCalendar holds the given date and currentCalendar holds now; only their years are
        // compared.
        Calendar todayCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();
        todayCalendar.setTime(currentDate);

        int yearInterval = todayCalendar.get(Calendar.YEAR) - currentCalendar.get(Calendar.YEAR);
        return (yearInterval == 0);
    }

    @Override
    List<Activities> getActivities() {
        return mTempActivitiesList;
    }
    /**
     * 从数据库获取历史记录
     * @param currentDate : 查询日期
     * @param type 类型
     * @return
     */
    @Override
    public boolean getHistoryRecordFromLocalDB(Date currentDate, HistoryRecordType type) {
        // 根据currentDate获取需要查询当年的日期,根据日期去数据库查找数据
        mDateListStartAndEnd = HistoryRecordHelper.getYearDateStartAndEnd(currentDate);
        // Each year starts with empty slots, so a month without a record shows no other year's.
        mTempActivitiesList.clear();
        initTempList();
        // Year rows between the year's bounds for mPersons.
        mActivitiesList = YearActivities.changeYearActListToNormalActList(mDatabaseHelper
                .getYearActivityRecords(mDateListStartAndEnd.get(0), mDateListStartAndEnd.get(1),
                mPersons));
        boolean flag = false;
        Date currentTime = Calendar.getInstance().getTime();

        // 查询的时间是当年，需要计算
        if (currentTime.after(mDateListStartAndEnd.get(0)) && currentTime.before(mDateListStartAndEnd.get(1))){
            // In the year holding now, the running record is computed from today's raw activity
            // records and saved as a year record; flag stays false, so the server is still
            // queried.
            List<Activities> listToday= HistoryRecordHelper.getNewActivityFromOriginListRecord(mDatabaseHelper.getActivityRecords(Utils.getOneDayStartTime(currentTime),
                    Utils.getOneDayStartTime(currentTime), mPersons),HistoryRecordType.year);
            if (listToday!=null&&listToday.size()>0)
                YearActivities.changeNormalActToYearAct(listToday.get(0)).saveToDataBase();
        }else {
            if (mActivitiesList.size() > 0) {
                flag = true;
                processHistoryRecords(mActivitiesList);
            } else {
                // No stored rows: the twelve bars are blanked, the info view is cleared, and false
                // is returned so the server is asked.
                updateBarGraphicView(new int[12]);
                updateActivityInfoView(null);
            }
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        Date date = mCurrentDate;
        switch (v.getId()) {
            case R.id.imageview_last:
                date = calOneDateFromCurrentDateByYear(mCurrentDate, false);
                break;
            case R.id.imageview_next:
                date = calOneDateFromCurrentDateByYear(mCurrentDate, true);
                break;

        }
        // 当前日期在统计时间之后不允许查看
        if (date.after(Calendar.getInstance().getTime())){
            // Moving next from the current year lands after now and is ignored.
            return;
        }
        mCurrentDate = date;
        // Hides the next button while the year holding now is shown.
        if (isSameYear(mCurrentDate))
            // 如果是本年，右键图标不可见
            setRightButtonVisible(View.INVISIBLE);
        else
            setRightButtonVisible(View.VISIBLE);
        mTextViewDate.setText(mSimpleDateFormat.format(mCurrentDate));
        getActivityDataFromLocalOrServer(mCurrentDate);
    }

    /**
     * True when both dates fall in the same calendar year in the default time zone.
     */
    public static boolean copmareDateYear(Date workDay, Date currTime) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        c1.setTime(workDay);
        c2.setTime(currTime);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    @Override
    public void processHistoryRecords(List<Activities> activitiesList) {
        mGetRecordListener.getActivityFinished();

        int[] stepArray = new int[12];
        int stepMax = 0;
        boolean isHasData=false;
        if (activitiesList.size() > 0)
            {
                for (int i = 0 ; i < activitiesList.size() ; ++ i){
                    Activities activities = activitiesList.get(i);
                    Date date = new Date(activities.getCollectTime());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);

                    // MONTH is zero-based, so January goes to index 0 and December to 11.
                    int index = cal.get(Calendar.MONTH);
                    // Records from another year are skipped entirely, with no bar and no slot.
                    if (copmareDateYear(mCurrentDate,date))
                    {
                        stepArray[index] = activities.getSteps();
                       if (activities.getSteps()> stepMax){
                            stepMax = activities.getSteps();
                        }
                        isHasData=true;
                        mTempActivitiesList.set(index, activities);
                    }
                }
                // The goal is scaled by 30 for a month: with goal 10000 the threshold is 300000
                // and the axis top is 324000, while a best month of 400000 gives 404000.
                if (stepMax <= mPersons.getGoal()*30) {
                    mRender.setYAxisMax(mPersons.getGoal()*30 * 1.08);
                } else {
                    mRender.setYAxisMax((int) (stepMax * 1.01));
                }
            }
           // With no record in the shown year, the caller's list is cleared in place; the info
           // view then gets an empty list, and callers that save the list afterwards save nothing.
           if (!isHasData)
                    activitiesList.clear();
        // The chart is redrawn even for empty input, but the y-axis maximum changes only when the
        // list had entries.
        updateBarGraphicView(stepArray);
        updateActivityInfoView(activitiesList);
    }

    /**
     * Handles cloud results: onGet draws the records and saves them as year records, and
     * onException blanks the chart, ends loading and shows a network error toast.
     */
    private class HistoryRecordObserver implements DataObserver<Activities>{

        @Override
        public void onGet(int i, List<Activities> activitiesList) {
            processHistoryRecords(activitiesList);
            // 将从云端获取的数据保存在数据库
            for (Activities activity : activitiesList) {
                YearActivities.changeNormalActToYearAct(activity).saveToDataBase();
            }
        }

        @Override
        public void onPost(int i, Activities activities) {
        }

        @Override
        public void onPatch(int i) {
        }

        @Override
        public void onDelete(int i) {
        }

        @Override
        public void onException(CloudDataException e) {
            updateBarGraphicView(new int[12]);
            updateActivityInfoView(null);
            mGetRecordListener.getActivityFinished();
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Constructor for layout inflation: stores only the context and loads nothing.
     */
    public HistoryChartYearlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }
}
