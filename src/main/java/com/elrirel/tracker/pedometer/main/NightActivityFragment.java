/*
 * Draws a line chart of sleep quality for the most recent sleep window set in shared preferences,
 * or shows a no-data image when that window has no records. onCreateView loads the person, reads
 * that person's records for the window, converts each record's quality and time, and passes the
 * quality array to the chart helper. onResume posts a message that repeats the same read-and-draw
 * path one second later, using the views and person set in onCreateView.
 */
package com.elrirel.tracker.pedometer.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.chart.LineChartViewUtils;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.database.SleepQualities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class NightActivityFragment extends BaseActivityFragment {

    /**
     * Created once when the class loads; getInstance returns this same object on every call.
     */
    private static NightActivityFragment sNightActivityFragment = new NightActivityFragment();
    private LinearLayout mLinearLayoutChart;
    private LineChartViewUtils mLinearChartUtils;
    protected XYMultipleSeriesRenderer mRender;
    protected Context mContext;
    private Persons mPerson;
    private ImageView mImageviewNoData;
    /**
     * The only message code the handler acts on; other codes are ignored.
     */
    private final static int REFRESH_VIEW = 0x00010010;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_VIEW) {
                int[] content = getSleepQualityArray();

                updateHistoryLineChart(content);
            }
        }
    };

    /**
     * Returns null rather than an empty array when there are no records, and
     * updateHistoryLineChart treats null as the no-data case.
     */
    private int[] getSleepQualityArray(){
        List<SleepQualities> sleepList = getSleepDataFromLocalDB();


        // The conversion keeps one entry per record, so the array length equals the number of
        // records.
        sleepList = getNewSleepListFromOriginListRecord(sleepList);

        int[] DataArrays = null;

        if(null != sleepList && sleepList.size()>0) {
            DataArrays = new int[sleepList.size()];
            for (int i = 0; i < DataArrays.length; i++) {
                DataArrays[i] = sleepList.get(i).getQuality();
            }
        }

        return DataArrays;

    }

    /**
     * 转换睡眠深度值:
     * 小于3时乘以2, 3-10之间加上 (int) (3.42 - 0.14 * 深度值), 其他保持不变
     * @param quality
     * @return
     */
    private int getDifferentLevelQuality(int quality) {
        // Worked values: 2 becomes 4; 5 becomes 5 + (int)(3.42 - 0.7) = 7; 10 becomes 10 +
        // (int)2.02 = 12; 11 and above are unchanged; a negative value is doubled, so -1 becomes
        // -2.
        int result = quality;

        if (quality < 3) {
            result = 2 * quality;

        } else if (quality >= 3 && quality <= 10) {
            result = quality + (int) (3.42 - 0.14 * quality);
        }

        return result;
    }

    public static NightActivityFragment getInstance() {
        return sNightActivityFragment;
    }

    @Override
    int getType() {
        return BaseActivityFragment.TYPE_NIGHT_ACTIVITY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_night_activity, null);
        mImageviewNoData = (ImageView) view.findViewById(R.id.imageview_no_data);
        mLinearLayoutChart = (LinearLayout) view.findViewById(R.id.linear_night_chart);
        // This helper is replaced by initHistoryLineChart, and the update step uses that
        // replacement.
        mLinearChartUtils = new LineChartViewUtils(mActivity);

        mContext = getActivity();
        // Must be loaded before getSleepQualityArray, because the sleep query is filtered by this
        // person.
        mPerson = DatabaseHelper.getInstance().getPersonFromDataBase();

        int[] DataArrays = getSleepQualityArray();
        // The init step must come before the update step, because it creates the chart helper the
        // update uses.
        initHistoryLineChart();
        updateHistoryLineChart(DataArrays);

        return view;
    }

    private List<SleepQualities> getSleepDataFromLocalDB(){
        // Each setting is parsed as hour and minute split on a colon; a value with no colon throws
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        String sleepStart = SharedPreferencesManager.getInstance(mActivity).getSleepingStartTime();
        String sleepEnd = SharedPreferencesManager.getInstance(mActivity).getSleepingEndTime();


        String[] startArr = sleepStart.split(":");
        String[] endArr = sleepEnd.split(":");

        int mStartHour = Integer.valueOf(startArr[0]);
        int mStartMin = Integer.valueOf(startArr[1]);
        int mEndHour = Integer.valueOf(endArr[0]);
        int mEndMin = Integer.valueOf(endArr[1]);

        int minut;
        // Window length in minutes. For 22:30 to 07:00 the else branch gives (7 + 24 - 22) * 60 -
        // 30 = 510. Equal hours such as 07:00 to 07:30 also take the else branch and give 1470.
        if (mEndHour > mStartHour) {
            minut = (mEndHour - mStartHour) * 60 + (mEndMin - mStartMin);
        } else {
            minut = (mEndHour + 24 - mStartHour) * 60 + (mEndMin - mStartMin);
        }

        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // The window end is today's date at the end hour and minute, with seconds and milliseconds
        // zeroed.
        calendar.set(year, month, calendar.get(Calendar.DAY_OF_MONTH), mEndHour, mEndMin);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long startTime = 0;
        long endTime = calendar.getTimeInMillis();

        // Steps back by the window length to reach the start day, then sets the start hour and
        // minute; 07:00 today minus 510 minutes lands on yesterday, giving 22:30 yesterday.
        calendar.add(Calendar.MINUTE, -minut);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), mStartHour, mStartMin);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        startTime = calendar.getTimeInMillis();
        return DatabaseHelper.getInstance().getSleepRecord(startTime, endTime, mPerson);
    }

    /**
     * 根据00:00 - 23:59每5分钟,转换
     * @param collectTime
     * @return
     */
    private long getSleepTime(long collectTime) {
        // Floors the minute to a multiple of five and zeroes the seconds. Set does not touch the
        // millisecond field, so 23:47:31.250 becomes 23:45:00.250.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(collectTime);


        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE)/5*5, 0);


        return calendar.getTime().getTime();
    }

    /**
     * Compares only the hour and the five-minute slot and ignores the date, so 22:03 on two
     * different days counts as the same.
     */
    private static boolean isSame(long time1, long time2) {

        Calendar mCurrentTimes = Calendar.getInstance();
        Calendar mCurrentTimes2 = Calendar.getInstance();
        mCurrentTimes.setTimeInMillis(time1);
        mCurrentTimes2.setTimeInMillis(time2);

        return ((mCurrentTimes.get(Calendar.HOUR_OF_DAY) ==
                mCurrentTimes2.get(Calendar.HOUR_OF_DAY)) &&
                (mCurrentTimes.get(Calendar.MINUTE)/5) ==
                        (mCurrentTimes2.get(Calendar.MINUTE)/5));
    }

    //将数据库返回的睡眠list转换成间隔5分钟
    public List<SleepQualities> getNewSleepListFromOriginListRecord_bak(List<SleepQualities> list){

        // Sums qualities over runs of consecutive records in the same slot; when the slot changes,
        // the floored average is converted and added, stamped with the slot of the record that
        // changed it. The last run is added after the loop with its raw time.
        List<SleepQualities> resultList = null;
        if(null == list){
            return null;
        }else{
            resultList = new ArrayList<SleepQualities>();
        }

        if(list.size()>0){
            int divisor = 1;
            int dividend = 0;
            long time = list.get(0).getCollectTime();

            for(int i = 0; i < list.size(); i++){
                SleepQualities item = list.get(i);
                long tempTime = item.getCollectTime();

                if(i == list.size()-1){//最后一次
                    if(isSame(time, tempTime)){
                        //和前一个一致
                    }
                }


                if(isSame(time, tempTime)){
                    dividend = dividend + item.getQuality();
                    divisor++;

                }else{
                    SleepQualities sleepQualitiesTemp = new SleepQualities();
                    int qualityTemp = Integer.valueOf((int) Math.floor(1.0 * dividend/divisor));
                    sleepQualitiesTemp.setQuality(getDifferentLevelQuality(qualityTemp));
                    sleepQualitiesTemp.setCollectTime(getSleepTime(tempTime));
                    resultList.add(sleepQualitiesTemp);


                    dividend = item.getQuality();
                    divisor = 1;
                }

                time = tempTime;
            }


            SleepQualities sleepQualitiesTemp = new SleepQualities();
            int qualityTemp = Integer.valueOf((int) Math.floor(1.0 * dividend/divisor));
            sleepQualitiesTemp.setQuality(getDifferentLevelQuality(qualityTemp));
            sleepQualitiesTemp.setCollectTime(time);
            resultList.add(sleepQualitiesTemp);
        }

        return resultList;
    }

    /**
     * Returns null for null input and an empty list for empty input. Otherwise it makes one new
     * entry per record, with converted quality and time floored to its five-minute slot; records
     * are not merged.
     */
    public List<SleepQualities> getNewSleepListFromOriginListRecord(List<SleepQualities> list){

        List<SleepQualities> resultList = null;
        if(null == list){
            return null;
        }else{
            resultList = new ArrayList<SleepQualities>();
        }

        if(list.size()>0){
            int divisor = 1;

            for(int i = 0; i < list.size(); i++){
                SleepQualities item = list.get(i);
                long tempTime = item.getCollectTime();
                int quality = item.getQuality();

                SleepQualities sleepQualitiesTemp = new SleepQualities();
                // The divisor stays at 1, so qualityTemp equals the record's quality.
                int qualityTemp = Integer.valueOf((int) Math.floor(1.0 * quality/divisor));
                sleepQualitiesTemp.setQuality(getDifferentLevelQuality(qualityTemp));
                sleepQualitiesTemp.setCollectTime(getSleepTime(tempTime));

                resultList.add(sleepQualitiesTemp);
            }


        }

        return resultList;
    }


    /**
     * Null until onCreateView has run.
     */
    public View getSleepView() {
        return mLinearLayoutChart;
    }

    @Override
    void refreshUI(){

    }

    @Override
    public void onResume(){
        super.onResume();

        doRefreshUI();
    }

    public void doRefreshUI(){
        // Each call queues its own message, so two resumes within a second cause two refreshes.
        mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);
    }

    @Override
    public void onRefreshStarted(View view) {

    }

    @Override
    void refreshDate() {

    }


    public void initHistoryLineChart() {
        // A new renderer and chart helper are made on each call, and the initial sleep graph
        // replaces whatever the container held.
        mRender = new XYMultipleSeriesRenderer();
        mLinearChartUtils = new LineChartViewUtils(mContext);
        mLinearLayoutChart.removeAllViews();
        mLinearLayoutChart.addView(mLinearChartUtils.initSleepLineGraphview(mRender));

    }

    public void updateHistoryLineChart(int[] array) {

        // For null or empty data, the chart container holds only the no-data image.
        if(null == array || array.length<1){
            mLinearLayoutChart.removeAllViews();
            mLinearLayoutChart.addView(mImageviewNoData);
            mImageviewNoData.setVisibility(View.VISIBLE);
            return;
        }

        mLinearLayoutChart.removeAllViews();
        // The helper builds a new chart view from the array on each update, replacing the old one.
        mLinearLayoutChart.addView(mLinearChartUtils.updateAppointLineGraphicView(BaseActivityFragment.TYPE_NIGHT_ACTIVITY, array));
    }


}
