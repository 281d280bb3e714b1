/*
 * Exercises the history chart screen: records put on the local server for a logged-in user are
 * loaded by day, week, month and year, paged with the previous and next arrows, inspected by
 * touching a bar, shared as an image and paged offline. Helpers take the chart that is the
 * container's last child, wait for the loading dialog to go and read a bar's value from the parent
 * view's private dataset. The last test instead syncs a bound band through the BandJobsTest
 * helpers and checks which totals the database keeps.
 */
package com.elrirel.tracker.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrirel.Await;
import com.elrirel.Servers;
import com.elrirel.tracker.pedometer.chart.HistoryChartActivity;
import com.elrirel.tracker.pedometer.chart.HistoryChartParentView;
import com.elrirel.tracker.pedometer.common.LoadingDialog;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.DayActivities;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.database.YearActivities;
import com.elrirel.tracker.pedometer.user.TitleBarView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Band;
import stubs.LocalServer;

/** J20: the history charts by day, week, month and year, from the database or the server. */
@RunWith(RobolectricTestRunner.class)
public class ChartJobsTest {

    private LocalServer server;

    @Before
    public void setUp() {
        server = Servers.start();
        Screens.bleDevice(false);
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    /** The chart that is showing in the history screen. */
    private static GraphicalView chart(Activity history) {
        ViewGroup content = (ViewGroup) history.findViewById(R.id.linear_chart_view);
        // The showing chart is taken as the last child of the chart container.
        return (GraphicalView) content.getChildAt(content.getChildCount() - 1);
    }

    /** Puts a finger on a bar of the showing chart (1 is the first); returns the details shown. */
    private static PopupWindow details(Activity history, int bar) {
        GraphicalView bars = chart(history);
        // One 700 by 400 layout and draw gives the bars their screen positions before any touch.
        bars.layout(0, 0, 700, 400);
        bars.draw(new Canvas(Bitmap.createBitmap(700, 400, Bitmap.Config.ARGB_8888)));
        // Touches sweep x in 5-pixel steps at y = 300 until the touched point's x value equals the
        // bar number; if none matches, the click below still acts on the last point touched.
        for (int x = 0; x < 700; x += 5) {
            bars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 300, 0));
            if (bars.getCurrentSeriesAndPoint() != null && bars.getCurrentSeriesAndPoint().getXValue() == bar) {
                break;
            }
        }
        bars.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits, as a user does, until the history screen's loading dialog has gone. */
    private static void loaded() {
        Await.until(() -> {
            Screens.idle(100);
            return !LoadingDialog.getInstance().isAdded();
        });
    }

    /** The steps drawn as a bar of the showing chart (1 is the first). */
    private static double bar(Activity history, int bar) throws ReflectiveOperationException {
        Field dataset = HistoryChartParentView.class.getDeclaredField("mActivityDataset");
        dataset.setAccessible(true);
        View view = ((ViewGroup) history.findViewById(R.id.linear_history_chart)).getChildAt(0);
        // Bars are numbered from 1, so bar 3, for example, is index 2 of the first series.
        return ((XYMultipleSeriesDataset) dataset.get(view)).getSeriesAt(0).getY(bar - 1);
    }

    @Test
    public void J20_J16_historyByWeekFromTheServerWithDetailsShareAndOffline() {
        AccountJobsTest.loggedIn(server, "j20@mail.example");
        String token = DatabaseHelper.getInstance().getPersonFromDataBase().getServerId();
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DATE, -7);
        lastWeek.set(Calendar.HOUR_OF_DAY, 10);
        // Server times are in seconds, hence the division by 1000; last week's record holds 700
        // steps at hour 10, and today's record holds 300 in hour 0.
        server.addRecord(token, lastWeek.getTimeInMillis() / 1000, 700, 500, 20.5);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        server.addRecord(token, today.getTimeInMillis() / 1000, 300, 200, 9);

        Activity history = Screens.start(new Intent(RuntimeEnvironment.getApplication(), HistoryChartActivity.class)
                .putExtra("steps", 300).putExtra("calories", 9.0).putExtra("distance", 200));
        loaded();
        history.findViewById(R.id.radiobutton_weekly).performClick();
        Await.until(() -> {
            Screens.idle(200);
            return Screens.texts(history).contains("300");
        });

