/*
 * Drives the band jobs from the screens down to the bytes: binding by scan, camera barcode and
 * typed code, pull-to-sync, connection control, Bluetooth off and on, alarms, phone alerts,
 * unbinding and the no-pedometer path, plus one parser test. setUp starts a local server and calls
 * Screens.bleDevice(true). The helpers chain: boundBand logs a user in and stores a bound band,
 * and connectedMain opens main and waits for that band to connect and load its alarms. Every band
 * built by band() answers with the same versions, time, records and eight alarms, and the
 * assertions compare against those values.
 */
package com.elrirel.tracker.pedometer;

import static com.elrirel.tracker.pedometer.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elrirel.Await;
import com.elrirel.qrcode.camera.CameraManager;
import com.elrirel.Servers;
import com.elrirel.tracker.pedometer.alarm.Alarms;
import com.elrirel.tracker.pedometer.common.Constant;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.database.BandBean;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.main.DayActivityFragment;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerApi;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerDataParser;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerManager;
import com.elrirel.tracker.pedometer.settings.SettingsActivity;
import com.elrirel.tracker.pedometer.user.TitleBarView;
import com.elrirel.tracker.pedometer.main.MainActivity;
import com.elrirel.tracker.pedometer.user.band.UserBondActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import stubs.Band;
import stubs.LocalServer;

