/*
 * Coordinates a Bluetooth pedometer. A singleton wraps PedometerApi, drives a timed chain of
 * device commands through one Handler, and uploads collected step history to a server.
 * initPedometerInfo starts the chain, which waits for the device to initialize, then reads
 * versions, clock and time, corrects the time when it drifts, pulls overview data, writes the user
 * profile and finally requests history. The on… methods, when called with device replies, each
 * schedule the next message. A shared SyncDataListener ends each sync, cancels the 90-second
 * time-out, counts a day range down and starts the HTTP upload on a worker thread, while two
 * DataManager observers post local activity and sleep records to the server one day at a time.
 */
package com.elrirel.tracker.pedometer.pedometerapi;

import static com.elrirel.tracker.pedometer.common.LogUtils.LOGD;
import static com.elrirel.tracker.pedometer.common.LogUtils.makeLogTag;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elrirel.android.Data.DataManager;
import com.elrirel.portal.data.cache.DataMethod;
import com.elrirel.portal.data.cache.Exception.CloudDataException;
import com.elrirel.portal.data.cache.data.DataObserver;
import com.elrirel.tracker.pedometer.ble.SyncDataListener;
import com.elrirel.tracker.pedometer.ble.UnsupportedBleException;
import com.elrirel.tracker.pedometer.common.Constant;
import com.elrirel.tracker.pedometer.common.NetStatus;
import com.elrirel.tracker.pedometer.common.PedometerApplication;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.common.Utils;
import com.elrirel.tracker.pedometer.database.Activities;
import com.elrirel.tracker.pedometer.database.BandBean;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.database.SleepQualities;
import com.elrirel.tracker.pedometer.main.SlidingMenuFragment;
import com.elrirel.tracker.pedometer.main.SyncActionListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PedometerManager {
    private static final String TAG = makeLogTag(PedometerManager.class);
    /**
     * Sole instance, created by initManager; getPedometerManager returns null until then.
     */
    private static PedometerManager sPedometerManager;
    private Context mContext;
    private PedometerApi mPedometerApi;
    /**
     * Reset to false by the constructor and set true by the first initPedometerInfo call.
     */
    private boolean hasInitPedometer = false;

    private SyncActionListener mSyncActionListener;
    /**
     * Written only by setActivityActive, which uses the transition to start or stop the 2.5-second
     * auto-sync loop.
     */
    private boolean isActivityActive = false;
    private DataManager mDataManager;

    /**
     * Holds devices found by the current scan; startScan empties it before each new scan.
     */
    private BluetoothDeviceManager mBluetoothDeviceManager = new BluetoothDeviceManager();

    /**
     * 表示计步器断开的原因。
     */
    public interface DISCONNECT_REASON {
        // 初始化时会被赋值为0
        int Disconnect_Initial = 0;
        int Disconnect_FALSE = 1;
        // 由用户手动断开
        int Disconnect_Manual = 2;
        // 设备的信号很差，无法保持连接
        int Disconnect_Bad_Signal = 3;
        int Disconnect_unknow = 4;
    }

    /**
     * Only Disconnect_Manual changes behavior here: it blocks setAutoConnect and the automatic
     * scan in setActivityActive until connect resets the value to Disconnect_Initial.
     */
    private int bDisconnectReason = DISCONNECT_REASON.Disconnect_Initial;

    public static final long DELAY_MILLIS = 500;
    public static final long DELAY_7DAYS_HISTORY_MILLIS = 15000;
    /**
     * Message codes for mHandler; each value is distinct, so the switch and removeMessages can
     * tell them apart.
     */
    public static final int SET_TIME = 0xFFFF;
    public static final int GET_TIME = 0xFFFE;
    public static final int SET_REALTIME_MODE = 0xFFFD;
    public static final int SET_PERSON = 0xFFFC;
    public static final int SET_GOAL = 0xFFFB;
    public static final int GET_OVERVIEW_DATA = 0xFFFA;
    public static final int GET_ALARM = 0x10000;
    public static final int GET_DEVICE_INFO = 0x10001;
    public static final int AUTO_SYNC_OVERVIEW_DATA = 0xFFF9;
    /**
     * Delay before the first auto-sync message when setActivityActive finds the device already
     * connected.
     */
    public static final long AUTO_SYNC_GAP_MILLIS = 1500;
    public static final int SYNC_DATA = 0x10005;
    public static boolean isBleSupport = false;

    /**
     * Seconds of clock drift tolerated by onGetTime: a gap of 57 still counts as in sync, while 58
     * or more triggers SET_TIME.
     */
    private static final int TIME_SYNC_GAP_MAX = 58;
    // temporary use for sync history
    private int mCurrentSyncDayBeforeToday = -1;
    /**
     * Day range requested when no last update time has been stored yet (stored value 0).
     */
    private final int MAX_CURRENT_SYNC_DAY_BEFORE_TODAY = 29;
    /**
     * Sync time-out: a SEND_FAIL_MESSAGE scheduled this far ahead fires unless a successful sync
     * removes it first.
     */
    private static final long MESSAGE_FAILE_LIMIT = 90000;
    private static final int SEND_FAIL_MESSAGE = 0xFE6C;
    private static final int SEND_SUCCESS_MESSAGE = 0xFE6D;
    private SyncDataListener mSyncDataListener;

    /**
     * Drives the pedometer command sequence.
     */
    private Handler mHandler = new Handler() {
        // Every message is dropped while the command channel is abnormal. Because the periodic
        // cases reschedule themselves only inside this method, the auto-sync loop also stops until
        // something sends AUTO_SYNC_OVERVIEW_DATA again.
        public void handleMessage(Message msg) {
            // only while the command channel is normal.
            if (!mPedometerApi.isBleCommandChannelNormal()) {
                return;
            }
            switch (msg.what) {
            case SET_GOAL:
                break;
            // onGetTime then compares the reported device time with the phone and chooses the next
            // step.
            case GET_TIME:
                mPedometerApi.readTime();
                break;
            case SET_TIME:
                mPedometerApi.initTime();
                break;
            // Reached from onGetDeviceVersions. The clock read is followed half a second later by
            // the time read, so the two commands go out separately.
            case GET_ALARM:
                // get alarm of dt.
                readPedometerClock();
                // 延时获取时间
                mHandler.sendEmptyMessageDelayed(GET_TIME, DELAY_MILLIS);
                break;
            case SET_PERSON:
                setPersons(DatabaseHelper.getInstance().getPersonFromDataBase());
                break;
            // Polls every 500 ms until the API reports the device initialized, then moves straight
            // to reading device versions; only the 90-second time-out clearing the queue ends the
            // polling otherwise.
            case SET_REALTIME_MODE:
                if (isPedometerInitialized()) {
                    mHandler.sendEmptyMessageDelayed(GET_DEVICE_INFO, 0);
                } else {
                    mHandler.sendEmptyMessageDelayed(SET_REALTIME_MODE, DELAY_MILLIS);
                }
                break;
            case GET_DEVICE_INFO:
                readDeviceVersions();
                break;
            // Requests the activity and sleep summary and queues the profile write 500 ms later;
            // the profile step leads through onSetPersonProfile to SYNC_DATA.
            case GET_OVERVIEW_DATA:
                mPedometerApi.getDetailActivityAndSleepInfo();
                mHandler.sendEmptyMessageDelayed(SET_PERSON, DELAY_MILLIS);
                break;
            // Reschedules itself every 2.5 seconds. setActivityActive(false) removes it, and the
            // time-out path clears and then restarts it.
            case AUTO_SYNC_OVERVIEW_DATA:
                mPedometerApi.getDetailActivityAndSleepInfo();
                mHandler.sendEmptyMessageDelayed(AUTO_SYNC_OVERVIEW_DATA, 2500);
                break;
            // Time-out path. removeCallbacksAndMessages(null) drops every pending message and
            // runnable on this handler, including any queued UI refresh from an upload, then
            // reports failure to the listener and restarts overview polling.
            case SEND_FAIL_MESSAGE:
                mHandler.removeCallbacksAndMessages(null);
                setSyncDataFinish(false);
                mHandler.sendEmptyMessageDelayed(AUTO_SYNC_OVERVIEW_DATA, 2500);
                break;
            case SYNC_DATA:
                // If the last successful upload happened today, the seven-day history read is
                // skipped and the sync is reported finished; a stored 0 is not today, so a first
                // run reads history.
                long stamp = SharedPreferencesManager.getInstance(mContext).getLastUpdateTime();
                if (DateUtils.isToday(stamp)) {
                    // don't need sync 7 days. today is fine!
                    setSyncDataFinish(true);
                } else {
                    mPedometerApi.getHistoryDetailActivityAndSleepInfo(7);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Forwards to the internal listener, so an outside call runs the same finish logic as a
     * device-reported sync end.
     */
    public void setSyncDataFinish(boolean successful) {
        if (mSyncDataListener != null) {
            mSyncDataListener.syncDataFinish(successful);
        }
    }

    /**
     * return the calendar time by dayBeforeToday difference
     */
    private long getCollectTimeByDayBeforeToday(int dayBeforeToday) {
        Calendar calendar = (Calendar) Calendar.getInstance().clone();
        calendar.add(Calendar.DATE, -dayBeforeToday);
        LOGD(TAG, (new Date(calendar.getTimeInMillis())).toString());
        return calendar.getTimeInMillis();
    }

    public static PedometerManager getPedometerManager() {
        return sPedometerManager;
    }

    /**
     * Creates the singleton only on the first call; later calls keep the first instance and the
     * context it was built with.
     */
    public static void initManager(Context context) {
        if (sPedometerManager == null) {
            sPedometerManager = new PedometerManager(context);
        }
    }

    public void setPersons(Persons person) {
        mPedometerApi.initPerson(person);
    }

    /**
     * Builds the shared sync listener before the API exists and registers it only after init
     * succeeds. If init throws UnsupportedBleException, mContext and mDataManager stay null and
     * isBleSupport is false, so startScan does nothing.
     */
    private PedometerManager(Context context) {
        setInitPedometer(false);

        // Runs at the end of each device sync with its success flag. The today pass starts a
        // ranged fetch through syncDataAfterLastUpdateTime and uploads on success. A ranged pass
        // counts down after each success: for example, 3 becomes 2 and triggers another fetch,
        // while reaching 1 ends the chain.
        mSyncDataListener = new SyncDataListener() {
            @Override
            public void syncDataFinish(boolean syncDataFinish) {
                if (syncDataFinish) {
                    // the sync succeeded, so its time-out must not fire
                    mHandler.removeMessages(SEND_FAIL_MESSAGE);
                }
                // -1 holds only before the first ranged request; getDetailActivityOrSleepQuality
                // overwrites it with the range size, so later finishes take the else branch.
                if (mCurrentSyncDayBeforeToday == -1) { // today
                    LOGD(TAG, "sync today!!!");
                    // sync data.
                    syncDataAfterLastUpdateTime();
                    if (syncDataFinish) {
                        // upload
                        syncLocalActivitiesDataToServer(syncDataFinish);
                    }
                    if (mSyncActionListener != null) {
                        mSyncActionListener.onSyncFinish();
                    }
                } else {
                    if (mSyncActionListener != null) {
                        // notify motion progress dialog -> stop progress bar
                        LOGD(TAG, "notify to stop progress bar running");
                        mSyncActionListener.onSyncFinish();
                    }

                    if (!syncDataFinish) { // fail
                        LOGD(TAG, "fail sync " + mCurrentSyncDayBeforeToday);
                        // Even a failed sync uploads whatever history list the API currently
                        // holds.
                        syncLocalActivitiesDataToServer(syncDataFinish);
                    } else {
                        LOGD(TAG, "success sync " + mCurrentSyncDayBeforeToday);
                        syncLocalActivitiesDataToServer(syncDataFinish);
                        // The counter is decremented before the next fetch, because the listener
                        // reads it again when that fetch finishes.
                        if (mCurrentSyncDayBeforeToday > 1) {
                            mCurrentSyncDayBeforeToday--;
                            getDetailActivityOrSleepQuality(mCurrentSyncDayBeforeToday);
                        } else if (mCurrentSyncDayBeforeToday == 1) {
                            LOGD(TAG, "sync listener is null? " + (null != mSyncDataListener));
                        }
                    }
                }
            }
        };

        // The API object is created outside the try, so delegating methods still have an object to
        // call when BLE is unsupported.
        mPedometerApi = new PedometerApi(context);
        try {
            mPedometerApi.init();
            mPedometerApi.setSyncDataStateListener(mSyncDataListener);

            mContext = context;
            mDataManager = new DataManager(mContext);

            // Each observer reacts to DataManager replies for its record type;
            // ActivityDataObserver hands over to the sleep upload once activities reach yesterday.
            mDataManager.registerObserver(new ActivityDataObserver(), Activities.class);
            mDataManager.registerObserver(new SleepQualitiesObserver(), SleepQualities.class);
            isBleSupport = true;
        } catch (UnsupportedBleException e) {
            isBleSupport = false;
            e.printStackTrace();
        }
    }

    public boolean isPedometerInitialized() {
        return mPedometerApi.isPedometerInitialized();
    }

    /**
     * on set time callback.
     */
    public void onSetTime() {
        // After the device time is set, the sequence resumes at the overview step, the same step
        // onGetTime picks when the clock was already close.
        mHandler.sendEmptyMessageDelayed(
                GET_OVERVIEW_DATA,
                DELAY_MILLIS);
    }

    public void onSetAlarmClock() {

    }

    public void onSetPersonProfile(int status) {
        // Continues to SYNC_DATA 500 ms later whatever the status value is.
        mHandler.sendEmptyMessageDelayed(SYNC_DATA, DELAY_MILLIS);
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss"; any other shape makes parse throw IllegalArgumentException,
     * and the chain stops here. The sign of the difference is dropped, so a device 40 seconds fast
     * or 40 seconds slow both give gap 40 and go straight to overview data, while 60 seconds sends
     * SET_TIME.
     */
    public void onGetTime(String value) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime date = LocalDateTime.parse(value, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
        // if the gap < 58, read d/t/c
        int secondsBetween = Seconds.secondsBetween(now, date).getSeconds();
        int gap = Math.abs(secondsBetween);
        if (gap < TIME_SYNC_GAP_MAX) {
            // timer sync.
            mHandler.sendEmptyMessageDelayed(
                    GET_OVERVIEW_DATA,
                    0);
        } else {
            // time sync.
            mHandler.sendEmptyMessageDelayed(
                    SET_TIME,
                    0);
        }
    }

    /**
     * Each entry must be "time,steps,distance,calorie", with time written as year-month-day, a
     * space and an hour; fewer fields or non-numeric parts throw and end the upload. Returns the
     * response body on HTTP 200, an empty string on HTTP 500, and null when no response arrived or
     * for any other status.
     */
    public String httpPostSyncLocalActivities(List<String> list) {

        JSONArray jArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            String line = list.get(i);
            String[] data = line.split(",");
            int steps = Integer.valueOf(data[1]);
            int distance = Integer.valueOf(data[2]);
            int calorie = Integer.valueOf(data[3]);

            // The person is read again for every entry. Its weight turns distance into calories,
            // which replace the device's own calorie field; that field is parsed but not sent.
            Persons person = DatabaseHelper.getInstance()
                    .getPersonFromDataBase();
            double calorieValue = Utils.getCalorie(person.getWeight(), distance);

            String timeStr = data[0];
            String[] times = timeStr.split(" ");
            String alldate = times[0];
            String hour = times[1];
            String[] dates = alldate.split("-");

            int year = Integer.valueOf(dates[0]);
            int month = Integer.valueOf(dates[1]);
            int day = Integer.valueOf(dates[2]);
            int hour2 = Integer.valueOf(hour);
            int minute = 0;

            // Calendar months are zero-based, so a month field of 3 becomes 2.
            month = month - 1;
            Calendar calendar = (Calendar) Calendar.getInstance().clone();
            // Clearing the time fields and then setting the hour with minute 0 gives the start of
            // that hour in the default time zone; for example, hour 7 gives 07:00:00.000.
            calendar.clear(Calendar.HOUR_OF_DAY);
            calendar.clear(Calendar.MINUTE);
            calendar.clear(Calendar.SECOND);
            calendar.clear(Calendar.MILLISECOND);
            calendar.set(year, month, day, hour2, minute);

            long timeStamp = calendar.getTimeInMillis();
            // Milliseconds become epoch seconds, the unit sent as "time".
            timeStamp = timeStamp / 1000;

            // Builds {time, data:{steps, distance, calorie}}; a JSONException drops only that
            // entry.
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("time", timeStamp);
                JSONObject jObjData = new JSONObject();
                jObjData.put("steps", steps);
                jObjData.put("distance", distance);
                jObjData.put("calorie", calorieValue);
                jObj.put("data", jObjData);

                jArray.put(jObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Gson gsonObject = new Gson();
        gsonObject.toJson(jArray);
        String strClass = jArray.toString();
        System.out.println(strClass);

        // httppost
        String mtoken = DatabaseHelper.getInstance().getPersonFromDataBase()
                .getServerId();

        // The person's server id goes in as the token form field and the JSON array as the data
        // field, URL-encoded as UTF-8.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("token", mtoken));
        nameValuePairs.add(new BasicNameValuePair("data", strClass));

        HttpPost httpPost = new HttpPost(Constant.urlAdd());
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Runs synchronously, so this method must stay off the main thread, where Android rejects
        // network calls; syncLocalActivitiesDataToServer calls it on a new thread.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpResponse response = null;
        try {
            response = client.execute(httpPost);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String retSrc = null;
        if (response == null) {
            LOGD(TAG, "httpPostSyncLocalActivities() --- upload failed ");
            return retSrc;
        }

        // A 500 status returns an empty string, which sets it apart from the null returned for a
        // failed request.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            retSrc = "";
        }

        try {
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                retSrc = EntityUtils.toString(response.getEntity());
                JSONObject jObj = new JSONObject(retSrc);

                // The body carries its own code. "200" stores the totals and the update time,
                // "500" is only logged, and any other code changes nothing.
                if (jObj.getString("code").equals("200")) {
                    JSONObject jObj2 = jObj.getJSONObject("data");

                    Gson gson = new GsonBuilder().create();
                    JSonDataAdd dataAdd = gson.fromJson(jObj2.toString(),
                            JSonDataAdd.class);

                    // put in data
                    Persons person = DatabaseHelper.getInstance().getPersonFromDataBase();
                    person.setstatisticsSteps(dataAdd.getStatistics().steps);
                    person.setStatisticsDistance(dataAdd.getStatistics().distance);
                    person.setStatisticsCalorie(dataAdd.getStatistics().calorie);
                    person.save();

                    DateTime now = new DateTime();
                    long nowTime = now.getMillis();
                    // Recording now as the last update time makes SYNC_DATA skip the seven-day
                    // history read for the rest of the day.
                    SharedPreferencesManager.getInstance(mContext).setLastUpdatetime(nowTime);
                    // The menu is refreshed on the UI thread; this runs on the upload thread.
                    final JSonDataAdd.Statistics totals = dataAdd.getStatistics();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SlidingMenuFragment.getInstance().refreshStatisticsUI(totals.steps, totals.calorie, totals.distance);
                        }
                    });

                    String msg = jObj.getString("msg");
                    LOGD(TAG, "httpPostSyncLocalActivities() --- upload success(200) " + msg);
                }else if (jObj.getString("code").equals("500")) {
                    String msg = jObj.getString("msg");
                    LOGD(TAG, "httpPostSyncLocalActivities() --- upload success(500) " + msg);
                }

            } else {
                LOGD(TAG, "httpPostSyncLocalActivities() --- upload failed ");
                // TODO should sync later.
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGD(TAG, "httpPostSyncLocalActivities() --- upload failed Exception");
            // TODO should sync later.
        }

        return retSrc;
    }

    /**
     * Gson fills statistics by field name from the "statistics" object of the response data. A
     * missing object leaves it null, and the field reads in httpPostSyncLocalActivities then throw
     * into its catch block.
     */
    class JSonDataAdd {

        public Statistics statistics;

        public class Statistics {
            /**
             * steps : 0 distance : 0 calorie : 0
             */
            public int steps;
            public int distance;
            public double calorie;
        }

        public Statistics getStatistics() {
            return statistics;
        }
    }

    /**
     * sync data after last update time.
     */
    private void syncDataAfterLastUpdateTime() {

        // A stored 0 means nothing was ever uploaded, so the full 29-day range is requested;
        // otherwise the day count that Utils.dateInterval returns between now and the last update
        // becomes the counter.
        long lastUpdateTime = SharedPreferencesManager.getInstance(mContext)
                .getLastUpdateTime();
        if (lastUpdateTime == 0) {
            getDetailActivityOrSleepQuality(MAX_CURRENT_SYNC_DAY_BEFORE_TODAY);
            return;
        }

        Calendar now = Calendar.getInstance();
        long nowTime = now.getTimeInMillis();

        int days = Utils.dateInterval(nowTime, lastUpdateTime);
        getDetailActivityOrSleepQuality(days);
    }

    /**
     * Posts the API's history list on a new thread for each call; nothing is sent when the list is
     * null or the network is down.
     */
    private void syncLocalActivitiesDataToServer(boolean syncSuccessed) {

        boolean isNoCloudDataManager = true;
        if (isNoCloudDataManager) {

            final List<String> list = mPedometerApi.getHistoryListData();

            if (list == null) {
                return;
            }

            if (!NetStatus.isNetConnected(mContext)) {
                return;
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        httpPostSyncLocalActivities(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        } else {

            // 1.activities upload to server.
            mDataManager
                    .getSubData(
                            Persons.class,
                            DatabaseHelper.getInstance()
                                    .getPersonFromDataBase().getServerId(),
                            Activities.class).heads(getHeader()).execute();
        }
    }

    /**
     * Asks the server for its newest sleep record with getHeader's one-item query; the reply
     * reaches SleepQualitiesObserver.onGet, which starts the per-day upload.
     */
    private void syncLocalSleepQualitiesDataToServer() {
        mDataManager
                .getSubData(
                        Persons.class,
                        DatabaseHelper.getInstance().getPersonFromDataBase()
                                .getServerId(), SleepQualities.class)
                .heads(getHeader()).execute();
    }

    public void close() {
        mPedometerApi.close();
    }

    /**
     * Resets the disconnect reason first, so connecting after a manual disconnect re-enables
     * auto-connect; a null device returns false without touching the API.
     */
    public boolean connect(BluetoothDevice device) {
        boolean bRst = false;
        if (device != null) {
            setDisconnectReason(DISCONNECT_REASON.Disconnect_Initial);
            bRst = mPedometerApi.connect(device);
        }

        return bRst;
    }

    public void disconnect() {
        mPedometerApi.disconnect();
    }

    public BluetoothDeviceManager getBluetoothDeviceManager() {
        return mBluetoothDeviceManager;
    }

    // get detail activity info and sleep quality info.
    public void getDetailActivityOrSleepQuality(int dayBeforeToday) {
        // The counter is stored before the request because the sync listener reads it when this
        // request finishes to decide whether to continue.
        mCurrentSyncDayBeforeToday = dayBeforeToday;
        mPedometerApi.getDetailActivityAndSleepInfo();
    }

    public int getDisconnectReason() {
        return bDisconnectReason;
    }

    public void setDisconnectReason(int nReason) {
        bDisconnectReason = nReason;
    }

    // helper method.
    public List<NameValuePair> getHeader() {
        // Query parameters for the newest single record: ordered by collectTime descending, start
        // 0, size 1. The observers read that record as data.get(0).
        List<NameValuePair> headers = new ArrayList<>();

        headers.add(new BasicNameValuePair("order", "collectTime desc"));
        headers.add(new BasicNameValuePair("start", "0"));
        headers.add(new BasicNameValuePair("size", "1"));
        return headers;
    }

    public void initBleApi() {
        // create bleapis
        mPedometerApi.initBleApis();

    }

    // Starts scanning for the pedometer unless the user disconnected it manually.
    public void setAutoConnect() {
        if (DISCONNECT_REASON.Disconnect_Manual == getDisconnectReason()) {
            return;
        }

        // Scans are time-limited normally; after the app returns from the background the scan runs
        // without limit.
        int scanPeriodLimit = PedometerApi.SCAN_PERIOD_PEDOMETER_BROADCAST_LIMITED;
        if (PedometerApplication.wasInBackground) {
            scanPeriodLimit = PedometerApi.SCAN_PERIOD_INFINITE;
        }

        startScan(scanPeriodLimit);

    }

    /**
     * When the screen becomes active with a device connected, the auto-sync loop starts after 1.5
     * seconds. Without a connection, an unlimited scan starts only if a pedometer is bound,
     * Bluetooth is on, no scan is running and the user did not disconnect manually. When the
     * screen becomes inactive, pending auto-sync messages are removed.
     */
    public void setActivityActive(boolean isActivityActive) {
        this.isActivityActive = isActivityActive;
        if (this.isActivityActive) {
            if (isConnected()) {
                mHandler.sendEmptyMessageDelayed(
                        AUTO_SYNC_OVERVIEW_DATA,
                        AUTO_SYNC_GAP_MILLIS);
            } else {
                boolean isBinded = Constant.isPedometerBinded();
                if (!isScanning() && isBinded && isBluetoothOn() && getDisconnectReason() != DISCONNECT_REASON.Disconnect_Manual) {
                    startScan(PedometerApi.SCAN_PERIOD_INFINITE);
                }
            }
        } else {
            mHandler.removeMessages(AUTO_SYNC_OVERVIEW_DATA);
        }
    }

    /**
     * Tells the listener that sync started, then queues the chain at SET_REALTIME_MODE and a
     * 90-second failure time-out. Both branches queue the same messages; the first also records
     * that initialization ran. Each call adds its own time-out message.
     */
    public void initPedometerInfo() {
        if (mSyncActionListener != null) {
            mSyncActionListener.onSyncStart();
        }
        synchronized (this) {
            if (!hasInitPedometer()) {
                mHandler.sendEmptyMessageDelayed(
                        SET_REALTIME_MODE,
                        DELAY_MILLIS);
                setInitPedometer(true);

                // set sync time out
                mHandler.sendEmptyMessageDelayed(
                        SEND_FAIL_MESSAGE,
                        MESSAGE_FAILE_LIMIT);
            } else {

                mHandler.sendEmptyMessageDelayed(
                        SET_REALTIME_MODE,
                        DELAY_MILLIS);

                mHandler.sendEmptyMessageDelayed(
                        SEND_FAIL_MESSAGE,
                        MESSAGE_FAILE_LIMIT);
            }
            // auto update timer.
            startAutoSyncOverviewData();
        }

    }

    /**
     * Creates a Handler on the caller's Looper, so it must be called from a thread that has one.
     * After 8 seconds it removes any queued auto-sync messages and schedules one for 1 second
     * later, so repeated calls leave a single loop running.
     */
    private void startAutoSyncOverviewData() {
        Handler handler = new Handler();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeMessages(AUTO_SYNC_OVERVIEW_DATA);
                        mHandler.sendEmptyMessageDelayed(
                                AUTO_SYNC_OVERVIEW_DATA,
                                1000);
                    }
                },
                8 * 1000);
    }


    /**
     * These three checks return false when the API object is missing instead of calling through.
     */
    public boolean isBluetoothOn() {
        return mPedometerApi == null ? false : mPedometerApi
                .isBluetoothOn();
    }

    public boolean isConnected() {
        return mPedometerApi == null ? false : mPedometerApi
                .isConnected();
    }

    public boolean isScanning() {
        return mPedometerApi == null ? false : mPedometerApi
                .isScanning();
    }

    public void setGoalToPedometer(int goal) {
        mPedometerApi.setGoal(goal);
    }

    public void setStopReadhistory(boolean bStopReadhistory) {
        mPedometerApi.setStopReadhistoryValue(bStopReadhistory);
    }

    public void setBlockReadhistory(boolean bBlockReadhistory) {
        mPedometerApi.setBlockReadhistoryValue(bBlockReadhistory);
    }

    public void writePhoneMessage(int type) {
        mPedometerApi.writePhoneMessage(type);
    }

    public boolean hasInitPedometer() {
        return hasInitPedometer;
    }

    public void setInitPedometer(boolean hasInitPedometer) {
        this.hasInitPedometer = hasInitPedometer;
    }

    public void setPedometerApiListener(PedometerApi.JointApiSyncListener listener, PedometerApi.JointApiScanListener scanCallback) {
        mPedometerApi.setJointApiSyncListener(listener, scanCallback);
    }

    public void setPersonInfoToPedometer(Persons person) {
        mPedometerApi.setPerson(person);
    }

    public void setSyncFinishListener(SyncActionListener syncActionListener) {
        this.mSyncActionListener = syncActionListener;
    }

    /**
     * Returns early without BLE support or while a scan is running, so a running scan keeps its
     * device list.
     */
    public void startScan(int scanPeriod) {
        // check BLE support.
        if (!isBleSupport) {
            return;
        }
        // check scanning.
        if (mPedometerApi.isScanning()) {
            return;
        }
        //扫描前先清除掉上一次扫描保存在Manager中的蓝牙设备
        mBluetoothDeviceManager.clearScanBluetoothDevice();

        mPedometerApi.startScan(scanPeriod);
    }

    public void stopScan() {
        mPedometerApi.stopScan();
    }

    public void readPedometerClock() {
        mPedometerApi.readClock();
    }

    public void readDeviceVersions() {
        mPedometerApi.readDeviceVersions();
    }

    /**
     * Stores the version string on the band record whose personId matches the person's server id,
     * when such a record exists, then continues the chain at GET_ALARM either way.
     */
    public void onGetDeviceVersions(String deviceVersions) {
        //当从计步器中获取到版本号后，将其保存到本地数据库中。

        String personServerId = DatabaseHelper.getInstance().getPersonFromDataBase()
                .getServerId();
        BandBean oneBand = new Select().from(BandBean.class)
                .where("personId = ? ", personServerId).executeSingle();
        if (null != oneBand) {
            oneBand.setDeviceVersions(deviceVersions);
            oneBand.save();
        }

        mHandler.sendEmptyMessageDelayed(GET_ALARM, 0);
    }

    public void writePedometerClock(List<String> clocks) {
        mPedometerApi.writeClock(clocks);
    }

    // data operation interface
    private class SleepQualitiesObserver
            implements DataObserver<SleepQualities> {
        /**
         * Last record of the most recently posted day; onPost continues from its collect time.
         */
        private SleepQualities mLastPostSleepQualities;

        /**
         * A 404 or empty reply means the server has no sleep data, so the upload starts at the
         * oldest local record; otherwise it starts at the collect time of the server's newest
         * record. One day of local records for that time is posted unless Utils.isYestertoday
         * reports that time.
         */
        @Override
        public void onGet(int status, List<SleepQualities> data) {
            // upload one day sleep quality. 1 by 1. may be unhandly.
            long collectTime;
            // The status check comes first, so on a 404 the data list is never read.
            if (status == HttpStatus.SC_NOT_FOUND || data.size() == 0) {
                // The very first time that user uses.
                collectTime = DatabaseHelper.getInstance()
                        .getOldestSleepQualitiesTimeStamps(
                                DatabaseHelper.getInstance()
                                        .getPersonFromDataBase());
                LOGD(TAG, "404!!!! " + (new Date(collectTime)).toString());
            } else {
                SleepQualities last = data.get(0);
                collectTime = last.getCollectTime();
                LOGD(TAG,
                        "server have sleep data "
                                + (new Date(collectTime)).toString());
            }

            List<SleepQualities> sleepQualitieses = DatabaseHelper
                    .getInstance()
                    .getOneDaySleepQualitiesListByTimeStamps(
                            collectTime,
                            DatabaseHelper.getInstance()
                                    .getPersonFromDataBase());

            if (!Utils.isYestertoday(collectTime)) {
                if (sleepQualitieses != null) {

                    LOGD(TAG,
                            "on sleep get post : "
                                    + (new Date(collectTime)).toString());
                    // 2.post sleep quality data to server
                    mDataManager
                            .post(Persons.class,
                                    DatabaseHelper.getInstance()
                                            .getPersonFromDataBase()
                                            .getServerId())
                            .post(SleepQualities.class, null)
                            .value(sleepQualitieses)
                            .relation(DataMethod.Relation.ONE_TO_MANY).execute();

                    mLastPostSleepQualities = sleepQualitieses
                            .get(sleepQualitieses.size() - 1);
                }
            }

        }

        @Override
        public void onPost(int status, SleepQualities data) {
            // Each post reply triggers the next post: one day of records from the last posted
            // collect time is loaded and posted. The chain stops once Utils.isYestertoday holds
            // for that time or the load returns null.
            if (!Utils.isYestertoday(mLastPostSleepQualities.getCollectTime())) {
                // upload one day sleep quality. 1 by 1.
                List<SleepQualities> sleepQualitieses = DatabaseHelper
                        .getInstance()
                        .getOneDaySleepQualitiesListByTimeStamps(
                                mLastPostSleepQualities.getCollectTime(),
                                DatabaseHelper.getInstance()
                                        .getPersonFromDataBase());
                if (sleepQualitieses != null) {
                    // 2.post sleep quality data to server
                    mDataManager
                            .post(Persons.class,
                                    DatabaseHelper.getInstance()
                                            .getPersonFromDataBase()
                                            .getServerId())
                            .post(SleepQualities.class, null)
                            .value(sleepQualitieses)
                            .relation(DataMethod.Relation.ONE_TO_MANY).execute();
                    mLastPostSleepQualities = sleepQualitieses
                            .get(sleepQualitieses.size() - 1);
                    LOGD(TAG,
                            "on sleep post: "
                                    + (new Date(mLastPostSleepQualities
                                    .getCollectTime())).toString());
                }
            }
        }

        @Override
        public void onDelete(int status) {

        }

        @Override
        public void onPatch(int status) {

        }

        @Override
        public void onException(CloudDataException e) {

        }
    }

    private class ActivityDataObserver implements DataObserver<Activities> {
        /**
         * Last activity record posted; onPost loads the next day from its collect time.
         */
        private Activities mLastPostActivities;

        /**
         * Uses the same start-point rule as the sleep observer. When activities already reach
         * yesterday, or no local day is found, control passes to
         * syncLocalSleepQualitiesDataToServer, so sleep records follow activities.
         */
        @Override
        public void onGet(int status, List<Activities> data) {
            // upload 1 day activity data, then sleep quality data
            long collectTime;
            if (status == HttpStatus.SC_NOT_FOUND || data.size() == 0) {
                // The very first time that user uses.
                collectTime = DatabaseHelper.getInstance()
                        .getOldestActivitiesTimeStamps(
                                DatabaseHelper.getInstance()
                                        .getPersonFromDataBase());
                LOGD(TAG, "404!!!! activity" + (new Date(collectTime)).toString());
            } else {
                Activities last = data.get(0);
                collectTime = last.getCollectTime();
                LOGD(TAG,
                        "server have activity data "
                                + (new Date(collectTime)).toString());
            }

            List<Activities> activitieses = DatabaseHelper.getInstance()
                    .getOneDayActivitiesListByTimeStamps(
                            collectTime,
                            DatabaseHelper.getInstance()
                                    .getPersonFromDataBase());

            if (!Utils.isYestertoday(collectTime)) {
                if (activitieses != null) {
                    LOGD(TAG,
                            "on activity get post : "
                                    + (new Date(collectTime)).toString());
                    // 1.activities upload to server.
                    mDataManager
                            .post(Persons.class,
                                    DatabaseHelper.getInstance()
                                            .getPersonFromDataBase()
                                            .getServerId())
                            .post(Activities.class, null)
                            .value(activitieses)
                            .relation(DataMethod.Relation.ONE_TO_MANY)
                            .execute();
                    mLastPostActivities = activitieses.get(activitieses.size() - 1);
                } else {
                    // post sleepQuality. until Terday.
                    syncLocalSleepQualitiesDataToServer();
                }
            } else {
                // post sleepQuality. until Terday.
                syncLocalSleepQualitiesDataToServer();
            }
        }

        @Override
        public void onPost(int status, Activities data) {
            // Chains day by day like the sleep observer and hands over to the sleep upload once
            // the last posted time is yesterday; a null load ends the chain without starting the
            // sleep upload.
            if (!Utils.isYestertoday(mLastPostActivities.getCollectTime())) {
                // upload one day activities. 1 by 1.
                List<Activities> activitieses = DatabaseHelper
                        .getInstance()
                        .getOneDayActivitiesListByTimeStamps(
                                mLastPostActivities.getCollectTime(),
                                DatabaseHelper.getInstance()
                                        .getPersonFromDataBase());
                if (activitieses != null) {
                    // 1.activities upload to server.
                    mDataManager
                            .post(Persons.class,
                                    DatabaseHelper.getInstance()
                                            .getPersonFromDataBase()
                                            .getServerId())
                            .post(Activities.class, null)
                            .value(activitieses)
                            .relation(DataMethod.Relation.ONE_TO_MANY)
                            .execute();
                    mLastPostActivities = activitieses.get(activitieses.size() - 1);
                    LOGD(TAG,
                            "on activity post: "
                                    + (new Date(mLastPostActivities
                                    .getCollectTime())).toString());
                }
            } else {
                // post sleepQuality. until Terday.
                syncLocalSleepQualitiesDataToServer();
            }
        }

        @Override
        public void onDelete(int status) {

        }

        @Override
        public void onPatch(int status) {

        }

        @Override
        public void onException(CloudDataException e) {

        }
    }


}