        // a finger on today's bar
        PopupWindow details = details(history, (today.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
        assertTrue(details.isShowing());

        history.findViewById(R.id.imageview_last).performClick();
        Await.until(() -> {
            Screens.idle(200);
            // The previous week must show last week's 700-step record.
            return Screens.texts(history).contains("700");
        });

        // J16: the chart shared as an image
        ((TitleBarView) history.findViewById(R.id.titlebarview_trend)).getRightButton().performClick();
        Screens.idle(500);
        // The started intent wraps the send intent in EXTRA_INTENT, and the image file behind its
        // stream URI must not be empty.
        Intent share = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        // Offline, paging back must show the network error toast; online is switched on again
        // afterwards.
        Screens.setOnline(false);
        history.findViewById(R.id.imageview_last).performClick();
        Screens.idle(500);
        assertEquals(history.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        Screens.setOnline(true);
    }

    @Test
    public void J20_todayAfterAnEarlierDayShowsOnlyItsOwnTotals() {
        AccountJobsTest.loggedIn(server, "j20d@mail.example");
        String token = DatabaseHelper.getInstance().getPersonFromDataBase().getServerId();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Two records of 700 steps, at hours 10 and 11 yesterday, must show as a 1400 total for
        // that day.
        for (int hour = 10; hour <= 11; hour++) {
            yesterday.set(Calendar.HOUR_OF_DAY, hour);
            server.addRecord(token, yesterday.getTimeInMillis() / 1000, 700, 500, 20.5);
        }
        Activity history = Screens.start(new Intent(RuntimeEnvironment.getApplication(), HistoryChartActivity.class));
        loaded();
        // Today's texts are captured first; after going back and forward they must match exactly,
        // so none of yesterday's totals carry over.
        List<String> today = Screens.texts(history);
        history.findViewById(R.id.imageview_last).performClick();
        Await.until(() -> {
            Screens.idle(200);
            return Screens.texts(history).contains("1400");
        });
        history.findViewById(R.id.imageview_next).performClick();
        loaded();
        assertEquals(today, Screens.texts(history));
    }

    @Test
    public void J20_anEarlierWeekMonthAndYearWithoutRecordsDetailNoneOfTheLaterOnes() {
        AccountJobsTest.loggedIn(server, "j20e@mail.example");
        String token = DatabaseHelper.getInstance().getPersonFromDataBase().getServerId();
        Calendar today = Calendar.getInstance();
        server.addRecord(token, today.getTimeInMillis() / 1000, 300, 200, 9);
        Activity history = Screens.start(new Intent(RuntimeEnvironment.getApplication(), HistoryChartActivity.class));
        loaded();
        int[] periods = {R.id.radiobutton_weekly, R.id.radiobutton_monthly, R.id.radiobutton_yearly};
        // Today's bar in each period: the weekday index, the day of the month, and the month plus
        // 1, since Calendar counts months from 0.
        int[] todaysBars = {(today.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1, today.get(Calendar.DAY_OF_MONTH),
                today.get(Calendar.MONTH) + 1};
        for (int i = 0; i < periods.length; i++) {
            history.findViewById(periods[i]).performClick();
            // Each period first shows today's 300 steps before paging back.
            Await.until(() -> {
                Screens.idle(200);
                return Screens.texts(history).contains("300");
            });
            // the period before has no records, so its bar in today's place details none
            history.findViewById(R.id.imageview_last).performClick();
            loaded();
            PopupWindow details = details(history, todaysBars[i]);
            assertEquals(history.getString(R.string.steps, "0"),
                    ((TextView) details.getContentView().findViewById(R.id.textview_total_step)).getText().toString());
            details.dismiss();
        }
    }

    @Test
    public void J20_aWeekOfTheYearBeforeShowsItsBars() throws Exception {
        AccountJobsTest.loggedIn(server, "j20f@mail.example");
        String token = DatabaseHelper.getInstance().getPersonFromDataBase().getServerId();
        Calendar yearBefore = Calendar.getInstance();
        // 53 weeks is 371 days back, and the loop below pages back the same 53 weeks to reach it.
        yearBefore.add(Calendar.DATE, -53 * 7);
        server.addRecord(token, yearBefore.getTimeInMillis() / 1000, 700, 500, 20.5);
        Activity history = Screens.start(new Intent(RuntimeEnvironment.getApplication(), HistoryChartActivity.class));
        loaded();
        history.findViewById(R.id.radiobutton_weekly).performClick();
        loaded();
        for (int week = 1; week <= 53; week++) {
            history.findViewById(R.id.imageview_last).performClick();
            loaded();
        }
        // The delta of 0 demands exactly 700 on the bar for the record's weekday.
        assertEquals(700, bar(history, (yearBefore.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1), 0);
    }

    @Test
    public void J20_theCurrentWeekMonthAndYearStoreNoPartialTotals() {
        Screens.bleDevice(true);
        Calendar now = Calendar.getInstance();
        Band band = BandJobsTest.boundBand(server, "j20b@mail.example", "AA:BB:CC:DD:EE:20")
                .hourly(new SimpleDateFormat("yyyy-MM-dd H").format(now.getTime()) + ",1840,1300,60");
        BandJobsTest.connectedMain(band);
        Persons person = DatabaseHelper.getInstance().getPersonFromDataBase();
        // Waits until that single record is stored before opening the history.
        Await.until(() -> {
            Screens.idle(300);
            return DatabaseHelper.getInstance().getAllActivityRecords(person).size() == 1;
        });
        Activity history = Screens.start(new Intent(RuntimeEnvironment.getApplication(), HistoryChartActivity.class));
        for (int period : new int[] {R.id.radiobutton_weekly, R.id.radiobutton_monthly, R.id.radiobutton_yearly}) {
            // Each period is opened in turn and given 1500 ms to load, so that its totals are
            // computed before the database is read.
            history.findViewById(period).performClick();
            Screens.idle(1500);
        }
        // only whole days and whole months are stored
        Calendar start = (Calendar) now.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        for (DayActivities day : DatabaseHelper.getInstance().getDayActivityRecords(start.getTime(), now.getTime(), person)) {
            // Every stored day row must be stamped at today's local midnight.
            assertEquals(start.getTimeInMillis(), day.getCollectTime());
        }
        start.set(Calendar.DAY_OF_MONTH, 1);
        for (YearActivities month : DatabaseHelper.getInstance().getYearActivityRecords(start.getTime(), now.getTime(), person)) {
            // Every stored month row must be stamped at midnight on the first of this month.
            assertEquals(start.getTimeInMillis(), month.getCollectTime());
        }
    }
}
