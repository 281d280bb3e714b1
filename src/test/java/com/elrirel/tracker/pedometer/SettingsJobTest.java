/*
 * Opens the settings screen for a logged-in account on a phone without BLE and walks through it.
 * The test checks the overview texts, sets the sleep window in the time-picker dialog, taps
 * feedback and then pages through the introduction. Login comes first, then bleDevice resets the
 * pedometer manager and fragments. tearDown closes every screen that was started.
 */
package com.elrirel.tracker.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TimePicker;

import com.elrirel.Servers;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J21: the settings overview, the sleep time, the introduction pages and the feedback entry. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Before
    public void setUp() {
        // loggedIn signs this mail in on a fresh server, so the overview has an account and mail
        // to show.
        AccountJobsTest.loggedIn(Servers.start(), "j21@mail.example");
        // With BLE off, the overview is expected to show the not_support_ble text.
        Screens.bleDevice(false);
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    @Test
    public void J21_overviewSleepTimeIntroductionAndFeedback() {
        Activity settings = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        assertTrue(Screens.texts(settings).contains("Walker"));
        assertTrue(Screens.texts(settings).contains("j21@mail.example"));
        assertTrue(Screens.texts(settings).contains(settings.getString(R.string.not_support_ble)));
        assertTrue(Screens.texts(settings).contains(settings.getString(R.string.text_version_info, "1.0")));

        settings.findViewById(R.id.relative_setting_sleeptime).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.sleepStartDate)).setCurrentHour(22);
        ((TimePicker) picker.findViewById(R.id.sleepEndDate)).setCurrentHour(6);
        // The positive button stores the hours as hour:minute without zero padding: 22 and 0 give
        // "22:0", and 6 and 0 give "6:0".
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        assertEquals("22:0", SharedPreferencesManager.getInstance(settings).getSleepingStartTime());
        assertEquals("6:0", SharedPreferencesManager.getInstance(settings).getSleepingEndTime());

        // The feedback entry is only clicked. Nothing about it is asserted, and the introduction
        // click follows at once.
        settings.findViewById(R.id.relative_setting_feedback).performClick();
        settings.findViewById(R.id.relative_setting_introduction).performClick();
        Screens.idle(300);
        ViewPager pages = (ViewPager) settings.findViewById(R.id.viewpager_introduction);
        // There are ten pages. Index 9 is the last one, and its text must be the tenth entry of
        // introduction_pages.
        assertEquals(10, pages.getAdapter().getCount());
        pages.setCurrentItem(9);
        Screens.idle(300);
        assertTrue(Screens.texts(settings).contains(settings.getResources().getStringArray(R.array.introduction_pages)[9]));
    }
}
