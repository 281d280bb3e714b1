/*
 * Shows one user's step history as a chart with a totals panel, for a period of days, weeks,
 * months or years. Subclasses supply local records through getHistoryRecordFromLocalDB and
 * getActivities. Server data is fetched in two steps: getHistoryRecordFromServer turns the
 * selected date into begin and end strings, then startToGetActivities_elrirel runs the matching
 * HTTP POST on a new thread. Each POST reports back only through the per-period Handler a subclass
 * registered, using the MSG_ codes, so parsing results reach the UI wherever that handler runs.
 * Chart state is built by initHistoryChartView or initHistoryLineChart, and it must exist before
 * the matching update method is called.
 */
package com.elrirel.tracker.pedometer.chart;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.elrirel.android.Data.DataManager;
import com.elrirel.android.Utils.TimeUtil;
import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.NetStatus;
import com.elrirel.tracker.pedometer.common.Utils;
import com.elrirel.tracker.pedometer.database.Activities;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.main.ActivityInfoView;
import com.elrirel.tracker.pedometer.user.data.JSonActivityItem;
import com.elrirel.tracker.pedometer.user.data.JSonActivityWeekly;
import com.elrirel.tracker.pedometer.common.Constant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class HistoryChartParentView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Result codes for the worker-thread POSTs. Each SUCCEED message carries its parsed data in
	 * obj, and each ERROR message is empty and posted 500 ms late.
	 */
	protected static final int MSG_GETDAILY_SUCCEED = 1;
	protected static final int MSG_GETDAILY_ERROR = 2;
	protected static final int MSG_GETWEEKLY_SUCCEED = 3;
	protected static final int MSG_GETWEEKLY_ERROR = 4;
	protected static final int MSG_GETMONTHLY_SUCCEED = 5;
	protected static final int MSG_GETMONTHLY_ERROR = 6;
	protected static final int MSG_GETYEARLY_SUCCEED = 7;
	protected static final int MSG_GETYEARLY_ERROR = 8;
	
	protected DatabaseHelper mDatabaseHelper;
	protected Persons mPersons;
	/**
	 * Notified when a server fetch starts, and when building the date range throws.
	 * getHistoryRecordFromServer calls it without a null check, so it must be assigned before that
	 * call.
	 */
	protected OnGetHistoryActivityListener mGetRecordListener;
	
	protected Context mContext;
	
	protected ImageView mImageViewRight;
	protected TextView mTextViewTitle;
	protected TextView mTextViewDate;
	protected ActivityInfoView mActivityInfoView;

	protected LinearLayout mLinearLayoutChartView;
	protected GraphicalView mBarChartView;

	protected View mChartInfoWindowView;
	protected ChartInfoWindow mChartInfoWindow;
	
	/**
	 * Shared by bar and line modes: initHistoryChartView sets it from BarChartViewUtils, and
	 * initHistoryLineChart replaces it with a fresh renderer.
	 */
	protected XYMultipleSeriesRenderer mRender; 
	protected XYMultipleSeriesDataset mActivityDataset;
	protected BarChartViewUtils mBarChartViewUtils;
	protected LineChartViewUtils mLineChartUtils;
	
	protected DataManager mDataManager;
	
	/**
	 * Posted instead of a per-period error when anything in the response handling throws,
	 * including a null response after a failed execute.
	 */
	protected static final int MSG_NETWORK_ERROR = 200;
	private static final int TARGET = 3000;

	/**
	 * Message targets for the four request kinds. They stay null until a subclass registers them,
	 * so a subclass must set the handler for a period type before it starts a request of that
	 * type.
	 */
	private Handler mHandlerDay = null;
	private Handler mHandlerWeek = null;
	private Handler mHandlerMonth = null;
	private Handler mHandlerYear = null;

	/**
	 * Inflates the shared layout and wires both arrow images to this view's onClick. The person
	 * record is read once here, and later methods read it again from DatabaseHelper. The totals
	 * panel starts at zero and the next arrow starts dimmed.
	 */
	public HistoryChartParentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		inflate(context, R.layout.layout_of_history_chart, this);
		View btnLast = findViewById(R.id.imageview_last);
		btnLast.setOnClickListener(this);
		mImageViewRight = (ImageView) findViewById(R.id.imageview_next);
		mImageViewRight.setOnClickListener(this);
		
		mDatabaseHelper = DatabaseHelper.getInstance();
		mPersons = DatabaseHelper.getInstance().getPersonFromDataBase();
		mTextViewDate = (TextView) findViewById(R.id.textview_chart_date);
		mTextViewTitle = (TextView) findViewById(R.id.textview_activity_title);
		mActivityInfoView = (ActivityInfoView) findViewById(R.id.activityinfoview_details);
		mActivityInfoView.updateActivityInfo(0, 0.0, 0);
		mLinearLayoutChartView = (LinearLayout) findViewById(R.id.linear_chart_view);
		
		// Inflated without a parent because it becomes the content of the popup ChartInfoWindow,
		// which is sized from the chart_window dimensions.
		mChartInfoWindowView = LayoutInflater.from(mContext).inflate(R.layout.layout_of_chart_detail_dialog, null);
		mChartInfoWindow = new ChartInfoWindow(mContext, mChartInfoWindowView, getResources().getDimensionPixelSize(R.dimen.chart_window_width), getResources().getDimensionPixelSize(R.dimen.chart_window_height));
		
		mDataManager = new DataManager(mContext);
		
		setRightButtonVisible(View.INVISIBLE);
	}
	
	public View getChartView() {
		return mLinearLayoutChartView;
	}
	
	/**
	 * Get days, weeks, months, years contain the selected date
	 * @param nowDate
	 * @param historyRecordType 
	 */
	public abstract boolean getHistoryRecordFromLocalDB(Date nowDate, HistoryRecordType historyRecordType);
	
	/**
	 * Get the activities at the range of beginDate and endDate, contain the query date
	 * @param nowDate
	 * @param historyRecordType
	 */
	public void getHistoryRecordFromServer_bak(Date nowDate, HistoryRecordType historyRecordType) {

		try {
			mGetRecordListener.startToGetActivity();
			// Query data of the seven days before the given date
			
			Date beginDate = nowDate;
			// Steps back seven calendar days, so the range covers eight days counting both ends.
			// Every period type is sent these yyyy-MM-dd strings here.
			Calendar cal = Calendar.getInstance();
	        cal.setTime(beginDate);
	        cal.add(Calendar.DATE, -7);
	        beginDate = cal.getTime();
			
	        SimpleDateFormat sdfEndDate = new SimpleDateFormat("yyyy-MM-dd");
	        String endDay = sdfEndDate.format(nowDate);
			
	        SimpleDateFormat sdfBeginDate = new SimpleDateFormat("yyyy-MM-dd");
	        String beginDay = sdfBeginDate.format(beginDate);
			
			startToGetActivities_elrirel(beginDay,  endDay, historyRecordType);	        

		} catch (Exception e) {
			// Balances startToGetActivity so the listener is not left in its started state when
			// building the range throws.
			mGetRecordListener.getActivityFinished();
			e.printStackTrace();
		}
	}
	
	/**
	 * Converts the selected date into the begin and end strings the server expects for the period
	 * type, then hands them to startToGetActivities_elrirel. Without a connection it only shows a
	 * toast and does not notify the listener. With one, it calls startToGetActivity first, and
	 * calls getActivityFinished only if building the range throws.
	 */
	public void getHistoryRecordFromServer(Date nowDate, HistoryRecordType historyRecordType) {
		boolean isNetConnected = NetStatus.isNetConnected(mContext);
		if(isNetConnected){
			try {
				
				mGetRecordListener.startToGetActivity();
				
				Date beginDate = nowDate;
				Calendar cal = Calendar.getInstance();
				String beginDay = "";
				String endDay = "";
				switch (historyRecordType) {
				case day:
					// The day view asks for the date and the seven days before it, both as
					// yyyy-MM-dd.
					cal.setTime(beginDate);
					cal.add(Calendar.DATE, -7);
					beginDate = cal.getTime();
					
					SimpleDateFormat sdfBeginDate = new SimpleDateFormat("yyyy-MM-dd");
					beginDay = sdfBeginDate.format(beginDate);
					
					SimpleDateFormat sdfEndDate = new SimpleDateFormat("yyyy-MM-dd");
					endDay= sdfEndDate.format(nowDate);
					startToGetActivities_elrirel(beginDay,  endDay, historyRecordType);
					break;
					
				case week:
					// Week bounds come from the weekly view's helper, where element 0 is the begin
					// date and element 1 is the end date.
					ArrayList<Date> weekList = HistoryChartWeeklyView.getWeekBeginAndEndDate(nowDate);
					SimpleDateFormat sdfWeek = new SimpleDateFormat("yyyy-MM-dd");
					beginDay = sdfWeek.format(weekList.get(0));
					endDay= sdfWeek.format(weekList.get(1));
					startToGetActivities_elrirel(beginDay,  endDay, historyRecordType);
					break;
					
				case month:
					List<Date> monthList = HistoryRecordHelper.getMonthStartAndEndDate(nowDate);
					// Month requests use yyyy-MM strings, so only the year and month of each bound
					// reach the server.
					SimpleDateFormat sdfMonth = new SimpleDateFormat("yyyy-MM");
					beginDay = sdfMonth.format(monthList.get(0));
					endDay= sdfMonth.format(monthList.get(1));
					startToGetActivities_elrirel(beginDay,  endDay, historyRecordType);
					break;
					
				case year:
					List<Date> yearList = HistoryRecordHelper.getYearDateStartAndEnd(nowDate);
					// Both strings are formatted from element 0, so begin and end hold the same
					// four-digit year.
					SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
					beginDay = sdfYear.format(yearList.get(0));
					endDay= sdfYear.format(yearList.get(0));
					startToGetActivities_elrirel(beginDay,  endDay, historyRecordType);
					break;
					
				default:
					break;
				}
		        
			} catch (Exception e) {
				mGetRecordListener.getActivityFinished();
				e.printStackTrace();
			}
		} else {
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Subclasses register their handler for day results here, and the worker thread reads it
	 * through getHandlerDay when it posts.
	 */
	protected void setHandlerDay(Handler handler) {
		mHandlerDay = handler;
	}

	private Handler getHandlerDay() {
		return mHandlerDay;
	}

	protected void setHandlerWeek(Handler handler) {
		mHandlerWeek = handler;
	}

	private Handler getHandlerWeek() {
		return mHandlerWeek;
	}

	protected void setHandlerMonth(Handler handler) {
		mHandlerMonth = handler;
	}

	private Handler getHandlerMonth() {
		return mHandlerMonth;
	}

	protected void setHandlerYear(Handler handler) {
		mHandlerYear = handler;
	}

	protected Handler getHandlerYear() {
		return mHandlerYear;
	}

	/**
	 * Re-checks the connection, then runs the POST for the period type on a new thread; when
	 * offline it does nothing and shows no message. The strings passed in must already be in the
	 * format that type's endpoint reads. Nothing is returned to the caller; each POST posts its
	 * outcome to the handler for its type.
	 */
	public void startToGetActivities_elrirel(final String begin, final String end, final HistoryRecordType historyRecordType) {
		boolean isNetConnected = NetStatus.isNetConnected(mContext);
		if(isNetConnected){
			// Requests run off the UI thread; results come back through the handlers
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The person's server id, read on the worker thread, is sent as the token
					// field.
					Persons person = DatabaseHelper.getInstance().getPersonFromDataBase();
					String token = person.getServerId();

					switch (historyRecordType) {
					case day:
						httpPostGetDailyActivities(token, begin,  end);
						break;
					case week:
						httpPostGetWeeklyActivities(token, begin,  end);
						break;
					case month:
						httpPostGetMonthlyActivities(token, begin, end);
						break;
					case year:
						httpPostGetYearlyActivities(token, begin, end);
						break;
					default:
						break;
					}
				}
			}).start();
		}
	}
	
	public abstract void processHistoryRecords(List<Activities> mList);
	
	/**
	 * Posts the day range as a UTF-8 form with the token, begin_day, end_day and the device's GMT
	 * zone string. On HTTP 200 with body code "200", Gson parses the data array into
	 * JSonActivityItem objects and sends them as MSG_GETDAILY_SUCCEED. Body code "500" or a
	 * non-200 status sends MSG_GETDAILY_ERROR after 500 ms. Returns the body string, or null when
	 * none was read.
	 */
	public String httpPostGetDailyActivities(String token, String begin_day, String end_day) {
		String result = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("begin_day", begin_day));
		params.add(new BasicNameValuePair("end_day", end_day));
		String timeZoneID = TimeUtil.getTimeZoneGMT();
		params.add(new BasicNameValuePair("zone", timeZoneID));
		HttpPost httpPost = new HttpPost(Constant.urlGetDay());
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpResponse httpResponse = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// If execute throws, the exception is only logged and httpResponse stays null, so the
			// status check below throws and the catch posts MSG_NETWORK_ERROR.
			httpResponse = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
				
				JSONObject syncdataJson = new JSONObject(result);
				String code = syncdataJson.getString("code");
				// A body code other than "200" or "500" posts no message at all.
				if (code.equals("200")) {
					JSONArray dataarray = syncdataJson.getJSONArray("data");
					Gson gson = new GsonBuilder().create();
					List<JSonActivityItem> list_activity = gson.fromJson(dataarray.toString(), new TypeToken<List<JSonActivityItem>>(){}.getType());

					Message msgtmp = Message.obtain();
					msgtmp.obj = list_activity;
					msgtmp.what = MSG_GETDAILY_SUCCEED;
					getHandlerDay().sendMessage(msgtmp);
				} else if (code.equals("500")) {
					syncdataJson.getString("msg");
					getHandlerDay().sendEmptyMessageDelayed(MSG_GETDAILY_ERROR, 500L);
				}
			} else {
				getHandlerDay().sendEmptyMessageDelayed(MSG_GETDAILY_ERROR, 500L);
			}
		} catch (Exception e) {
			e.printStackTrace();
			getHandlerDay().sendEmptyMessageDelayed(MSG_NETWORK_ERROR, 500L);
		}
		return result;
	}
	
	/**
	 * Sends the same request shape as the daily one, but to urlGetWeek, and still uses the
	 * begin_day and end_day keys. Unlike the others it never parses the body: on HTTP 200 the raw
	 * string goes to the handler as MSG_GETWEEKLY_SUCCEED, and the body code is not checked.
	 */
	public String httpPostGetWeeklyActivities(String token, String begin_week, String end_week) {
		String result = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("begin_day", begin_week));
		params.add(new BasicNameValuePair("end_day", end_week));
		String timeZoneID = TimeUtil.getTimeZoneGMT();
		params.add(new BasicNameValuePair("zone", timeZoneID));
		HttpPost httpPost = new HttpPost(Constant.urlGetWeek());
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpResponse httpResponse = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			httpResponse = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// Get response's entity.
				HttpEntity entity = httpResponse.getEntity();
				result = EntityUtils.toString(entity);
				Message msgtmp = Message.obtain();
				msgtmp.obj = result;
				msgtmp.what = MSG_GETWEEKLY_SUCCEED;
				getHandlerWeek().sendMessage(msgtmp);
			} else {
				getHandlerWeek().sendEmptyMessageDelayed(MSG_GETWEEKLY_ERROR, 500L);
			}
		} catch (Exception e) {
			e.printStackTrace();
			getHandlerWeek().sendEmptyMessageDelayed(MSG_NETWORK_ERROR, 500L);
		}
		return result;
	}

	/**
	 * Uses the begin_month and end_month keys. A successful reply is read as data[0].data and
	 * parsed into JSonActivityWeekly items. When the outer data array is empty, the handler still
	 * gets MSG_GETMONTHLY_SUCCEED with an empty list.
	 */
	public String httpPostGetMonthlyActivities(String token, String begin_month, String end_month) {
		String result = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("begin_month", begin_month));
		params.add(new BasicNameValuePair("end_month", end_month));
		String timeZoneID = TimeUtil.getTimeZoneGMT();
		params.add(new BasicNameValuePair("zone", timeZoneID));
		HttpPost httpPost = new HttpPost(Constant.urlGetMonth());
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpResponse httpResponse = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			httpResponse = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
				
				JSONObject syncdataJson = new JSONObject(result);
				String code = syncdataJson.getString("code");
				if(code.equals("200")){
					List<JSonActivityWeekly> list_activityMonthly = new ArrayList<JSonActivityWeekly>();
					JSONArray dataJsonArray = syncdataJson.getJSONArray("data");
					if(dataJsonArray.length() >0 ){
						// Only the first element of the outer array is read, and any further
						// elements are ignored.
						JSONObject activityMonth = dataJsonArray.getJSONObject(0);
						JSONArray dataarray = activityMonth.getJSONArray("data");
						Gson gson = new GsonBuilder().create();
						list_activityMonthly = gson.fromJson(dataarray.toString(), new TypeToken<List<JSonActivityWeekly>>(){}.getType());
					}
					
					Message msgtmp = Message.obtain();
					msgtmp.obj = list_activityMonthly;
					msgtmp.what = MSG_GETMONTHLY_SUCCEED;
					getHandlerMonth().sendMessage(msgtmp);

				} else if (code.equals("500")){
					getHandlerMonth().sendEmptyMessageDelayed(MSG_GETMONTHLY_ERROR, 500L);
				}
			
			} else {
				getHandlerMonth().sendEmptyMessageDelayed(MSG_GETMONTHLY_ERROR, 500L);
			}
		} catch (Exception e) {
			e.printStackTrace();
			getHandlerMonth().sendEmptyMessageDelayed(MSG_NETWORK_ERROR, 500L);
		}
		return result;
	}
	
	/**
	 * Mirrors the monthly request with the begin_year and end_year keys, the year URL and the year
	 * message codes. It also sends a success message with an empty list when data is empty.
	 */
	public String httpPostGetYearlyActivities(String token, String begin_year, String end_year) {
		String result = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("begin_year", begin_year));
		params.add(new BasicNameValuePair("end_year", end_year));
		String timeZoneID = TimeUtil.getTimeZoneGMT();
		params.add(new BasicNameValuePair("zone", timeZoneID));
		HttpPost httpPost = new HttpPost(Constant.urlGetYear());
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpResponse httpResponse = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			httpResponse = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
				
				JSONObject syncdataJson = new JSONObject(result);
				String code = syncdataJson.getString("code");
				if(code.equals("200")){
					List<JSonActivityWeekly> list_activityYearly = new ArrayList<JSonActivityWeekly>();
					JSONArray dataJsonArray = syncdataJson.getJSONArray("data");
					if(dataJsonArray.length() >0 ){
						JSONObject activityYear = dataJsonArray.getJSONObject(0);
						JSONArray dataarray = activityYear.getJSONArray("data");
						Gson gson = new GsonBuilder().create();
						list_activityYearly = gson.fromJson(dataarray.toString(), new TypeToken<List<JSonActivityWeekly>>(){}.getType());
					}
					
					Message msgtmp = Message.obtain();
					msgtmp.obj = list_activityYearly;
					msgtmp.what = MSG_GETYEARLY_SUCCEED;
					getHandlerYear().sendMessage(msgtmp);

				} else if (code.equals("500")){
					getHandlerYear().sendEmptyMessageDelayed(MSG_GETYEARLY_ERROR, 500L);
				}
				
			} else {
				getHandlerYear().sendEmptyMessageDelayed(MSG_GETYEARLY_ERROR, 500L);
			}
		} catch (Exception e) {
			e.printStackTrace();
			getHandlerYear().sendEmptyMessageDelayed(MSG_NETWORK_ERROR, 500L);
		}
		return result;
	}

	/**
	 * Rebuilds the bar chart for the period type. Old child views are removed, the x labels come
	 * from that type's string array, and the dataset starts as one untitled series with no values,
	 * so no bars are drawn until updateBarGraphicView. Every type gets a STACKED bar chart.
	 */
	public void initHistoryChartView(HistoryRecordType mChartType) {
		mBarChartViewUtils = new BarChartViewUtils(mContext, mChartType);
		mLinearLayoutChartView.removeAllViews();
		
		// One series with an empty title, matching the single values entry added below.
		String[] titles = new String[1];
		titles[0] = "";
		ArrayList<double[]> values = new ArrayList<double[]>();
		String[] labels = null;
		switch (mChartType) {
		case day:
			labels = this.getResources().getStringArray(R.array.array_chart_days);
			break;
		case week:
			labels = this.getResources().getStringArray(R.array.array_chart_weeks);
			break;
		case month:
			labels = this.getResources().getStringArray(R.array.array_chart_months);
			break;
		case year:
			labels = this.getResources().getStringArray(R.array.array_chart_years);
			break;
		default:
			break;
		}

		double[] sample_date = new double[] {};
		values.add(sample_date);
		mRender = mBarChartViewUtils.buildBarRenderer(labels);

		mActivityDataset = mBarChartViewUtils.buildBarDataset(titles, values);
		
		switch (mChartType) {
		case week:
			mBarChartView = ChartFactory.getBarChartView(mContext, mActivityDataset, mRender, BarChart.Type.STACKED);
			break;
		case month:
			mBarChartView = ChartFactory.getBarChartView(mContext, mActivityDataset, mRender, BarChart.Type.STACKED);
			break;
		case year:
			mBarChartView = ChartFactory.getBarChartView(mContext, mActivityDataset, mRender, BarChart.Type.STACKED);
			break;
		default:
			mBarChartView = ChartFactory.getBarChartView(mContext, mActivityDataset, mRender, BarChart.Type.STACKED);
			break;
		}

		mBarChartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GraphicalView chartView = (GraphicalView) v;
				// Returns null when the tap does not land on a bar, so taps on empty space show no
				// popup.
				SeriesSelection currentPoint = chartView.getCurrentSeriesAndPoint();
				if (currentPoint != null) {
					// X values of a series made by CategorySeries.toXYSeries start at 1, so the
					// first bar gives index 1, which setCharInfoView maps to list element 0.
					int index = (int) currentPoint.getXValue();
					// The popup is placed from this fixed point, not from the tap position. With a
					// 200 by 120 window, x is 100 - 100 = 0 and y is 100 + 90 - 20 = 170, in
					// window coordinates, since gravity is NO_GRAVITY.
					Point point = new Point(100, 100);
					
					setCharInfoView(index);
					
					mChartInfoWindow.showAtLocation(mBarChartView, Gravity.NO_GRAVITY, (int)point.getX() - mChartInfoWindow.getWidth()/2, (int)point.getY() + (int)(mChartInfoWindow.getHeight() * 3 / 4d)-20);
				}
			}
		});

        mLinearLayoutChartView.addView(mBarChartView);
	}

	/**
	 * Switches to line mode: a new renderer replaces mRender, and the line view built by
	 * LineChartViewUtils becomes the only child. updateHistoryLineChart depends on the
	 * mLineChartUtils set here.
	 */
	public void initHistoryLineChart() {
		mRender = new XYMultipleSeriesRenderer();
		mLineChartUtils = new LineChartViewUtils(mContext);
		mLinearLayoutChartView.removeAllViews();
        mLinearLayoutChartView.addView(mLineChartUtils.initActivityLineGraphview(mRender));
	}

	@Override
	public void onClick(View v) {

	}
	
	abstract List<Activities> getActivities();
	/**
	 * Looks up the record behind a tapped bar. The index is the 1-based bar x value, so bar 3
	 * shows element 2. A null list leaves the popup content unchanged, and an index past the end
	 * of the list throws.
	 */
	protected void setCharInfoView(int index) {
		List<Activities> mList = getActivities();
		if(mList != null) {
			mChartInfoWindow.setOverViewDate(mList.get(index-1));
		}
	}

	/**
	 * Only the alpha changes: VISIBLE gives full opacity, and any other value, INVISIBLE or GONE,
	 * dims the image to 0.3 while it stays shown and keeps its click listener.
	 */
	protected void setRightButtonVisible(int visible) {
		if (visible == View.VISIBLE) {
			mImageViewRight.setAlpha(1f);
		} else {
			mImageViewRight.setAlpha(0.3f);
		}
	}
	
	/**
	 * Processed each item and update the UI.
	 * When the page view changed, need to update the cool data information.
	 * @param mList
	 */
	public void updateActivityInfoView(List<Activities> mList) {
		// Totals for the period: steps and distance are int sums over every item, so a null list
		// shows zeros.
		int step = 0;
		double calories = 0;
		int distance = 0;
		if(mList != null) {
			for(int i = 0; i < mList.size(); i++) {
				Activities activities = mList.get(i);
				step += activities.getSteps();
				calories += activities.getCalories();
				distance += activities.getDistance();
			}
		}
		// The calorie value shown is computed by Utils.getCalorie from the current person's weight
		// and the summed distance.
		Persons mPerson = DatabaseHelper.getInstance().getPersonFromDataBase();
		mActivityInfoView.updateActivityInfo(step, Utils.getCalorie(mPerson.getWeight(), distance), distance);
		mActivityInfoView.invalidate();
	}
	
	/**
	 * Replaces the bar data with one series built from stepData in order. toXYSeries gives the
	 * values x positions 1 to n, so stepData[0] is bar 1. initHistoryChartView must run first,
	 * since it creates mActivityDataset and mBarChartView.
	 */
	public void updateBarGraphicView(int[] stepData) {
		mActivityDataset.clear();
		CategorySeries series = new CategorySeries("");
		for (int value : stepData) {
			series.add(value);
		}
		mActivityDataset.addSeries(series.toXYSeries());
		mBarChartView.invalidate();
	}
	
	/**
	 * Swaps in a newly built line view for the new data instead of redrawing the old one.
	 * initHistoryLineChart must have run first.
	 */
	public void updateHistoryLineChart(int[] activityDatas) {
		mLinearLayoutChartView.removeAllViews();
        mLinearLayoutChartView.addView(mLineChartUtils.updateLineGraphicView(activityDatas));
	}

}
