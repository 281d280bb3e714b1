/*
 * A chart view for one day of steps, drawn as 24 hourly bars. The listener constructor sets the
 * date to now, registers an observer for Activities with the data manager, and requests the day's
 * records through getHistoryRecordFromServer. The previous and next arrows move the date by one
 * day, but never past the present, and request the records again. onGet fills the hourly array,
 * sets the y maximum and redraws the chart. onException draws empty bars.
 */
package com.elrirel.tracker.pedometer.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.elrirel.portal.data.cache.Exception.CloudDataException;
import com.elrirel.portal.data.cache.data.DataObserver;
import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.database.Activities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryChartDailyBarView extends HistoryChartParentView {

	private Date mCurrentDate;
	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * The constructor used for layout inflation leaves mCurrentDate and the listener unset; only
	 * the listener constructor loads data.
	 */
	public HistoryChartDailyBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public HistoryChartDailyBarView(Context context,
			OnGetHistoryActivityListener listener) {
		super(context, null);
		mContext = context;
		mCurrentDate = new Date();
		mGetRecordListener = listener;
		mTextViewDate.setText(mSimpleDateFormat.format(mCurrentDate));
		mTextViewTitle.setText(R.string.activity_title_daily);
		// The observer is registered before the first request so the result has a receiver.
		mDataManager.registerObserver(new HistoryRecordObserver(), Activities.class);
		initHistoryChartView(HistoryRecordType.day);
		getHistoryRecordFromServer(mCurrentDate, HistoryRecordType.day);
	}

	@Override
	List<Activities> getActivities() {
		return null;
	}

	@Override
	public void onClick(View view) {

		Date date = mCurrentDate;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Any other view id leaves the date unchanged and reloads the same day.
		switch (view.getId()) {
		case R.id.imageview_last:
			calendar.add(Calendar.DATE, -1);
			break;
		case R.id.imageview_next:
			calendar.add(Calendar.DATE, 1);
			break;
		}
		// Moving forward from today gives a time after now, so the request is skipped.
		if (!calendar.getTime().after(Calendar.getInstance().getTime())) {
			mCurrentDate = calendar.getTime();
			mTextViewDate.setText(mSimpleDateFormat.format(mCurrentDate));
			getHistoryRecordFromServer(mCurrentDate, HistoryRecordType.day);
		}
	}

	@Override
	public boolean getHistoryRecordFromLocalDB(Date startDate,
			HistoryRecordType type) {
		return false;
	}

	@Override
	public void processHistoryRecords(List<Activities> records) {

	}

	private class HistoryRecordObserver implements DataObserver<Activities> {

		@Override
		public void onGet(int operationId, List<Activities> data) {
			// Called first so the loading dialog is dismissed whether or not data came back.
			mGetRecordListener.getActivityFinished();

			// Hours with no record stay at 0.
			int[] steps = new int[24];
			int maxValueSteps = 0;
			if (data.size() > 0) {
				for (int i = 0; i < data.size(); i++) {
					Activities activity = data.get(i);
					Date date = new Date(activity.getCollectTime());
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					int index = calendar.get(Calendar.HOUR_OF_DAY);
					int year = calendar.get(Calendar.YEAR);
					// Only records from the shown day's calendar year are counted.
					calendar.setTime(mCurrentDate);
					if (year == calendar.get(Calendar.YEAR)) {
						// Assignment, not addition: if two records share an hour, the later one in
						// the list wins.
						steps[index] = activity.getSteps();
						maxValueSteps = activity.getSteps() > maxValueSteps ? activity
								.getSteps() : maxValueSteps;
					}
				}
				// At 1000 steps or fewer the Y max is 1000. Above that, 1% headroom is added,
				// so 5000 becomes 5050.
				if (maxValueSteps <= 1000) {
					mRender.setYAxisMax(1000);
				} else {
					mRender.setYAxisMax((int) (maxValueSteps * 1.01));
				}
			} else {
				// An empty result keeps the previous y maximum and still draws 24 zero bars.
				Toast.makeText(mContext, R.string.no_history_record,
						Toast.LENGTH_SHORT).show();
			}
			updateBarGraphicView(steps);
			updateActivityInfoView(data);
		}

		@Override
		public void onPost(int operationId, Activities data) {
		}

		@Override
		public void onPatch(int operationId) {
		}

		@Override
		public void onDelete(int operationId) {
		}

		@Override
		public void onException(CloudDataException e) {
			mGetRecordListener.getActivityFinished();
			// Draws 24 zero bars and passes null for the activity info.
			updateBarGraphicView(new int[24]);
			updateActivityInfoView(null);
			Toast.makeText(mContext, R.string.network_error,
					Toast.LENGTH_SHORT).show();
		}
	}
}
