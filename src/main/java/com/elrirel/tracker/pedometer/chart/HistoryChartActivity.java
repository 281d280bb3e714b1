/*
 * Shows one of four step-history charts (daily, weekly, monthly or yearly) in a container and
 * switches between them when the radio group selection changes. onCreate builds the daily view
 * with today's totals from the intent. The other three views are built on first selection and then
 * reused. All chart views share one listener that shows and dismisses a loading dialog. The title
 * bar's right button saves the content view, then queues a handler message that calls
 * ShareHelper.share, and re-enables the button later.
 */
package com.elrirel.tracker.pedometer.chart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.BaseActivity;
import com.elrirel.tracker.pedometer.common.LoadingDialog;
import com.elrirel.tracker.pedometer.main.ShareHelper;
import com.elrirel.tracker.pedometer.user.TitleBarView;

public class HistoryChartActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, TitleBarView.onRightButtonClickListener {
	// Extra key value
	public static final String EXTRA_STEPS = "steps";
	public static final String EXTRA_CALORIES = "calories";

	/**
	 * Handler message codes; all of them are sent delayed from onRightButtonClick.
	 */
	private static final int MSG_SHARE_DAILY = 0x10010;
	private static final int MSG_SHARE_WEEKLY = 0x10011;
	private static final int MSG_SHARE_MONTHLY = 0x10012;
	private static final int MSG_SHARE_YEARLY = 0x10013;
	private static final int MSG_SET_SHARE_STATUS = 0x10014;

	// Utils Class
	private LoadingDialog mLoadingDialog;

	// View
	private TitleBarView mTitleBarView;
	private RadioGroup mRadioGroup;
	private HistoryChartDailyLineView mChartViewDaily;
	private HistoryChartWeeklyView mChartViewWeekly;
	private HistoryChartMonthlyView mChartViewMonthly;
	private HistoryChartYearlyView mChartViewYearly;
	private LinearLayout mLinearLayoutChartContent;

	// Listener
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Share messages arrive 200 ms after the view is saved. MSG_SET_SHARE_STATUS arrives
			// 1500 ms after the click and makes the share button clickable again.
			switch (msg.what) {
			case MSG_SET_SHARE_STATUS:
				mTitleBarView.getRightButton().setClickable(true);
				break;

			case MSG_SHARE_DAILY:
				ShareHelper.share(HistoryChartActivity.this,
						ShareHelper.ViewType.daily);
				break;

			case MSG_SHARE_WEEKLY:
				ShareHelper.share(HistoryChartActivity.this,
						ShareHelper.ViewType.weekly);
				break;

			case MSG_SHARE_MONTHLY:
				ShareHelper.share(HistoryChartActivity.this,
						ShareHelper.ViewType.monthly);
				break;

			case MSG_SHARE_YEARLY:
				ShareHelper.share(HistoryChartActivity.this,
						ShareHelper.ViewType.yearly);
				break;
			}
		}
	};

	/**
	 * Shared by every chart view so that any loading request shows the same dialog and hides it
	 * when done.
	 */
	private OnGetHistoryActivityListener mListener = new OnGetHistoryActivityListener() {

		@Override
		public void startToGetActivity() {
			showTheDialog(mLoadingDialog);
		}

		@Override
		public void getActivityFinished() {
			dismissTheDialog(mLoadingDialog);
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (group.getCheckedRadioButtonId()) {

		case R.id.radiobutton_daily:
			// The daily view always exists because onCreate builds it, so it needs no null check.
			updateChartViewWhenSelectDifferentButton(mChartViewDaily);
			break;

		case R.id.radiobutton_weekly:
			// Each view is created once and kept in its field, so switching back shows the same
			// instance with whatever date it was last moved to.
			if (mChartViewWeekly == null) {
				mChartViewWeekly = new HistoryChartWeeklyView(
						getApplicationContext(), mListener);
			}
			updateChartViewWhenSelectDifferentButton(mChartViewWeekly);
			break;

		case R.id.radiobutton_monthly:
			if (mChartViewMonthly == null) {
				mChartViewMonthly = new HistoryChartMonthlyView(
						getApplicationContext(), mListener);
			}
			updateChartViewWhenSelectDifferentButton(mChartViewMonthly);
			break;

		case R.id.radiobutton_yearly:
			if (mChartViewYearly == null) {
				mChartViewYearly = new HistoryChartYearlyView(
						getApplicationContext(), mListener);
			}
			updateChartViewWhenSelectDifferentButton(mChartViewYearly);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_chart);

		// Missing extras default to 0, so the daily totals show zero.
		int steps = getIntent().getIntExtra(EXTRA_STEPS, 0);
		double calories = getIntent().getDoubleExtra(EXTRA_CALORIES, 0.0);
		int distance = getIntent().getIntExtra("distance", 0);
		mLoadingDialog = LoadingDialog.getInstance();

		// Initialize view
		mTitleBarView = (TitleBarView) findViewById(R.id.titlebarview_trend);
		mTitleBarView
				.setOnLeftButtonClickListener(new TitleBarView.onLeftButtonClickListener() {

					@Override
					public void onLeftButtonClick(View v) {
						finish();
					}
				});
		mTitleBarView.setOnRightButtonClickListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_history_chart);
		mRadioGroup.setOnCheckedChangeListener(this);
		mLinearLayoutChartContent = (LinearLayout) findViewById(R.id.linear_history_chart);
		mChartViewDaily = new HistoryChartDailyLineView(
				getApplicationContext(), mListener);
		mChartViewDaily.setTodayTotalActivityInfo(steps, calories, distance);
		updateChartViewWhenSelectDifferentButton(mChartViewDaily);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRightButtonClick(View view) {
		// Blocks repeated taps; MSG_SET_SHARE_STATUS re-enables the button after 1500 ms, even
		// when no case below matches.
		mTitleBarView.getRightButton().setClickable(false);
		mHander.sendEmptyMessageDelayed(MSG_SET_SHARE_STATUS, 1500);
		switch (mRadioGroup.getCheckedRadioButtonId()) {
		case R.id.radiobutton_daily:
			// Saves the whole activity content view, not only the chart.
			new ShareHelper().saveViewToSdCard(getApplicationContext(),
					findViewById(android.R.id.content), ShareHelper.ViewType.daily);
			mHander.sendEmptyMessageDelayed(MSG_SHARE_DAILY, 200);
			break;

		case R.id.radiobutton_weekly:
			new ShareHelper().saveViewToSdCard(getApplicationContext(),
					findViewById(android.R.id.content), ShareHelper.ViewType.weekly);
			mHander.sendEmptyMessageDelayed(MSG_SHARE_WEEKLY, 200);
			break;

		case R.id.radiobutton_monthly:
			new ShareHelper().saveViewToSdCard(getApplicationContext(),
					findViewById(android.R.id.content),ShareHelper.ViewType.monthly);
			mHander.sendEmptyMessageDelayed(MSG_SHARE_MONTHLY, 200);
			break;
		case R.id.radiobutton_yearly:
			new ShareHelper().saveViewToSdCard(getApplicationContext(),
					findViewById(android.R.id.content),ShareHelper.ViewType.yearly);
			mHander.sendEmptyMessageDelayed(MSG_SHARE_YEARLY, 200);
			break;
		}
	}

	public void updateChartViewWhenSelectDifferentButton(
			HistoryChartParentView chartView) {
		// Only one chart is ever in the container; a removed view stays referenced by its field
		// and is reused later.
		mLinearLayoutChartContent.removeAllViews();
		mLinearLayoutChartContent.addView(chartView);
		mLinearLayoutChartContent.invalidate();
	}
}
