/*
 * Shows one month's daily step totals as a bar chart, with an info panel, and steps back and forth
 * one month at a time. Loading tries the local database first through getHistoryRecordFromLocalDB,
 * and only on a false result asks the server. The server reply arrives on mHandler as weekly JSON
 * items, and the reply from either source ends up in processHistoryRecords. processHistoryRecords
 * places each record by day of month into 31 slots. Those slots, in mTempActivitiesList, are also
 * exposed through getActivities. Before each month loads, they are refilled with one shared empty
 * Activities.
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
import com.elrirel.tracker.pedometer.database.DayActivities;
import com.elrirel.tracker.pedometer.user.data.JSonActivityWeekly;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class HistoryChartMonthlyView extends HistoryChartParentView {
    private Handler mHandler;
    private Date mCurrentDate;
    private List<Date> mDateListStartAndEnd;
    private List<Activities> mActivitiesList;
    /**
     * One slot per possible day of month, index 0 for day 1; its size must stay 31 for the set
     * call in processHistoryRecords.
     */
    private List<Activities> mTempActivitiesList = new ArrayList<Activities>(31);
    private SimpleDateFormat mSimpleDateFormat = getDateFormat();

	public HistoryChartMonthlyView(Context context, AttributeSet set) {
		super(context, set);
		mContext = context;
	}
    
    /**
     * 月折线图构造函数
     * @param context
     * @param listener 
     */
	public HistoryChartMonthlyView(Context context, OnGetHistoryActivityListener listener) {
		super(context, null);
		mContext = context;
		mGetRecordListener = listener;
		mCurrentDate = new Date();
		mDateListStartAndEnd = new ArrayList<Date>();
		mTextViewDate.setText(mSimpleDateFormat.format(mCurrentDate));
		mTextViewTitle.setText(R.string.activity_title_monthly);
		initHistoryChartView(HistoryRecordType.month);
		// Must run before the first load, since processHistoryRecords replaces slots by index and
		// needs all 31 present.
		initTempList();
		
		// MSG_GETMONTHLY_SUCCEED carries in obj a List of JSonActivityWeekly. MSG_NETWORK_ERROR
		// and MSG_GETMONTHLY_ERROR only end the loading state.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 5: 服务器返回月数据, 200: 会话过期, 6: 获取月数据出错
				if (msg.what == MSG_GETMONTHLY_SUCCEED) {
					@SuppressWarnings("unchecked")
					List<JSonActivityWeekly> list_activity= (List<JSonActivityWeekly>) msg.obj;
					int totalCount = list_activity.size();
					onGetMonthlyJSonActivityList(totalCount, list_activity);
				} else if (msg.what == MSG_NETWORK_ERROR) {
					listener.getActivityFinished();
				} else if (msg.what == MSG_GETMONTHLY_ERROR) {
					listener.getActivityFinished();
				}
			}
		};
		setHandlerMonth(mHandler);
		
		getActivityDataFromLocalOrServer(mCurrentDate);
	}
	
	/**
	 * 根据语言获取日期格式
	 * @return
	 */
	private SimpleDateFormat getDateFormat() {
		if (Utils.isLunarZHSetting()) {
			// Chinese settings show year first, others month first.
			return new SimpleDateFormat("yyyy-MM");
		} else {
			return new SimpleDateFormat("MM/yyyy");
		}
	}
	
	/**
	 * 服务器返回的JSonActivityWeekly对象，返回Activities对象，并更新图表
	 * @param totalCount
	 * @param list
	 */
	public void onGetMonthlyJSonActivityList(int totalCount, List<JSonActivityWeekly> list) {
		if (list != null) {
			List<Activities> list_activity = new ArrayList<Activities>();
			for (int i = 0; i < list.size(); i++) {
				JSonActivityWeekly item = list.get(i);
				Activities activities = new Activities();
				activities.setCalories(item.getData().getCalorie());
				activities.setDistance(item.getData().getDistance());
				activities.setSteps(item.getData().getStep());
				// Server times are day strings in year-month-day form, parsed in the device's time
				// zone to that day's local midnight.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				try {
					String time = item.getTime();
					long timeLong = simpleDateFormat.parse(time).getTime();
					activities.setCollectTime(timeLong);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				list_activity.add(activities);
			}
			onGetMonthlyActivities(totalCount, list_activity);
		}
	}
	
	/**
	 * 保存从服务器得到的数据，并且根据得到的数据库更新图表
	 * @param totalCount
	 * @param list
	 */
	private void onGetMonthlyActivities(int totalCount, List<Activities> list) {
		// store every activity data into database
		processHistoryRecords(list);
		
		for (Activities activities : list) {
			DayActivities dayActivities = DayActivities.changeNormalActToDayAct(activities);
			dayActivities.saveToDataBase();
		}
		
	}
	
	/**
	 * 根据当前的日期加或减一个月计算新的日期
	 * @param currentDate
	 * @param isNext
	 * @return 返回下一个月或上一个月的时间
	 */
	private Date calOneDateFromCurrentDateByMonth(Date currentDate, boolean isNext) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		if (isNext) {
			// Calendar keeps the day within the target month's length, so day 31 moved into a
			// 30-day month becomes day 30.
			calendar.add(Calendar.MONTH, 1);
		} else {
			calendar.add(Calendar.MONTH, -1);
		}
		return calendar.getTime();
	}
	
	private void getActivityDataFromLocalOrServer(Date date) {
		if (!getHistoryRecordFromLocalDB(date, HistoryRecordType.month)) {
			getHistoryRecordFromServer(date, HistoryRecordType.month);
		}
	}
	
	private void initTempList() {
		Activities activities = new Activities();
		// The same empty object fills every slot, so all days without data share one instance.
		for (int i = 0; i < 31; i++) {
			mTempActivitiesList.add(activities);
		}
	}
	
	/**
	 * 月份是否是同一个月
	 * @param date
	 * @return true 是 false 否
	 */
	private boolean isSameMonth(Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
		String selectedDateString = simpleDateFormat.format(date);
		String currentDateString = simpleDateFormat.format(new Date());

		return selectedDateString.equals(currentDateString);
	}
	
	@Override
	List<Activities> getActivities() {
		return mTempActivitiesList;
	}
	
	@Override
	public boolean getHistoryRecordFromLocalDB(Date date, HistoryRecordType type) {
		mDateListStartAndEnd = HistoryRecordHelper.getMonthStartAndEndDate(date);
		// Each month starts with empty slots, so a day without a record shows no other month's.
		mTempActivitiesList.clear();
		initTempList();
		// The stored day rows are converted back to Activities so processHistoryRecords can treat
		// local and server data alike.
		mActivitiesList = DayActivities.changeDayActListToNormalActList(mDatabaseHelper.getDayActivityRecords(mDateListStartAndEnd.get(0), mDateListStartAndEnd.get(1), mPersons));
		Date endDate = Calendar.getInstance().getTime();

		//当结束时间大于当前日期且起始时间小于当前日期时，需要请求服务器并更新一天的数据
		if (endDate.after(mDateListStartAndEnd.get(0)) && endDate.before(mDateListStartAndEnd.get(1))) {
			// Start and end are both today's start time, so the query is bounded at that single
			// instant.
			List<Activities> activityList = mDatabaseHelper.getActivityRecords(Utils.getOneDayStartTime(endDate), Utils.getOneDayStartTime(endDate),
					mPersons);
			List<Activities> shownActivityList = HistoryRecordHelper.getNewActivityFromOriginListRecord(activityList, HistoryRecordType.month);
			
			if (shownActivityList != null && shownActivityList.size() > 0) {
				Activities activities = shownActivityList.get(0);
				DayActivities dayActivities = DayActivities.changeNormalActToDayAct(activities);
				dayActivities.saveToDataBase();
			}
		} else if (mActivitiesList.size() > 0) {
			processHistoryRecords(mActivitiesList);
			return true;
		} else {
			// Neither local data nor current month: zero bars and an empty panel, and false sends
			// the request to the server.
			int[] tempStepArray = new int[31];
			updateBarGraphicView(tempStepArray);
			updateActivityInfoView(null);
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		Date currentDate = mCurrentDate;
		switch (v.getId()) {
		case R.id.imageview_last:
			currentDate = calOneDateFromCurrentDateByMonth(mCurrentDate, false);
			break;

		case R.id.imageview_next:
			currentDate = calOneDateFromCurrentDateByMonth(mCurrentDate, true);
			break;
		default:
			break;
		}

		// The target is compared with now, so next is refused from the current month, whose next
		// month lies ahead.
		if (!currentDate.after(Calendar.getInstance().getTime())) {
			mCurrentDate = currentDate;
			
			if (isSameMonth(mCurrentDate)) {
				setRightButtonVisible(View.INVISIBLE);
				
			} else {
				setRightButtonVisible(View.VISIBLE);
			}
			
			mTextViewDate.setText(mSimpleDateFormat.format(mCurrentDate));
			getActivityDataFromLocalOrServer(mCurrentDate);
		}
	}
	
	@Override
	public void processHistoryRecords(List<Activities> list) {

		mGetRecordListener.getActivityFinished();

		int[] tempStepArray = new int[31];
		int maxYSteps = 0;
		if (list.size() > 0) {

			for (int i = 0; i < list.size(); i++) {
				Activities activity = list.get(i);
				Date date = new Date(activity.getCollectTime());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// Day of month runs 1 to 31, so subtracting 1 gives the slot index 0 to 30.
				int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
				// A second record for the same day replaces the first in both the bar and the
				// slot.
				tempStepArray[day] = activity.getSteps();
				
				if (activity.getSteps() > maxYSteps) {
					maxYSteps = activity.getSteps();
				}
				
				// A day missing from the list keeps the empty entry its month started with.
				mTempActivitiesList.set(day, activity);
			}
			
			// The axis leaves room above the daily goal, e.g. goal 10000 gives 10500; a peak over
			// the goal gets 1% headroom, e.g. 12000 gives 12120.
			if (maxYSteps <= mPersons.getGoal()) {
				mRender.setYAxisMax((mPersons.getGoal() * 1.05));
			} else {
				mRender.setYAxisMax((int)(maxYSteps * 1.01));
			}
		} 
		
		// With an empty list the bars are all zero and the axis keeps its previous maximum.
		updateBarGraphicView(tempStepArray);
		updateActivityInfoView(list);
		
	}
	
	private class HistoryRecordObserver implements DataObserver<Activities> {
		@Override
		public void onDelete(int totalCount) {
		}
		@Override
		public void onGet(int totalCount, List<Activities> list) {
			// Mirrors onGetMonthlyActivities: draw first, then store each record as a day row.
			processHistoryRecords(list);
			for (Activities activities : list) {
				DayActivities dayActivities = DayActivities.changeNormalActToDayAct(activities);
				dayActivities.saveToDataBase();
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
			// A failed fetch blanks the chart and panel before ending the loading state and
			// showing the network error.
			int[] tempStepArray = new int[31];
			updateBarGraphicView(tempStepArray);
			updateActivityInfoView(null);
			mGetRecordListener.getActivityFinished();
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}
}