/** The band jobs, with the band stand-in answering over Robolectric's Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class BandJobsTest {

    /**
     * The full name of the band that boundBand stores as bound; the unbind test expects it shown
     * in settings as it stands.
     */
    static final String BAND = "APEXTO1203AB34CD6786841";

    private LocalServer server;

    @Before
    public void setUp() {
        server = Servers.start();
        Screens.bleDevice(true);
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    /**
     * Every band built here reports software version 1.1.3, two hourly records whose first fields
     * sum to 300 + 500 = 800 steps, and eight alarms of which only the first ends in 1; J13 and
     * J18 assert these numbers.
     */
    static Band band(String name, String address) {
        return new Band(name, address).versions("SW 1.1.3 HW 2.0").time("2026-12-16 09:00:00")
                .current("2026-12-16 9,1200,900,45")
                .hourly("2026-12-15 9,300,200,12", "2026-12-15 10,500,350,20")
                .alarms("07:30:1", "08:00:0", "00:00:0", "00:00:0", "00:00:0", "00:00:0", "00:00:0", "00:00:0");
    }

    @Test
    public void J10_bindByScanning_aBandPickedFromTheListThenConnectedThenMain() {
        AccountJobsTest.loggedIn(server, "j10@mail.example");
        // Two bands advertise, so the search list must hold two entries.
        Band vidonn = band("Vidonn5Q31KX6786841", "AA:BB:CC:DD:EE:01").advertise();
        Band apexto = band("APEXTO68RW2B6786841", "AA:BB:CC:DD:EE:02").advertise();
        Activity bond = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UserBondActivity.class));
        Screens.idle(1500);
        ListView list = (ListView) bond.findViewById(R.id.lv);
        assertEquals(2, list.getAdapter().getCount());
        // Item 1 is clicked without knowing which band the list put there, so the next lines
        // accept whichever band connected.
        shadowOf(list).performItemClick(1);
        Await.until(() -> bond.findViewById(R.id.imageview_connected_band) != null);
        Band picked = vidonn.isConnected() ? vidonn : apexto;
        assertTrue(picked.isConnected());
        assertTrue(Constant.isPedometerBinded());
        assertEquals(picked.device().getName(), DatabaseHelper.getInstance().getBindPedometerName());
        // the system recreates the screen meanwhile: it comes back at the search
        Activity again = Screens.recreate(bond);
        assertNotNull(again.findViewById(R.id.titlebarview_search_band));
        // After 500 ms the recreated screen must have started main once; the null from the second
        // getNextStartedActivity shows main was not started twice.
        Screens.idle(500);
        Intent main = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void J10_leavingTheSearchBeforeItsCheckConnectsNothing() {
        Band band = boundBand(server, "j10b@mail.example", "AA:BB:CC:DD:EE:04");
        Activity bond = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UserBondActivity.class));
        // Back is pressed right after the start, before the search has checked anything; the 3000
        // ms idle after closing gives any pending work time to run, and the band must still be
        // disconnected.
        bond.onBackPressed();
        assertTrue(bond.isFinishing());
        Screens.closeAll();
        Screens.idle(3000);
        assertFalse(band.isConnected());
    }

    /** A logged-in user whose band is bound, as after J10. */
    static Band boundBand(LocalServer server, String email, String address) {
        AccountJobsTest.loggedIn(server, email);
        // Saving the barcode's bean and the address makes the app treat the band as bound without
        // a search; the returned band advertises under that same name.
        BandBean.getBeanFromBarcode(BAND).savaToDataBase();
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setPedometerAddress(address);
        return band(BAND, address).advertise();
    }

    /** Drags the page down past the refresh distance, as a finger does. */
    static void pullDown(View layout) {
        // Every event shares the down time; the moves run from y = 40 to 700 in 60-pixel steps (12
        // moves), and the lift at 700 ends a 690-pixel drag from the touch-down at 10.
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 700; y += 60) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 800, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    @Test
    public void J13_pullToSync_bandAndServerUpdated() throws Exception {
        Band band = boundBand(server, "j13@mail.example", "AA:BB:CC:DD:EE:13");
        Activity main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Waits for the connection, then 3000 ms more, so the work the connection started settles
        // before the pull starts its own sync.
        Await.until(() -> {
            Screens.idle(200);
            return band.isConnected();
        });
        Screens.idle(3000);
        View layout = main.findViewById(R.id.ptr_layout);
        // The layout is given 480 by 800 pixels by hand so the drag's coordinates fall inside a
        // measured, laid-out view.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        pullDown(layout);
        // The refresh must already be under way right after the drag.
        assertTrue(DayActivityFragment.getInstance().isRefreshing());
        // Done only once refreshing has stopped and the server holds records for the person's
        // token.
        Await.until(() -> {
            Screens.idle(300);
            return !DayActivityFragment.getInstance().isRefreshing()
                    && !server.records(DatabaseHelper.getInstance().getPersonFromDataBase().getServerId()).isEmpty();
        });
        Persons person = DatabaseHelper.getInstance().getPersonFromDataBase();
        // The band's clock must have been set to today's date, replacing the time it first
        // reported.
        assertTrue(band.time().startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
        // The person's goal was sent to the band, the version was parsed out of "SW 1.1.3 HW 2.0",
        // all eight alarms were read, both hourly records were stored, and the server and the
        // statistics each total 300 + 500 = 800 steps.
        assertEquals(person.getGoal(), band.person().goal);
        assertEquals("1.1.3", DatabaseHelper.getInstance().getBandBean().getSoftwareVersion());
        assertEquals(8, Alarms.getAlarms().size());
        assertEquals(2, DatabaseHelper.getInstance().getAllActivityRecords(person).size());
        assertEquals(800, server.records(person.getServerId()).stream().mapToInt(r -> r.get("steps").getAsInt()).sum());
        assertEquals(800, person.getstatisticsSteps());

        // a day 80 days back is asked for with the count's digits read as hex
        Field api = PedometerManager.class.getDeclaredField("mPedometerApi");
        api.setAccessible(true);
        java.util.Calendar back = java.util.Calendar.getInstance();
        back.add(java.util.Calendar.DATE, -80);
        ((PedometerApi) api.get(PedometerManager.getPedometerManager())).getActivity(back);
        // Await keeps waiting until such a frame reaches the band; the byte cast is needed because
        // 0x80 lies outside Java's signed byte range.
        Await.until(() -> band.frames().stream().anyMatch(f -> f[0] == 0x07 && f[1] == (byte) 0x80));
    }

    @Test
    public void J13_byteRecordsReadLowByteFirstAndTheOverviewIsDatedAtMidnight() {
        PedometerDataParser parser = new PedometerDataParser();
        // an activity record of 2024-04-30 09:15: calories 0x0102, steps 0x0304, distance 0x1234
        byte[] record = {0, 0, 0x24, 0x04, 0x30, 37, 0, 0x02, 0x01, 0x04, 0x03, 0x34, 0x12, 0, 0, 0};
        // Bytes 11 and 12 hold 0x34 and 0x12; reading the low byte first gives 0x1234 = 4660.
        assertEquals(0x1234, parser.getActivityRecord(record).getDistance());
        // The overview is fed in two halves: index 0 as sixteen zero bytes, then index 1, whose
        // bytes 3 to 5 carry the date, and the collect time is read from the record the second
        // half returns.
        parser.addOverviewActivityRecord(new byte[16], 0);
        byte[] secondHalf = {0, 0, 0, 0x24, 0x04, 0x30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // GregorianCalendar counts months from 0 and leaves the time fields at zero, so the
        // expected value is that day's local midnight.
        assertEquals(new java.util.GregorianCalendar(2024, 3, 30).getTimeInMillis(),
                parser.addOverviewActivityRecord(secondHalf, 1).getCollectTime());
    }

    /** The band's barcode as the camera sees it: a Code 128 of the code, as a luminance frame. */
    static byte[] barcodeFrame(String code, int width, int height) throws Exception {
        // The bars cover three quarters of the width and half the height; at 640 by 480, for
        // example, they span 480 by 240 pixels.
        BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, width * 3 / 4, height / 2);
        // width * height * 3 / 2 bytes is the size of a YUV 4:2:0 preview buffer: a width * height
        // luminance plane followed by half as many chroma bytes, and only the luminance plane is
        // drawn on.
        byte[] frame = new byte[width * height * 3 / 2];
        // 255 is white luminance, and the bars are painted 0, black.
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, y)) {
                    // Offsetting by height / 4 rows and width / 8 columns centres the bars; at 640
                    // by 480 they start at x = 80, y = 120, leaving a white margin on each side.
                    frame[(y + height / 4) * width + x + width / 8] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void J11_bindByBarcode_helpTypedCodeAndCameraFrame() throws Exception {
        AccountJobsTest.loggedIn(server, "j11@mail.example");
        Band band = band("Glamor0542ZT6786841", "AA:BB:CC:DD:EE:11").advertise();
        // A second band with a different code advertises, so the barcode must pick out the right
        // band.
        band("APEXTO1203CD6786841", "AA:BB:CC:DD:EE:12").advertise();
        // A back-facing camera is registered under id 0 so that the scan screen has a camera to
        // open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity bond = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UserBondActivity.class));
        Screens.idle(1500);
        assertTrue(Screens.texts(bond).contains(bond.getString(R.string.pedometers_found_around, 2)));

        bond.findViewById(R.id.button_scan_barcode).performClick();
        Screens.idle(300);
        bond.findViewById(R.id.button_scan_help).performClick();
        Screens.idle(300);
        assertNotNull(bond.findViewById(R.id.imageview_scan_help));
        bond.onBackPressed();
        Screens.idle(300);
        bond.findViewById(R.id.button_input_barcode).performClick();
        Screens.idle(300);
        // Eight characters are too short, so the right button must show the length-error toast and
        // bind nothing.
        type(bond, R.id.edittext_barcode, "APEXTO12");
        ((TitleBarView) bond.findViewById(R.id.titlebarview_input_barcode)).getRightButton().performClick();
        assertEquals(bond.getString(R.string.code_length_error), ShadowToast.getTextOfLatestToast());
        bond.onBackPressed();
        Screens.idle(300);

        SurfaceView preview = (SurfaceView) bond.findViewById(R.id.surfaceview_scan_barcode);
        // Every surface callback is told the surface was created, which is the point at which the
        // scan screen can start its camera preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Screens.idle(300);
        // The camera is read from the manager's private field so its shadow can deliver one
        // preview frame at the preview size.
        Field opened = CameraManager.class.getDeclaredField("mCamera");
        opened.setAccessible(true);
        Camera camera = (Camera) opened.get(CameraManager.get());
        Point size = CameraManager.get().getPreviewSize();
        // The frame encodes the code without its trailing digits; the band whose name starts with
        // that code must be the one bound.
        shadowOf(camera).invokePreviewCallback(barcodeFrame("Glamor0542ZT", size.x, size.y));
        Await.until(() -> {
            Screens.idle(100);
            return bond.findViewById(R.id.imageview_connected_band) != null;
        });
        assertTrue(band.isConnected());
        assertEquals("Glamor0542ZT6786841", DatabaseHelper.getInstance().getBindPedometerName());
        assertTrue(Constant.isPedometerBinded());
    }

    @Test
    public void J11_aTypedCodeInCapitalsBindsAVidonnBand() {
        AccountJobsTest.loggedIn(server, "j11b@mail.example");
        Band band = band("Vidonn5Q31KX6786841", "AA:BB:CC:DD:EE:15").advertise();
        Activity bond = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UserBondActivity.class));
        Screens.idle(1500);
        bond.findViewById(R.id.button_scan_barcode).performClick();
        Screens.idle(300);
        bond.findViewById(R.id.button_input_barcode).performClick();
        Screens.idle(300);
        // The code is typed in capitals while the band's name mixes case, and binding must still
        // succeed.
        type(bond, R.id.edittext_barcode, "VIDONN5Q31KX");
        ((TitleBarView) bond.findViewById(R.id.titlebarview_input_barcode)).getRightButton().performClick();
        Await.until(() -> {
            Screens.idle(100);
            return bond.findViewById(R.id.imageview_connected_band) != null;
        });
        assertTrue(band.isConnected());
        assertEquals("Vidonn5Q31KX6786841", DatabaseHelper.getInstance().getBindPedometerName());
        assertTrue(Constant.isPedometerBinded());
    }

    /** The main screen of a user whose bound band has connected and synced. */
    static Activity connectedMain(Band band) {
        Activity main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Waits for both the connection and all eight alarms, which here mark the first sync after
        // connecting as finished.
        Await.until(() -> {
            Screens.idle(300);
            return band.isConnected() && Alarms.getAlarms().size() == 8;
        });
        return main;
    }

    @Test
    public void J17_menuShowsTheConnectionDisconnectsAndReconnectsAfterAScan() {
        Band band = boundBand(server, "j17@mail.example", "AA:BB:CC:DD:EE:17");
        Activity main = connectedMain(band);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Screens.texts(main).contains(main.getString(R.string.pedometer_connected)));
        // One notification shows while the band is connected, and none after the disconnect.
        assertEquals(1, shadowOf(notifications).size());

        main.findViewById(R.id.button_disconnect).performClick();
        Await.until(() -> {
            Screens.idle(100);
            return Screens.texts(main).contains(main.getString(R.string.pedometer_no_connected));
        });
        assertFalse(band.isConnected());
        assertEquals(0, shadowOf(notifications).size());

        // The scan is started on the manager directly rather than from a screen; scanning alone
        // must reconnect the bound band.
        PedometerManager.getPedometerManager().startScan(PedometerApi.SCAN_PERIOD_DEFAULT);
        Await.until(() -> {
            Screens.idle(300);
            return band.isConnected();
        });

        // Bluetooth off, then on again: the band reconnects by itself
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is switched off and the band dropped before the OFF broadcast; TURNING_ON is
        // sent before the adapter is enabled, and after ON the app must reconnect with no further
        // scan call.
        shadowOf(adapter).setEnabled(false);
        band.disconnect();
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        Screens.idle(1000);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        Screens.idle(300);
        shadowOf(adapter).setEnabled(true);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Await.until(() -> {
            Screens.idle(300);
            return band.isConnected() && Screens.texts(main).contains(main.getString(R.string.pedometer_connected));
        });
    }

    @Test
    public void J18_alarmsReadFromTheBandEditedAndWrittenBack() {
        Band band = boundBand(server, "j18@mail.example", "AA:BB:CC:DD:EE:18");
        Activity main = connectedMain(band);
        main.findViewById(R.id.relative_alarm_setting).performClick();
        Activity alarms = Screens.next(main);
        LinearLayout list = (LinearLayout) alarms.findViewById(R.id.layout_alarm_list);
        // The eight rows mirror the band's eight alarms; the first reads 07:30 and is checked
        // because its flag is 1.
        assertEquals(8, list.getChildCount());
        CheckBox first = (CheckBox) list.getChildAt(0);
        assertEquals("07:30", first.getText().toString());
        assertTrue(first.isChecked());
        ((CheckBox) list.getChildAt(1)).setChecked(true);
        // left without saving: opened again, the band's alarms show as they were
        alarms.onBackPressed();
        main.findViewById(R.id.relative_alarm_setting).performClick();
        alarms = Screens.next(main);
        list = (LinearLayout) alarms.findViewById(R.id.layout_alarm_list);
        assertFalse(((CheckBox) list.getChildAt(1)).isChecked());
        ((CheckBox) list.getChildAt(1)).setChecked(true);
        // Saving writes back to the band: alarm 1 becomes 08:00:1, alarm 0 keeps 07:30:1, the
        // local list updates and the screen finishes.
        alarms.findViewById(R.id.button_alarm_save).performClick();
        Await.until(() -> {
            Screens.idle(100);
            return band.alarms().get(1).equals("08:00:1");
        });
        assertEquals("07:30:1", band.alarms().get(0));
        assertEquals("08:00:1", Alarms.getAlarms().get(1).getContent());
        assertTrue(alarms.isFinishing());
    }

    @Test
    public void J19_incomingCallAndSmsAlertTheBand() {
        Band band = boundBand(server, "j19@mail.example", "AA:BB:CC:DD:EE:19");
        Activity main = connectedMain(band);
        // A ringing call and an incoming SMS are broadcast; the band must receive two alerts, 1
        // for the call and 2 for the message, in that order.
        main.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        main.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        Await.until(() -> {
            Screens.idle(100);
            return band.phoneAlerts().size() == 2;
        });
        assertEquals(java.util.Arrays.asList(1, 2), band.phoneAlerts());
    }

    @Test
    public void J23_settingsUnbindAfterConfirmationThenBind() {
        Band band = boundBand(server, "j23@mail.example", "AA:BB:CC:DD:EE:23");
        connectedMain(band);
        Activity settings = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        settings.findViewById(R.id.relative_setting_pedometer).performClick();
        Screens.idle(300);
        assertTrue(Screens.texts(settings).contains(BAND));
        settings.findViewById(R.id.relative_pedometer_info).performClick();
        Screens.idle(300);
        // Cancel leaves the band connected; the later confirmation disconnects it and clears the
        // bound flag.
        AccountJobsTest.alert(settings).findViewById(R.id.button_cancle).performClick();
        Screens.idle(300);
        assertTrue(band.isConnected());

        settings.findViewById(R.id.relative_pedometer_info).performClick();
        Screens.idle(300);
        AccountJobsTest.alert(settings).findViewById(R.id.button_ok).performClick();
        Await.until(() -> {
            Screens.idle(100);
            return !band.isConnected();
        });
        assertFalse(Constant.isPedometerBinded());

        settings.findViewById(R.id.relative_setting_pedometer).performClick();
        Screens.idle(300);
        // Once unbound, the same row offers to bind a device, and opening it starts the bond
        // screen.
        assertTrue(Screens.texts(settings).contains(settings.getString(R.string.bind_device)));
        settings.findViewById(R.id.relative_pedometer_info).performClick();
        assertEquals(UserBondActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void J24_noPedometerGoesToMainWithoutScanningAndBackTwiceLeaves() {
        AccountJobsTest.loggedIn(server, "j24@mail.example");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // someone who searches for a band with Bluetooth off is asked to switch it on
        Activity searching = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // With Bluetooth off, opening main must ask to enable it; the request is cleared so it
        // cannot be mistaken for a later start.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(searching).getNextStartedActivity().getAction());
        shadowOf(searching).clearNextStartedActivities();
        Screens.closeAll();

        Activity bond = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UserBondActivity.class));
        Screens.idle(1500);
        bond.findViewById(R.id.button_has_no_pedoemter).performClick();
        Intent toMain = shadowOf(bond).getNextStartedActivity();
        // The default true makes a missing extra fail, so only an explicit false passes.
        assertFalse(toMain.getBooleanExtra(MainActivity.SEARCH_PEDOMETER, true));
        assertFalse(SharedPreferencesManager.getInstance(bond).getHasPedometer());
        Activity main = Screens.start(toMain);
        // Main started from that intent must start nothing and must not be scanning.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertFalse(PedometerManager.getPedometerManager().isScanning());

        main.onBackPressed();
        // The first back press only shows the exit hint and keeps main open; the second one
        // finishes it.
        assertEquals(main.getString(R.string.press_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
