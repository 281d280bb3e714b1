/*
 * Shows one week of step history as a seven-bar chart, Monday to Sunday, and lets the user move
 * back and forth by whole weeks. Each load first asks the local day-record table through
 * getHistoryRecordFromLocalDB. When that returns false (no rows, or the week holding today), it
 * falls back to getHistoryRecordFromServer. The server reply reaches the Handler built in the
 * constructor, is turned into Activities, drawn by processHistoryRecords and saved as day records.
 * mCurrentDate, mDateListStartAndEnd and mTempActivitiesList are shared by all these steps, and
 * the week bounds must exist before records are filtered into slots.
 */
package com.elrirel.tracker.pedometer.chart;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.elrirel.portal.data.cache.Exception.CloudDataException;
import com.elrirel.portal.data.cache.data.DataObserver;
import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.Utils;
import com.elrirel.tracker.pedometer.database.Activities;
import com.elrirel.tracker.pedometer.database.DayActivities;
import com.elrirel.tracker.pedometer.user.data.JSonActivityWeekly;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryChartWeeklyView extends HistoryChartParentView{
    /**
     * Any date inside the week on screen; onClick moves it by seven days and never past the
     * present moment.
     */
    private Date mCurrentDate;
    /**
     * Two entries: Monday 00:00:00 and Sunday 23:59:59 of the shown week, rewritten by
     * getCurrentWeekString and getHistoryRecordFromLocalDB and read by processHistoryRecords to
     * decide which records set a bar.
     */
    private List<Date> mDateListStartAndEnd;

    /**
     * Rows read from the local database for the shown week, converted to Activities.
     */
    private List<Activities> mActivitiesList;
    // 用来保存一个星期中那一天有数据的 Activities
    private List<Activities> mTempActivitiesList = new ArrayList<Activities>(7);
    private Handler mHandler;

    public HistoryChartWeeklyView (Context context, OnGetHistoryActivityListener
            mGetRecordListener){
        super(context, null);
        this.mContext = context;
        this.mGetRecordListener = mGetRecordListener;
        mCurrentDate = new Date();
        mDateListStartAndEnd = new ArrayList<Date>();

        // getCurrentWeekString also sets mDateListStartAndEnd, so the week bounds exist before the
        // first load.
        mTextViewDate.setText(getCurrentWeekString(mCurrentDate));
        mTextViewTitle.setText(R.string.activity_title_weekly);
        initHistoryChartView(HistoryRecordType.week);
        // The seven slots must exist before any record is placed, because processHistoryRecords
        // writes them by index with set.
        initTempList();

        mHandler  = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // MSG_GETWEEKLY_SUCCEED brings the raw JSON; only a "200" code is parsed, and only
                // from data[0].data. An empty data array still passes count 0 and an empty list
                // on, so the chart is redrawn empty.
                if (msg.what == MSG_GETWEEKLY_SUCCEED)
                {
                    String str = (String)msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.getString("code").equals("200")) {
                            List<JSonActivityWeekly> list_activityWeekly = new ArrayList<JSonActivityWeekly>();
                            int count = 0;
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length()>0){
                                JSONArray weeklyArray = jsonArray.getJSONObject(0).getJSONArray("data");
                                GsonBuilder gsonBuilder = new GsonBuilder();
                                Gson gson  = gsonBuilder.create();
                                list_activityWeekly = gson.fromJson(weeklyArray.toString(), new TypeToken<List<JSonActivityWeekly>>(){}.getType());
                                count = list_activityWeekly.size();
                            }
                            onGetWeeklyJSonActivityList(count, list_activityWeekly);
                        }else  if(jsonObject.getString("code").equals("500")){
                            // A "500" code only tells the listener that loading is over; any other
                            // code, like a JSONException, leaves the chart as it was.
                            mGetRecordListener.getActivityFinished();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }else if (msg.what == MSG_NETWORK_ERROR){
                    mGetRecordListener.getActivityFinished();
                }else if (msg.what == MSG_GETWEEKLY_ERROR){
                    mGetRecordListener.getActivityFinished();
                }
            }
        };
        // Registered before the first load, so it is in place if that load falls back to the
        // server.
        setHandlerWeek(mHandler);
        getActivityDataFromLocalOrServer(mCurrentDate);
    }

    /**
     * Maps each server entry to an Activities with its calories, distance and steps, and a collect
     * time parsed from the "yyyy-MM-dd" string, which is the start of that day at local midnight;
     * a null list does nothing, not even notify the listener.
     */
    public void onGetWeeklyJSonActivityList(int cnt, List<JSonActivityWeekly> weeklyList){
        if (weeklyList!=null) {
            List<Activities> activitiesList = new ArrayList<Activities>();
             for (int i = 0; i < weeklyList.size(); i++) {
                 JSonActivityWeekly activityWeekly = weeklyList.get(i);
                 Activities activities = new Activities();
                 activities.setCalories(activityWeekly.getData().getCalorie());
                 activities.setDistance(activityWeekly.getData().getDistance());
                 activities.setSteps(activityWeekly.getData().getStep());
                 try {
                     SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                     String time = activityWeekly.getTime();
                     Date date = formatter.parse(time);
                     long timeDate = date.getTime();
                     activities.setCollectTime(timeDate);
                 } catch (ParseException e) {
                     e.printStackTrace();
                 }
                 activitiesList.add(activities);

             }
            onGetWeeklyActivities(cnt, activitiesList);

        }
    }
    /**
     * Draws the server data first, then stores each entry as a day record so a later local lookup
     * of this week finds it.
     */
    private void onGetWeeklyActivities(int cnt, List<Activities> activitiesList) {
        processHistoryRecords(activitiesList);
        for (Activities activity : activitiesList) {
            DayActivities.changeNormalActToDayAct(activity).saveToDataBase();
        }
    }

    /**
     * Moving by exactly seven days keeps the weekday and so lands in the previous or next
     * Monday-to-Sunday week.
     */
    private Date calOneDateFromCurrentDateByWeek(Date currentDate, boolean add){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        if (add)
            calendar.add(Calendar.DAY_OF_MONTH, 7);
        else
            calendar.add(Calendar.DAY_OF_MONTH, -7);
        return calendar.getTime();
    }
    /**
     * Local data wins; a false result, meaning no rows or the week containing now, triggers a
     * server request.
     */
    private void getActivityDataFromLocalOrServer(Date searchDate){
        boolean getFlag = getHistoryRecordFromLocalDB(searchDate, HistoryRecordType.week);
        if (!getFlag)
            getHistoryRecordFromServer(searchDate, HistoryRecordType.week);
    }

    /**
     * Sets mDateListStartAndEnd as a side effect and returns the range as "start---end" in the
     * format from getDateFormat.
     */
    private String getCurrentWeekString(Date currentDate) {
        SimpleDateFormat df = getDateFormat();
        mDateListStartAndEnd =  getWeekBeginAndEndDate(currentDate);
        StringBuilder sb=new StringBuilder();
        sb.append(df.format(mDateListStartAndEnd.get(0)));
        sb.append("---");
        sb.append(df.format(mDateListStartAndEnd.get(1)));
        return sb.toString();
    }

    /**
     * Year-first format when Utils.isLunarZHSetting() is true, otherwise month/day/year; a new
     * formatter is made on each call.
     */
    private SimpleDateFormat getDateFormat(){
        SimpleDateFormat df;
        if(Utils.isLunarZHSetting()) {
            df =  new SimpleDateFormat("yyyy-MM-dd");
        } else {
            df =  new SimpleDateFormat("MM/dd/yyyy");
        }
        return df;
    }

    /**
     * Returns [Monday 00:00:00, Sunday 23:59:59] of the week holding date, in the default time
     * zone. Example: for a Wednesday DAY_OF_WEEK is 4, (4 + 5) % 7 = 2, so the calendar moves back
     * two days to Monday.
     */
    public static ArrayList<Date> getWeekBeginAndEndDate(Date date) {
        ArrayList<Date> datelist = new ArrayList<Date>();
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        // 获取当前日期是星期几
        // Monday is 0 and Sunday 6, so a Sunday belongs to the week that ends with it.
        int weekDay = (cal.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
        // 获取本周一的日期
        cal.add(java.util.Calendar.DATE, -weekDay);
        //获取day的起始
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        // Calendar.set with six fields leaves the milliseconds untouched, so dividing and
        // multiplying by 1000 drops them to an exact second.
        Date date1 = new Date(cal.getTime().getTime()/1000*1000);
        // Six days after Monday is Sunday, which then gets its last second of the day.
        cal.add(java.util.Calendar.DATE, 6);
        //获取day的结束
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
        Date date2 = new Date(cal.getTime().getTime()/1000*1000);
        datelist.add(date1);
        datelist.add(date2);
        return datelist;
    }
    /**
     * Appends seven references to one blank Activities and does not clear first, so the list must
     * be empty beforehand or it grows past seven.
     */
    private void initTempList(){
        Activities activityTemp = new Activities();
        for (int i = 0 ; i < 7 ; ++i){
            mTempActivitiesList.add(activityTemp);
        }
    }

    /**
     * 判断当前日期是否在同一周
     * @param currentDate : 当前选择日期
     * @return
     */
    private boolean isSameWeek(Date currentDate){
        // todayCalendar holds the given date and currentCalendar holds now; the result is true
        // only when both the year and WEEK_OF_YEAR match, under the default locale's week rules.
        Calendar todayCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();
        todayCalendar.setTime(currentDate);

        int yearInterval = todayCalendar.get(Calendar.YEAR) - currentCalendar.get(Calendar.YEAR);
        int weekInterval = todayCalendar.get(Calendar.WEEK_OF_YEAR) -
                currentCalendar.get(Calendar.WEEK_OF_YEAR);
        return (yearInterval == 0 && weekInterval == 0);
    }



    /**
     * Gives the parent the seven day slots, Monday first.
     */
    @Override
    List<Activities> getActivities() {
        return mTempActivitiesList;
    }

    /**
     * 从数据库获取历史记录
     * @param currentDate 查询日期
     * @param type 类型
     * @return
     */
    @Override
    public boolean getHistoryRecordFromLocalDB(Date currentDate, HistoryRecordType type) {
        // 根据currentDate获取需要查询本周的日期,根据日期去数据库查找数据
        mDateListStartAndEnd =  getWeekBeginAndEndDate(currentDate);
        // Each week starts with empty slots, so a day without a record shows no other week's.
        mTempActivitiesList.clear();
        initTempList();
        // Day records between the week's start and end for mPersons.
        mActivitiesList = DayActivities.changeDayActListToNormalActList(mDatabaseHelper
               .getDayActivityRecords(mDateListStartAndEnd.get(0), mDateListStartAndEnd.get(1), mPersons));
        boolean flag = false;
        Date currentTime= Calendar.getInstance().getTime();

        // 查询的时间是当天，需要计算
        if (currentTime.after(mDateListStartAndEnd.get(0)) && currentTime.before(mDateListStartAndEnd.get(1))){
           // For the week holding now, today's record is rebuilt from raw activity records and
           // saved as a day record; flag stays false, so the caller still asks the server for the
           // week.
           List<Activities> listToday= HistoryRecordHelper.getNewActivityFromOriginListRecord(mDatabaseHelper.getActivityRecords(Utils.getOneDayStartTime(currentTime),
                    Utils.getOneDayStartTime(currentTime), mPersons),HistoryRecordType.week);
            if (listToday!=null&&listToday.size()>0)
                DayActivities.changeNormalActToDayAct(listToday.get(0)).saveToDataBase();
        }else{
            if (mActivitiesList.size() > 0) {
                // A past week with stored rows is drawn from them and reported as found, so no
                // server request follows.
                flag = true;
                processHistoryRecords(mActivitiesList);
            } else {
                // No stored rows: the chart and info view are cleared, and false makes the caller
                // ask the server.
                updateBarGraphicView(new int[24]);
                updateActivityInfoView(null);
            }
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        // Buttons other than last and next keep the date, but still refresh the label and reload
        // the same week.
        Date date = mCurrentDate;
        switch (v.getId()) {
            case R.id.imageview_last:
                date = calOneDateFromCurrentDateByWeek(mCurrentDate, false);
                break;
            case R.id.imageview_next:
                date = calOneDateFromCurrentDateByWeek(mCurrentDate, true);
                break;
        }
        // 当前日期在统计时间之后不允许查看
        if (date.after(Calendar.getInstance().getTime())){
            // A step that would land after now is dropped, so the next button cannot open a future
            // week.
            return;
        }
        mCurrentDate = date;
        // Hides the next button while the week holding now is shown.
        if (isSameWeek(mCurrentDate))
            // 如果是本周，右键图标不可见
            setRightButtonVisible(View.INVISIBLE);
        else
            setRightButtonVisible(View.VISIBLE);
        mTextViewDate.setText(getCurrentWeekString(mCurrentDate));
        getActivityDataFromLocalOrServer(mCurrentDate);
    }

    @Override
    public void processHistoryRecords(List<Activities> activitiesList) {
        // The listener hears that loading ended before anything is drawn, on every path including
        // an empty list.
        mGetRecordListener.getActivityFinished();

        int[] stepArray = new int[7];
        int stepMax = 0;
        if (activitiesList.size() > 0)
        {
            for (int i = 0 ; i < activitiesList.size() ; ++ i){
                Activities activities = activitiesList.get(i);
                Date date = new Date(activities.getCollectTime());
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);

                // DAY_OF_WEEK runs from Sunday 1 to Saturday 7; Monday 2 maps to 0, Saturday 7 to
                // 5 and Sunday 1 to 6, matching the Monday-first slots.
                int index = cal.get(Calendar.DAY_OF_WEEK);
                if (cal.get(Calendar.DAY_OF_WEEK) >= 2){
                    index -= 2;
                } else {
                    index = 6;
                }

                // Only records inside the displayed week set a bar value, whatever their year.
                // Their slot in mTempActivitiesList is filled either way.
                if (!date.before(mDateListStartAndEnd.get(0)) && !date.after(mDateListStartAndEnd.get(1)))
                {
                    stepArray[index] = activities.getSteps();
                    if (activities.getSteps()> stepMax){
                        stepMax = activities.getSteps();
                    }
                }
                mTempActivitiesList.set(index, activities);
            }
            // The axis top keeps the goal in view: with goal 10000, a best day of 8000 gives
            // 10500, while 12000 gives (int) 12120.0 = 12120.
            if (stepMax <= mPersons.getGoal()) {
                mRender.setYAxisMax(mPersons.getGoal() * 1.05);
            } else {
                mRender.setYAxisMax((int)(stepMax * 1.01));
            }
        }else
        {
            // An empty list shows a toast and keeps the previous y-axis maximum; the chart is
            // still redrawn with seven zeros.
            Toast.makeText(mContext, R.string.no_history_record, Toast.LENGTH_SHORT).show();
        }
        updateBarGraphicView(stepArray);
        updateActivityInfoView(activitiesList);
    }

    /**
     * Handles cloud results: onGet draws the records and saves them as day records, and
     * onException clears the chart and shows a network error toast; the other callbacks do
     * nothing.
     */
    private class HistoryRecordObserver implements DataObserver<Activities>{

        @Override
        public void onGet(int i, List<Activities> activitiesList) {
            processHistoryRecords(activitiesList);
            // 将从云端获取的数据保存在数据库
            for (Activities activity : activitiesList) {
                DayActivities.changeNormalActToDayAct(activity).saveToDataBase();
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
            mGetRecordListener.getActivityFinished();
            updateBarGraphicView(new int[24]);
            updateActivityInfoView(null);
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Constructor for layout inflation: stores only the context and loads nothing, so the
     * listener, current date and handler stay unset and the day slots stay empty.
     */
    public HistoryChartWeeklyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }
}
