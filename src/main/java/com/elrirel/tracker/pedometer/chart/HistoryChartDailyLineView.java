/*
 * Shows one day's step history as an hourly line chart, with the day's totals in an info panel,
 * and steps back and forth one day at a time. Each load first asks the local database through
 * getHistoryRecordFromLocalDB. Only when that returns false does it request the server, whose
 * reply comes back on mHandler and is converted and passed to processHistoryRecords.
 * processHistoryRecords bins the shown day's records into 24 hourly slots and sets the y-axis
 * scale. For today, setTodayTotalActivityInfo keeps running maxima in mTodaySteps, mTodayCalories
 * and mTodayDistance, so the panel never shows a lower figure than one already seen or stored by
 * the sensor.
 */
package com.elrirel.tracker.pedometer.chart;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.elrirel.portal.data.cache.Exception.CloudDataException;
import com.elrirel.portal.data.cache.data.DataObserver;
import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.common.Utils;
import com.elrirel.tracker.pedometer.database.Activities;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.user.data.JSonActivityItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class HistoryChartDailyLineView extends HistoryChartParentView{
	private Handler mHandler;
	/**
	 * Built during field initialisation, so the pattern follows the language setting when the view
	 * is created.
	 */
	private DateFormat mSimpleDateFormat = getDateFormat();
	private Date mCurrentDate;
	/**
	 * Totals for the shown day, summed in processHistoryRecords and reset at the start of each
	 * call.
	 */
	private double mCalories;
	private int mSteps;
	private int mDistance;
    
	/**
	 * 今日最大步数
	 */
	private int mTodaySteps = 0;
	/**
	 * 今日最大卡路里数
	 */
	private double mTodayCalories = 0;
	/**
	 * 今日最大距离
	 */
	private int mTodayDistance = 0;

	public HistoryChartDailyLineView(Context context, AttributeSet set) {
		super(context, set);
		mContext = context;
	}
	
	/**
	 * 日折线图构造函数
	 * 
	 * @param context
	 * @param listener
	 */
	public HistoryChartDailyLineView(Context context, OnGetHistoryActivityListener listener) {
		// The views and chart fields come from the parent, so they exist only after super returns;
		// the date label and chart must be set up before the first load below.
		super(context, null);
		mContext = context;
		mCurrentDate = new Date();
		mGetRecordListener = listener;
		
		mTextViewDate.setText(mSimpleDateFormat.format(mCurrentDate));
		mTextViewTitle.setText(R.string.activity_title_daily);
	
		initHistoryLineChart();
		
		// MSG_GETDAILY_SUCCEED carries in obj a List of JSonActivityItem. MSG_NETWORK_ERROR and
		// MSG_GETDAILY_ERROR only end the loading state.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 1: 服务器返回日数据, 200: 会话过期, 2: 获取日数据出错
				if (msg.what == MSG_GETDAILY_SUCCEED) {
					@SuppressWarnings("unchecked")
					List<JSonActivityItem> list_activity= (List<JSonActivityItem>) msg.obj;
					int totalCount = list_activity.size();
					onGetDailyJSonActivityList(totalCount, list_activity);
				} else if (msg.what == MSG_NETWORK_ERROR) {
					listener.getActivityFinished();
				} else if (msg.what == MSG_GETDAILY_ERROR) {
					listener.getActivityFinished();
				}
			}
		};
		// The handler is handed to the parent before the load so that a server reply has somewhere
		// to go.
		setHandlerDay(mHandler);
		
		getActivityDataFromLocalOrServer();
	}
	
	/**
	 * 根据语言获取日期格式
	 * 
	 * @return
	 */
	private SimpleDateFormat getDateFormat() {
		// Chinese settings show year first, e.g. 2024-01-05 style; others month first.
		if (Utils.isLunarZHSetting()) {
			return new SimpleDateFormat("yyyy-MM-dd");
		} else {
			return new SimpleDateFormat("MM/dd/yyyy");
		}
	}

	/**
	 * 首先从本地数据库中获取，如果本地没有，再从服务器端获取
	 */
	private void getActivityDataFromLocalOrServer() {
		// A false result means local data was missing or too thin, so the day is fetched from the
		// server.
		if (!getHistoryRecordFromLocalDB(mCurrentDate, HistoryRecordType.day)) {
			getHistoryRecordFromServer(mCurrentDate, HistoryRecordType.day);
		}
	}

	/**
	 * 判断日期是否是同一天
	 * @param date
	 * @return true 日期为同一天 ,false 不是同一天
	 */
	private boolean isSameDay(Date date) {
		// Compares calendar-day strings, so any two times in the same local day match regardless
		// of hour.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String selectedDateString = simpleDateFormat.format(date);
		String currentDateString = simpleDateFormat.format(new Date());

		return selectedDateString.equals(currentDateString);
	}

	/**
	 * 根据服务器返回的JSonActivityItem 对象，返回Activities对象，并更新图表
	 * @param totalCount
	 * @param list
	 */
	public void onGetDailyJSonActivityList(int totalCount, List<JSonActivityItem> list) {
		if (list != null) {
			List<Activities> list_activity = new ArrayList<Activities>();
			for (int i = 0; i < list.size(); i++) {
				JSonActivityItem item = list.get(i);
				Activities activities = new Activities();
				activities.setCalories(item.getData().getCalorie());
				activities.setDistance(item.getData().getDistance());
				activities.setSteps(item.getData().getStep());
				// The server time is multiplied by 1000 to get milliseconds, e.g. 3600 becomes
				// 3600000; the long literal makes the product a long.
				activities.setCollectTime(item.getTime() * 1000l);
				list_activity.add(activities);
			}
			onGetDailyActivities(list_activity);
		}
	}
	
	/**
	 * 保存从服务器得到的数据，并且根据得到的数据库更新折线图
	 * @param list 
	 */
	public void onGetDailyActivities(List<Activities> list) {
		
		// Draws the chart before saving, so the chart does not wait on the database writes.
		processHistoryRecords(list);
		
		int i = 0;
		int totalSteps = 0;
		for (Activities activity : list) {
			i++;
			totalSteps += activity.getSteps();
			activity.saveToDataBase();
		}
	}
	
	@Override
	List<Activities> getActivities() {
		return null;
	}

	@Override
	public boolean getHistoryRecordFromLocalDB(Date date, HistoryRecordType type) {
		// Loaded lazily; setTodayTotalActivityInfo reads mPersons and depends on this having run.
		if (mPersons == null) {
			mPersons = DatabaseHelper.getInstance().getPersonFromDataBase();
		}

		List<Date> dateList = HistoryRecordHelper.getDailyStartAndEnd(date);
		List<Activities> activityList = mDatabaseHelper.getActivityRecords(dateList.get(0), dateList.get(1), mPersons);
		List<Activities> shownActivityList = HistoryRecordHelper.getNewActivityFromOriginListRecord(activityList, HistoryRecordType.day);

		// A single shown record counts as no local data, so the server is asked, while the chart
		// is blanked meanwhile.
		if (shownActivityList.size() > 1) {
			processHistoryRecords(shownActivityList);
			return true;
		} else {
			int[] tempStepArray = new int[24];
			updateHistoryLineChart(tempStepArray);
			// Today's panel keeps its running maxima, so passing them leaves it unchanged, whatever
			// day was shown before. Other days show the possibly empty list.
			if (isSameDay(mCurrentDate)) {
				setTodayTotalActivityInfo(mTodaySteps, mTodayCalories, mTodayDistance);
			} else {
				updateActivityInfoView(shownActivityList);
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// Unknown view ids leave the calendar unchanged, so the same day is simply reloaded.
		Date currentDate = mCurrentDate;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		switch (v.getId()) {

		case R.id.imageview_last:
			calendar.add(Calendar.DATE, -1);
			break;

		case R.id.imageview_next:
			calendar.add(Calendar.DATE, 1);
			break;

		default:
			break;
		}

		// A day later than now is ignored, e.g. pressing next while today is shown gives tomorrow,
		// which is after now, so nothing changes.
		if (!calendar.getTime().after(Calendar.getInstance().getTime())) {
			mCurrentDate = calendar.getTime();
			
			if (isSameDay(mCurrentDate)) {
				// On today there is no later day to move to, so the next button is hidden.
				setRightButtonVisible(View.INVISIBLE);
			} else {
				setRightButtonVisible(View.VISIBLE);
			}
			
			mTextViewDate.setText(mSimpleDateFormat.format(mCurrentDate));
			getActivityDataFromLocalOrServer();
		}
	}

	
    private class HistoryRecordObserver implements DataObserver<Activities> {
		@Override
		public void onDelete(int totalCount) {
		}
		@Override
		public void onGet(int totalCount, List<Activities> list) {
			processHistoryRecords(list);
			for (Activities activity : list) {
				activity.saveToDataBase();
			}
		}
		@Override
		public void onPatch(int totalCount) {
		}
		@Override
		public void onPost(int totalCount, Activities object) {
		}
		@Override
		public void onException(CloudDataException ex) {
			// End the loading state first, then show an empty chart and, for today, the totals
			// already held.
			mGetRecordListener.getActivityFinished();
			int[] tempStepArray = new int[24];
			updateHistoryLineChart(tempStepArray);
			if (isSameDay(mCurrentDate)) {
				setTodayTotalActivityInfo(mSteps, mCalories, mDistance);
			} else {
				updateActivityInfoView(null);
			}
			
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
    }
    
    /**
     * 判断两个日期是否是同一天 用于和历史数据查询的结果进行比较
     * 
     * @param workDay
     * @param currTime
     * @return
     */
    public static boolean copmareDateDay(Date workDay, Date currTime) {
        // Both calendars use the default time zone, so the day boundary is the device's local
        // midnight.
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(workDay);
        c2.setTime(currTime);
        if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)) {
            return true;
        } else {
            return false;
        }
    }
	
	/**
     * 处理历史记录
     * @param list
     */
	@Override
	public void processHistoryRecords(List<Activities> list) {

		// Called for both local and server data, so it ends the loading state on either path.
		mGetRecordListener.getActivityFinished();
		
		mSteps = 0;
		mCalories = 0;
		mDistance = 0;
		
		List<Activities> focusList = new ArrayList<Activities>();
		// 创建临时的步数数组，用于显示图表
		int[] tempStepArray = new int[24];

		int maxYSteps = 0;
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Activities activity = list.get(i);
				Date date = new Date(activity.getCollectTime());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				// Records from other days are skipped entirely; they affect neither totals nor
				// chart.
				if (copmareDateDay(mCurrentDate, date)) {
					mSteps += activity.getSteps();
					mDistance += activity.getDistance();
					mCalories += activity.getCalories();
					
					// Totals add up every record, but a later record for the same hour replaces
					// the chart value rather than adding to it.
					tempStepArray[hour] = activity.getSteps();
					if (activity.getSteps() > maxYSteps) {
						maxYSteps = activity.getSteps();
					}
					focusList.add(activity);
				}
			}
			// Axis steps: a peak of up to 500 gives 500, 501 to 999 gives 1000, larger peaks get
			// 1% headroom, e.g. 2000 becomes 2020.
			if (maxYSteps <= 500) {
				mRender.setYAxisMax(500);
			} else if (maxYSteps > 500 && maxYSteps < 1000) {
				mRender.setYAxisMax(1000);
			} else {
				mRender.setYAxisMax((int)(maxYSteps * 1.01));
			}
		} else {
			// With an empty list only the toast appears; the axis keeps its previous maximum and
			// the chart shows all zeros.
			Toast.makeText(mContext, R.string.no_history_record, Toast.LENGTH_SHORT).show();
		}
		
		updateHistoryLineChart(tempStepArray);
		
		if (isSameDay(mCurrentDate)) {
			// Assigned directly, so today's step and calorie maxima can go down here before
			// setTodayTotalActivityInfo raises them again; distance keeps its maximum.
			mTodaySteps = mSteps;
			mTodayCalories = mCalories;
		
			setTodayTotalActivityInfo(mSteps, mCalories, mDistance);
		} else {
			updateActivityInfoView(focusList);
		}
	}

	/**
	 * 设置并更新今日的步数，卡路里和距离
	 * @param steps 
	 * @param calories
	 * @param distance
	 */
	public void setTodayTotalActivityInfo(int steps, double calories, int distance) {
		mSteps = steps;
		mCalories = calories;
		mDistance = distance;
		
		// Each stored maximum only rises, so passing lower figures leaves the panel unchanged.
		if (mSteps > mTodaySteps) {
			mTodaySteps = mSteps;
		}
		if (mCalories > mTodayCalories) {
			mTodayCalories = mCalories;
		}
		if (mDistance > mTodayDistance) {
			mTodayDistance = mDistance;
		}
		
		// The last sensor reading is stored as JSON under the account; only a reading whose time
		// falls today can raise the maxima.
		String strSensorActivity = SharedPreferencesManager.getInstance(mContext).getLastestActivityData(mPersons.getAccountId());
		try {
			if (!"".equals(strSensorActivity)) {
				JSONObject jsonObject = new JSONObject(strSensorActivity);
				if(jsonObject.has("time")){
					long time = jsonObject.getLong("time");
					if (DateUtils.isToday(time)) {
						int stepFromSensor = jsonObject.getInt("steps");
						int distanceFromSensor = jsonObject.getInt("distance");
						double calorieFromSensor = jsonObject.getDouble("calories");
						if (stepFromSensor > mTodaySteps) {
							mTodaySteps = stepFromSensor;
						}
						
						if (calorieFromSensor > mTodayCalories) {
							mTodayCalories = calorieFromSensor;
						}
						if (distanceFromSensor > mTodayDistance) {
							mTodayDistance = distanceFromSensor;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// The panel always shows the maxima, not the figures just passed in.
		mActivityInfoView.updateActivityInfo(mTodaySteps, mTodayCalories, mTodayDistance);
		mActivityInfoView.invalidate();
	}
}
