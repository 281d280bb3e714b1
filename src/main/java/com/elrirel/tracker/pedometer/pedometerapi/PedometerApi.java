/*
 * Drives a BLE pedometer. init() picks a Google or Samsung BLE backend and passes it this object
 * as its controller. The public methods turn requests either into 16-byte command frames carrying
 * a checksum or into backend read and write calls. The backend answers through onReceiveData,
 * onWriteData and onLeScanListener, which dispatch by characteristic UUID to the registered
 * listeners. History sync is bounded by a Handler timer that ends either when the history list
 * arrives or when a failure message fires after 50 seconds.
 */
package com.elrirel.tracker.pedometer.pedometerapi;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.elrirel.tracker.pedometer.ble.GoogleBleApis;
import com.elrirel.tracker.pedometer.ble.IBleApis;
import com.elrirel.tracker.pedometer.ble.IBleController;
import com.elrirel.tracker.pedometer.ble.SamsungBleApis;
import com.elrirel.tracker.pedometer.ble.SyncDataListener;
import com.elrirel.tracker.pedometer.ble.UUidConfig;
import com.elrirel.tracker.pedometer.ble.UnsupportedBleException;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.database.Activities;
import com.elrirel.tracker.pedometer.database.Persons;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class PedometerApi implements IBleController {

    /**
     * send message delay for determine sync fail.
     */
    private static final long MESSAGE_FAILE_LIMIT = 50000;
    /**
     * Message codes for mHandler; the failure one is posted with the MESSAGE_FAILE_LIMIT delay of
     * 50000 ms, that is 50 s.
     */
    private static final int SEND_FAIL_MESSAGE = 66132;
    private static final int SEND_SUCCESS_MESSAGE = 66133;
    public static int SCAN_PERIOD_DEFAULT = 0;
    public static int SCAN_PERIOD_INFINITE = 1;
    public static int SCAN_PERIOD_PEDOMETER_BROADCAST_LIMITED = 2;

    private JointApiScanListener mLeScanListener;
    private JointApiSyncListener jointApiSyncListener = null;
    public static final String SET_TIME = "TIME";
    public static final String SET_PERSON = "PERSON";
    private SyncDataListener mSyncDataListener;

    /**
     * The standard Bluetooth Client Characteristic Configuration descriptor UUID, handed out
     * through getClientCharacteristicConnfig().
     */
    public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final String SET_GOAL = "GOAL";
    public final static UUID SERVICE_UUID = UUID
            .fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
    public final static UUID RECEIVE_UUID = UUID
            .fromString("0000FFF7-0000-1000-8000-00805F9B34FB");
    public final static UUID WRITE_UUID = UUID
            .fromString("0000FFF6-0000-1000-8000-00805F9B34FB");
    /**
     * Filled by onReceiveData when a history read completes; null until then.
     */
    List<String> mHistoryListData = null;
    private PedometerDataParser mPedometerDataParser;
    private static final String TAG = LogUtils.makeLogTag(PedometerApi.class);
    private IBleApis bleApis = null;
    private Context mContext;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs PedometerApi, so
     * that thread must have one. Each message clears all pending messages before reporting, so a
     * queued success and the armed failure timer cannot both reach mSyncDataListener.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SEND_FAIL_MESSAGE) {
                mHandler.removeCallbacksAndMessages(null);
                mSyncDataListener.syncDataFinish(false);
            } else if (msg.what == SEND_SUCCESS_MESSAGE) {
                mHandler.removeCallbacksAndMessages(null);
                mSyncDataListener.syncDataFinish(true);
            }
        }
    };

    public PedometerApi(final Context context) {
        super();
        mPedometerDataParser = new PedometerDataParser();
        mContext = context;
    }

    /**
     * Sums all 16 bytes with byte wraparound and stores the low 8 bits in byte 15. Callers pass
     * fresh zeroed arrays, so byte 15 adds nothing: a frame of 0x04 and 3 gets a checksum of 7.
     * Any other length is logged and left without a checksum.
     */
    private void addCRC(byte[] value) {
        if (value.length == 16) {
            byte r = 0x00;
            for (int i = 0; i < 16; i++) {
                r += value[i];
            }
            value[15] = (byte) (r & 0xFF);
        } else {
            System.err.println("length error.");
        }
    }

    /**
     * A platform BLE feature wins. Otherwise the Samsung API is used only on Samsung devices at
     * API level 18 or lower that report support. Each backend receives this object, so its
     * callbacks come back here.
     */
    private void initBleUtils() throws UnsupportedBleException {
        PackageManager pm = mContext.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // check if google BLE API is available
            bleApis = new GoogleBleApis(this);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2
                && Build.MANUFACTURER.contains("samsung")
                && SamsungBleApis.isBleSupported()) {
            // check if Samsung BLE API is available
            bleApis = new SamsungBleApis(this);
        } else {
            throw new UnsupportedBleException();
        }
    }

    /**
     * Every 16-byte command passes through here, so byte 15 always holds the checksum before
     * sending.
     */
    private void writeData(byte[] value) {
        addCRC(value);
        bleApis.writeData(value);
    }

    /*
     * close GATT client completely
     */
    @Override
    public void close() {
        bleApis.close();
    }

    public boolean connect(BluetoothDevice device) {
        return bleApis.connect(device);
    }

    /**
     * Delete activities from n days ago.
     *
     * @param calendar
     */
    public void deleteRecord(Calendar calendar) {
        DateTime time1 = new DateTime(calendar);
        DateTime time2 = new DateTime(Calendar.getInstance());
        // Whole days from the given date to now: a date three days back gives 3, and a future date
        // gives a negative count.
        int days = Days.daysBetween(time1, time2).getDays();
        System.out.println(days);
        byte[] value = new byte[16];
        value[0] = 0x04;
        // Sent as a plain binary count truncated to 8 bits, so 300 days goes out as 44.
        value[1] = (byte) days;
        writeData(value);
    }

    /**
     * disconnect from GATT Server.
     */
    @Override
    public void disconnect() {
        if (bleApis != null)
            bleApis.disconnect();
    }

    /**
     * Check specifying day's activity details. Date of getting activities for n
     * days ago.
     */
    public void getActivity(Calendar calendar) {
        DateTime time1 = new DateTime(calendar);
        DateTime time2 = new DateTime(Calendar.getInstance());
        int days = Days.daysBetween(time1, time2).getDays();
        System.out.println(days);
        byte[] value = new byte[16];
        value[0] = 0x07;
        // The decimal digits are read as hex, so 12 days is sent as 0x12 and 80 days as 0x80.
        // deleteRecord() sends the plain binary count instead.
        value[1] = (byte) Integer.parseInt("" + days, 16);
        // Counts of 100 or more overflow the hex-digit encoding in byte 1: 100 parses to 0x100,
        // and only its low byte, 0, is sent.
        writeData(value);
    }

    @Override
    public UUID getClientCharacteristicConnfig() {
        return CLIENT_CHARACTERISTIC_CONFIG;
    }

    /**
     * Get context
     *
     * @return context
     * @see #setContext(Context)
     */
    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * Does nothing while disconnected; any reading comes back later through onReceiveData rather
     * than as a return value.
     */
    public void getDetailActivityAndSleepInfo() {
        if (isConnected()) {
            readCurrentValue();
        }
    }

    public void getHistoryDetailActivityAndSleepInfo(int dayCounts) {
        long lastUpdateTime = SharedPreferencesManager.getInstance(mContext)
                .getLastUpdateTime();

        // A last update that falls on today counts as already synced, and success is reported at
        // once through mHandler without touching the device.
        if (DateUtils.isToday(lastUpdateTime)) {
            // not need sync
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessage(SEND_SUCCESS_MESSAGE);
        } else {
            // need sync
            readHistoryValue();
            // Clearing before arming leaves a single failure timer, so a repeated call restarts
            // the 50 s window instead of stacking failures. onReceiveData cancels this timer when
            // the history list arrives.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(SEND_FAIL_MESSAGE,
                    MESSAGE_FAILE_LIMIT);
        }
    }

    /**
     * Get the goals people move each day.
     */
    public void getGoal() {
        // Command 0x4B with no parameters; bytes 1 to 14 stay zero, so the checksum byte is also
        // 0x4B.
        byte[] value = new byte[16];
        value[0] = 0x4B;
        writeData(value);
    }

    /**
     * Request the goal rate for the given day.
     */
    public void getGoalRate(Calendar calendar) {
        DateTime time1 = new DateTime(calendar);
        DateTime time2 = new DateTime(Calendar.getInstance());
        int days = Days.daysBetween(time1, time2).getDays();
        System.out.println(days);
        byte[] value = new byte[16];
        value[0] = 0x08;
        // Same digit-as-hex encoding as getActivity().
        value[1] = (byte) Integer.parseInt("" + days, 16);
        writeData(value);
    }

    /**
     * Get user information from the device.
     */
    public void getPerson() {
        byte[] value = new byte[16];
        value[0] = 0x42;
        writeData(value);
    }

    /**
     * Get Receive characteristics UUID
     *
     * @return UUID
     */
    @Override
    public UUID getReceiveCharUUID() {
        return RECEIVE_UUID;
    }

    /**
     * Get service UUID
     *
     * @return UUID
     */
    @Override
    public UUID getServiceUUID() {
        return SERVICE_UUID;
    }

    /**
     * Get the time of the device.
     */
    public void getTime() {
        byte[] value = new byte[16];
        value[0] = 0x41;
        writeData(value);
    }

    /**
     * Get Write characteristics UUID
     *
     * @return write characteristics UUID
     */
    @Override
    public UUID getWriteUUID() {
        return WRITE_UUID;
    }

    /**
     * Requires init() to have succeeded, because bleApis is used here without the null check that
     * isConnected() makes.
     */
    public boolean isPedometerInitialized() {
        return bleApis.isPedometerInitialized();
    }

    /**
     * Initialize sensor
     *
     * @throws UnsupportedBleException when device doesn't provide BLE API
     */
    public void init() throws UnsupportedBleException {
        // Later calls keep the backend built the first time. If initBleUtils() throws, bleApis
        // stays null and the next call tries again.
        if (bleApis == null) {
            initBleUtils();
        }
    }

    /**
     * Has no effect until init() has built a backend, so init() must come first.
     */
    public void initBleApis() {
        if (bleApis != null)
            bleApis.initialize();
    }

    /**
     * Checks that ble is enable.
     *
     * @return bluetooth state
     */
    @Override
    public boolean isBluetoothOn() {
        // Reports false rather than failing when no backend has been built yet.
        return bleApis == null ? false : bleApis.isBluetoothOn();
    }

    /**
     * Checks to see if the Bluetooth Low Energy device is already connected
     *
     * @return connection state
     */
    public boolean isConnected() {
        return bleApis == null ? false : bleApis.isConnected();
    }

    /**
     * Check if the device is scanning or not.
     *
     * @return scanning state
     */
    public boolean isScanning() {
        return bleApis == null ? false : bleApis.isScanning();
    }

    @Override
    public void onReceiveData(byte[] data) {

    }

    /**
     * Reboot the device.
     */
    public void reboot() {
        byte[] value = new byte[16];
        value[0] = 0x2E;
        writeData(value);
    }

    public void restoreFactory() {

    }

    /**
     * Set context to open BLE api
     *
     * @param context reference context
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setGoal(int goal) {
        byte[] value = new byte[16];
        value[0] = 0x0B;
        // Big-endian 24-bit goal in bytes 1 to 3: 10000 is 0x002710 and is sent as 0x00, 0x27,
        // 0x10. Bits above 24 are dropped.
        value[1] = (byte) ((goal >> 16) & 0xff);
        value[2] = (byte) ((goal >> 8) & 0xff);
        value[3] = (byte) (goal & 0xff);
        writeData(value);
    }

    public void setJointApiSyncListener(
            JointApiSyncListener jointApiSyncListener,
            JointApiScanListener jaScanCallback) {
        this.jointApiSyncListener = jointApiSyncListener;
        mLeScanListener = jaScanCallback;
    }

    /**
     * Write User information
     */
    public void setPerson(Persons person) {
        if (person != null) {
            byte[] value = new byte[16];
            value[0] = 0x02;
            // A stored gender of 0 is sent as 1, and any other value as 0.
            boolean gender = person.getGender() == 0 ? true
                    : false;
            value[1] = (byte) (gender ? 1 : 0);
            value[2] = (byte) person.getUserAgeFromBirthday();
            // Height is divided by 10 and weight by 1000 before truncation to a byte: 1750 becomes
            // 175, which is sent as 0xAF.
            float userHeight = person.getHeight() / 10.0f;
            value[3] = (byte) userHeight;
            float userWeight = person.getWeight() / 1000.0f;
            value[4] = (byte) userWeight;
            float userStepLength = person.getStepLength() / 10;
            value[5] = (byte) userStepLength;
            writeData(value);
        }
    }

    @Override
    public void setSyncDataStateListener(SyncDataListener listener) {
        this.mSyncDataListener = listener;

    }

    /**
     * Write time to the device.
     */
    public void setTime(Calendar calendar) {
        byte[] value = new byte[16];
        value[0] = 0x01;
        // Each field's decimal digits are read as hex, as in getActivity(): day 31 becomes 0x31
        // and minute 45 becomes 0x45. Byte.valueOf rejects anything above 0x7F, so every field
        // must stay below 80. Calendar months are zero-based, hence the +1.
        value[1] = Byte.valueOf(""
                + (calendar.get(Calendar.YEAR) - 2000), 16);
        value[2] = Byte.valueOf("" + (calendar.get(Calendar.MONTH) + 1),
                16);
        value[3] = Byte.valueOf("" + (calendar.get(Calendar.DAY_OF_MONTH)),
                16);
        value[4] = Byte.valueOf(
                "" + (calendar.get(Calendar.HOUR_OF_DAY)), 16);
        value[5] = Byte.valueOf("" + (calendar.get(Calendar.MINUTE)), 16);
        value[6] = Byte.valueOf("" + (calendar.get(Calendar.SECOND)), 16);

        writeData(value);

    }

    public void setWelcomeMessage(String msg) {

    }

    /**
     * Get real time activity data
     *
     * @param real_time_data_flag
     */
    public void startRealTimeMode(boolean real_time_data_flag) {
        byte[] value = new byte[16];
        if (real_time_data_flag) {
            // 0x09 switches real-time reporting on and 0x0A switches it off.
            value[0] = 0x09;
        } else {
            value[0] = 0x0A;
        }
        writeData(value);
    }

    /**
     * Start scan.
     */
    public void startScan(int scan_mode) {
        // Needs init() first, since bleApis is not null-checked here. The scan listener hears
        // onLeScanStart only after the backend has been told to scan.
        bleApis.startScan(scan_mode);
        if (mLeScanListener != null) {
            mLeScanListener.onLeScanStart();
        }
    }

    /**
     * Stop scan
     */
    @Override
    public void stopScan() {
        if (bleApis != null)
            bleApis.stopScan();
    }

    /**
     * This and the following delegates pass calls straight to the backend, and each needs init()
     * to have built it.
     */
    public void setStopReadhistoryValue(boolean state) {
        bleApis.setStopReadhistoryValue(state);
    }

    public void setBlockReadhistoryValue(boolean state) {
        bleApis.setBlockReadhistoryValue(state);
    }

    public boolean isBleCommandChannelNormal() {
        return bleApis.isBleCommandChannelNormal();
    }

    public void readCurrentValue() {
        bleApis.readCurrentValue();
    }

    public void readHistoryValue() {
        bleApis.readHistoryValue();
    }

    public void readClock() {
        bleApis.readClock();
    }

    public void writeClock(List<String> record) {
        bleApis.writeClock(record);
    }

    public void writePhoneMessage(int type) {
        bleApis.writePhoneMessage(type);
    }

    public void readTime() {
        bleApis.readDate();
    }

    public void readDeviceVersions() {
        bleApis.readVersions();
    }

    public void initTime() {
        Time now = new Time();
        now.setToNow();
        int year = now.year;
        // Time.month is zero-based, so 1 is added to send the calendar month.
        int month = now.month + 1;
        int dayOfMonth = now.monthDay;
        int hour = now.hour;
        int minute = now.minute;
        int sec = now.second;
        LogUtils.LOGD(TAG, "initTime() - year:" + year + "month:" + month
                + "day:" + dayOfMonth + "hour:" + hour + "minute:" + minute
                + "sec:" + sec);
        // Unlike setTime(), the values go to the backend as plain decimal strings, not as a
        // hex-digit command frame.
        bleApis.writeDate(String.valueOf(year), String.valueOf(month),
                String.valueOf(dayOfMonth), String.valueOf(hour),
                String.valueOf(minute), String.valueOf(sec));
    }

    public void initPerson(Persons person) {
        // The int casts drop any fraction before the values become strings, so 175.6 would be sent
        // as "175".
        String userHeight = String.valueOf((int) person.getHeight());
        String userWeight = String.valueOf((int) person.getWeight());
        String userAge = String.valueOf(person.getUserAgeFromBirthday());
        int genderIndex = person.getRichGender(mContext);
        String userGender = String.valueOf(genderIndex);
        String userGoal = String.valueOf(person.getGoal());
        bleApis.writePersonalInfo(userHeight, userWeight, userGender, userAge,
                userGoal);
    }

    public List<String> getHistoryListData() {
        return mHistoryListData;
    }

    public void setHistoryListData(List<String> mHistoryListData) {
        this.mHistoryListData = mHistoryListData;
    }

    @Override
    public void onReceiveData(String uuid, Object result) {
        // Dispatches on the characteristic UUID string. Listeners from setJointApiSyncListener()
        // and setSyncDataStateListener() must already be set, because they are called without null
        // checks.
        if (uuid.equals(UUidConfig.movementData_current_UUID.toString())) {
            jointApiSyncListener.onGetOverViewActivity(
                    mPedometerDataParser.getActivityRecord_Elrirel((String) result),
                    true);
        } else if (uuid.equals(GoogleBleApis.HOURLY_DATA)) {
            // Hourly records are parsed and saved to the database without notifying any listener.
            mPedometerDataParser.getActivityRecord_Elrirel((String) result)
                    .saveToDataBase();
        } else if (uuid.equals(UUidConfig.movementData_UUID.toString())) {
            // The history read delivers a list of strings, which is stored for
            // getHistoryListData().
            setHistoryListData((List<String>) result);
            // Cancels the pending 50 s failure timer, so that this success is the only
            // syncDataFinish() report for the read.
            mHandler.removeCallbacksAndMessages(null);
            LogUtils.LOGD(TAG, "complete get" + result);
            // cancel the time of compute
            jointApiSyncListener.onGetActivityRecord(true);
            jointApiSyncListener.onGetSleepRecord(true);
            mSyncDataListener.syncDataFinish(true);
        } else if (uuid.equals(UUidConfig.personal_UUID.toString())) {

        } else if (uuid.equals(UUidConfig.date_UUID.toString())) {
            Log.e(TAG, "onReceiveData() with value = " + result);
            jointApiSyncListener.onGetTime((String) result);
        } else if (uuid.equals(UUidConfig.device_versions_UUID.toString())) {
            Log.e(TAG, "onReceiveData() with value = " + result);
            jointApiSyncListener.onGetDeviceVersions((String) result);
        } else if (uuid.equals(UUidConfig.device_versions_UUID.toString())) {

        } else if (uuid.equals(UUidConfig.battery_level_UUID.toString())) {

        } else if (uuid.equals(UUidConfig.clock_UUID.toString())) {

        }
    }

    @Override
    public void onWriteData(String uuid, int status) {
        // Maps write-completion statuses for personal, date and clock characteristics to the
        // matching set callbacks; other UUIDs are dropped.
        if (uuid.equals(UUidConfig.Alarm_UUID.toString())) {

        } else if (uuid.equals(UUidConfig.personal_UUID.toString())) {
            jointApiSyncListener.onSetPersonProfile(status);
        } else if (uuid.equals(UUidConfig.date_UUID.toString())) {
            jointApiSyncListener.onSetTime(status);
        } else if (uuid.equals(UUidConfig.clock_UUID.toString())) {
            jointApiSyncListener.onSetAlarmClock(status);
        } else if (uuid.equals(UUidConfig.personal_UUID.toString())) {
            jointApiSyncListener.onSetPersonProfile(status);
        } else {

        }
    }

    @Override
    public void onLeScanListener(BluetoothDevice device, int rssi,
                                 byte[] scanRecord) {
        // A scan listener must have been passed to setJointApiSyncListener() before scan results
        // arrive, since there is no null check here.
        mLeScanListener.onBluetoothDeviceFound(device, rssi, scanRecord);

    }

    /**
     * Receives scan start and each device found, as forwarded by startScan() and
     * onLeScanListener().
     */
    public interface JointApiScanListener {
        void onLeScanStart();

        void onBluetoothDeviceFound(BluetoothDevice device, int rssi,
                                    byte[] scanRecord);
    }

    /**
     * Receives parsed readings and write statuses from onReceiveData and onWriteData.
     */
    public interface JointApiSyncListener {
        void onGetActivityRecord(boolean success);

        void onGetSleepRecord(boolean success);

        void onGetGoal(int goal, boolean success);

        void onGetGoalRate(int rate, boolean success);

        void onGetOverViewActivity(final Activities oa, boolean success);

        void onRealtimeActivity(final Activities oa, boolean success);

        void onGetPersonInfo(final Persons op, boolean success);

        void onSetTime(int success);

        void onSetPersonProfile(int success);

        void onSetAlarmClock(int success);

        void notifyLowBattery(boolean lowBattery);

        void onGetTime(String time);

        void onGetDeviceVersions(String versions);

        void hasSuccess(boolean success, String msg);

    }

}
