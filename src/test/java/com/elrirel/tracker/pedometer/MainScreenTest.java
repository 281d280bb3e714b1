/*
 * Drives the main screen against a local server and a bound band stub. Each test opens it through
 * BandJobsTest.connectedMain, lets the main looper run with Screens.idle, then reads views,
 * private ring fields or the intents the screen starts. setUp starts the server, gives the phone
 * BLE and binds the band before any screen opens. tearDown destroys every started screen, so the
 * single-instance fragments that Screens.bleDevice replaces do not carry over into the next test.
 * Ring progress is read by reflection from CircleProgressView's mProgress and mCurrentProgress
 * fields.
 */
package com.elrirel.tracker.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrirel.Servers;
import com.elrirel.tracker.pedometer.chart.HistoryChartActivity;
import com.elrirel.tracker.pedometer.database.Activities;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.main.CircleProgressView;
import com.elrirel.tracker.pedometer.main.DayActivityFragment;
import com.elrirel.tracker.pedometer.main.MainActivity;
import com.elrirel.tracker.pedometer.settings.SettingsActivity;
import com.elrirel.tracker.pedometer.user.profile.UserProfileActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

import net.simonvt.menudrawer.MenuDrawer;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Band;
import stubs.LocalServer;

/** The main screen: day and night pages, swiping, sharing and the menu's entries. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private LocalServer server;
    private Band band;
    private Activity main;

    @Before
    public void setUp() {
        server = Servers.start();
        // bleDevice(true) must run before connectedMain. It turns Bluetooth on, declares BLE and
        // installs a fresh pedometer manager and fresh day and night fragments.
        Screens.bleDevice(true);
        // Every test connects the main screen to this band, which is bound to an account on this
        // server with the given mail and address.
        band = BandJobsTest.boundBand(server, "main@mail.example", "AA:BB:CC:DD:EE:30");
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    @Test
    public void J12_dayPageShowsTheBandsLiveValuesAndGoalShare() throws Exception {
        main = BandJobsTest.connectedMain(band);
        // The band's reading reaches the views through the main looper, so the values are asserted
        // only after it has run.
        Screens.idle(3000);
        assertEquals(1200, DayActivityFragment.getInstance().getSteps());
        assertTrue(Screens.texts(main).toString(), Screens.texts(main).contains("1200"));
        Field progress = CircleProgressView.class.getDeclaredField("mProgress");
        progress.setAccessible(true);
        // mProgress is the ring's target share. The assertions fit one unit per hundred steps:
        // 1200 gives 12, and the later readings give 190 and 195.
        assertEquals(12, progress.getInt(main.findViewById(R.id.progresscircleview_goal_complete)));
    }

    @Test
    public void J12_aNewReadingWhileTheRingFillsEndsAtItsShare() throws Exception {
        main = BandJobsTest.connectedMain(band);
        Screens.idle(3000);
        View ring = main.findViewById(R.id.progresscircleview_goal_complete);
        Field progress = CircleProgressView.class.getDeclaredField("mProgress");
        progress.setAccessible(true);
        // mCurrentProgress is the value the ring shows while it fills toward mProgress.
        Field shown = CircleProgressView.class.getDeclaredField("mCurrentProgress");
        shown.setAccessible(true);
        // a long walk: the ring counts from 12 up to 190, and the band counts on meanwhile
        band.current("2026-12-16 9,19000,14000,700");
        // Each pass runs the looper once with no extra time. The loop ends when the target reaches
        // 190, and the assert fails the test after 100 passes, so a reading that never lands
        // cannot hang it.
        for (int step = 0; progress.getInt(ring) != 190; step++) {
            assertTrue(step < 100);
            Screens.idle(0);
        }
        // This reading arrives while the ring is still counting up. The shown value must follow
        // the new target to 195 rather than stop at 190.
        band.current("2026-12-16 9,19500,14400,720");
        Screens.idle(3000);
        assertEquals(195, shown.getInt(ring));
    }

    @Test
    public void J14_J15_nightPageSwipedToShowsNoDataThenTheSleepChart() {
        main = BandJobsTest.connectedMain(band);
        ViewPager pages = (ViewPager) main.findViewById(R.id.viewpager_activities);
        // Page 1 is the night page and page 0 the day page. With no hours stored yet, the night
        // page shows the no-data image.
        pages.setCurrentItem(1);
        Screens.idle(1500);
        assertTrue(Screens.texts(main).contains(main.getString(R.string.text_night_activity)));
        ImageView noData = (ImageView) main.findViewById(R.id.imageview_no_data);
        assertEquals(View.VISIBLE, noData.getVisibility());
        pages.setCurrentItem(0);
        Screens.idle(300);
        assertTrue(Screens.texts(main).contains(main.getString(R.string.text_day_activity)));

        // the night's hours as the band recorded them (steps count as restlessness)
        Persons person = DatabaseHelper.getInstance().getPersonFromDataBase();
        Calendar night = Calendar.getInstance();
        // Five rows at whole hours from 1 to 5 o'clock today, with 10 to 50 steps. Each is tied to
        // the stored person through its server id.
        for (int hour = 1; hour <= 5; hour++) {
            night.set(Calendar.HOUR_OF_DAY, hour);
            night.set(Calendar.MINUTE, 0);
            night.set(Calendar.SECOND, 0);
            night.set(Calendar.MILLISECOND, 0);
            Activities hourly = new Activities();
            hourly.setCollectTime(night.getTimeInMillis());
            hourly.setSteps(hour * 10);
            hourly.setPersonId(person.getServerId());
            hourly.save();
        }
        // The rows were written after the screen had loaded, so the screen is closed and started
        // again before the night page is read.
        Screens.closeAll();
        main = BandJobsTest.connectedMain(band);
        pages = (ViewPager) main.findViewById(R.id.viewpager_activities);
        pages.setCurrentItem(1);
        Screens.idle(1500);
        // A GraphicalView as the container's first child shows that the chart took the place of
        // the no-data state.
        assertTrue(((ViewGroup) main.findViewById(R.id.linear_night_chart)).getChildAt(0) instanceof GraphicalView);
    }

    @Test
    public void J16_J17_shareTheDayPageAndOpenTheMenusEntries() {
        main = BandJobsTest.connectedMain(band);
        // Sharing starts a chooser. The ACTION_SEND intent sits inside it as EXTRA_INTENT, and its
        // EXTRA_STREAM must point at a file that was written and is not empty.
        main.findViewById(R.id.imagebutton_share).performClick();
        Screens.idle(500);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(new File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        // getNextStartedActivity removes each intent as it reads it, so every click is checked
        // against the intent it started.
        main.findViewById(R.id.relative_activity_trend).performClick();
        Intent trend = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryChartActivity.class.getName(), trend.getComponent().getClassName());
        // The trend screen gets the day's 1200 steps as the steps extra.
        assertEquals(1200, trend.getIntExtra("steps", 0));
        main.findViewById(R.id.relative_system_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.imageview_person_profile).performClick();
        assertEquals(UserProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void J17_theMenuAnswersAMainScreenStartedAgainOrRecreated() {
        // A first main screen is opened and closed before the one under test, so the menu is
        // checked on a screen started a second time.
        BandJobsTest.connectedMain(band);
        Screens.closeAll();
        main = BandJobsTest.connectedMain(band);
        MenuDrawer drawer = ((MainActivity) main).getMenuDrawer();
        drawer.openMenu(false);
        // Picking the day entry while the main screen is showing must leave the drawer closed once
        // the looper has run.
        main.findViewById(R.id.relative_today_activity).performClick();
        Screens.idle(1000);
        assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());
        // the system recreates the screen, as after a configuration change
        main = Screens.recreate(main);
        // Clicks now go to the instance that Screens.recreate returned, and the settings entry
        // must still start SettingsActivity from it.
        main.findViewById(R.id.relative_system_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
