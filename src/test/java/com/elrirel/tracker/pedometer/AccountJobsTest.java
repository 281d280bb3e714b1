/*
 * Walks the tracker's account flows through real screens under Robolectric, with a local stub
 * server as the backend whose profile records are checked afterwards. Tests go from the launcher
 * through the welcome pages, registration, login, password reset, the three-step profile setup
 * with its wheel pickers and avatar crop, and settings with logout. Small helpers type into
 * fields, press a title bar's right button and read the latest toast. newUser and loggedIn build a
 * starting state for other tests: the first goes through the screens, the second writes
 * preferences, an account row and a person directly.
 */
package com.elrirel.tracker.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrirel.Await;
import com.elrirel.Servers;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.database.Accounts;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.main.MainActivity;
import com.elrirel.tracker.pedometer.settings.SettingsActivity;
import com.elrirel.tracker.pedometer.user.TitleBarView;
import com.elrirel.tracker.pedometer.user.account.UserEntranceActivity;
import com.elrirel.tracker.pedometer.user.profile.UserProfileActivity;
import com.elrirel.tracker.pedometer.wheel.WheelView;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.LocalServer;

/** The account and profile jobs, walked from the launcher as a new or returning user does. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private LocalServer server;

    /**
     * Runs before each test, so every test talks to its own fresh server.
     */
    @Before
    public void setUp() {
        server = Servers.start();
        Screens.bleDevice(false);
    }

    /**
     * Closing every screen after each test keeps one test's activities out of the next.
     */
    @After
    public void tearDown() {
        Screens.closeAll();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Each step is advanced with the right button of the given title bar, then Screens.idle(300)
     * gives the step time before the caller checks the outcome.
     */
    static void next(Activity screen, int titleBarId) {
        ((TitleBarView) screen.findViewById(titleBarId)).getRightButton().performClick();
        Screens.idle(300);
    }

    /**
     * Returns the text of the latest toast, which tests compare with the expected error string.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the welcome screen and pushes the register or log in screen. */
    private static Activity entrance(int button) {
        Activity welcome = Screens.launch();
        assertEquals(UserEntranceActivity.class, welcome.getClass());
        // The register or login form opens inside the same activity, so callers keep finding its
        // fields on welcome.
        welcome.findViewById(button).performClick();
        Screens.idle(300);
        return welcome;
    }

    @Test
    public void J02_welcomePagesWithIndicatorAndBackLeaves() {
        Activity welcome = Screens.launch();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager_welcome);
        // There are three welcome pages, and the text shown on the last one must be the third
        // entry of the welcome_pages array.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        Screens.idle(300);
        assertTrue(Screens.texts(welcome).contains(welcome.getResources().getStringArray(R.array.welcome_pages)[2]));
        assertNotNull(welcome.findViewById(R.id.button_login));
        // Back on the welcome screen must finish the activity.
        welcome.onBackPressed();
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void J03_registerThenProfileSetupAsANewUser() {
        Activity welcome = entrance(R.id.button_register);
        type(welcome, R.id.edittext_account_register_email, "walker@mail");
        type(welcome, R.id.edittext_account_register_password, "secret1");
        next(welcome, R.id.titlebarview_register);
        // walker@mail must be refused as badly formatted, and below, the five-character password
        // short must be refused for its length.
        assertEquals(welcome.getString(R.string.error_email_not_correct_format), toast());
        type(welcome, R.id.edittext_account_register_email, "j03@mail.example");
        type(welcome, R.id.edittext_account_register_password, "short");
        next(welcome, R.id.titlebarview_register);
        assertEquals(welcome.getString(R.string.error_password_length_incorrect), toast());

        type(welcome, R.id.edittext_account_register_password, "secret1");
        next(welcome, R.id.titlebarview_register);
        // Once registration succeeds, the next activity must be the profile setup, with the person
        // saved locally under the token the server issued and the preferences' account id.
        Activity profile = Screens.next(welcome);
        assertEquals(UserProfileActivity.class, profile.getClass());
        // New-user setup is opened with 65537 in user_types, while the edit from settings in J22
        // uses 65536.
        assertEquals(65537, profile.getIntent().getIntExtra("user_types", 0));
        Persons person = DatabaseHelper.getInstance().getPersonFromDataBase();
        assertEquals(server.profile("j03@mail.example").get("token").getAsString(), person.getServerId());
        assertEquals(SharedPreferencesManager.getInstance(profile).getUserAccountId(), person.getAccountId());
    }

    @Test
    public void J04_logInRestoresThePerson() {
        server.addUser("j04@mail.example", "secret1").addProperty("username", "Walker");
        Activity welcome = entrance(R.id.button_login);
        type(welcome, R.id.edittext_account_login_email, "j04@mail.example");
        type(welcome, R.id.edittext_account_login_password, "wrong-one");
        next(welcome, R.id.titlebarview_login);
        // The reply arrives asynchronously, so each pass of the wait idles the screens for 100 ms
        // until the expected toast shows.
        Await.until(() -> {
            Screens.idle(100);
            return welcome.getString(R.string.error_password_no_match).equals(toast());
        });
        Screens.idle(1000);

        // Offline, the same login must end in the network error toast.
        Screens.setOnline(false);
        type(welcome, R.id.edittext_account_login_password, "secret1");
        next(welcome, R.id.titlebarview_login);
        Await.until(() -> {
            Screens.idle(100);
            return welcome.getString(R.string.network_error).equals(toast());
        });
        Screens.setOnline(true);

        // Back online, the password typed above is still in the field, so pressing next again logs
        // in.
        next(welcome, R.id.titlebarview_login);
        assertEquals(MainActivity.class, Screens.next(welcome).getClass());
        Persons person = DatabaseHelper.getInstance().getPersonFromDataBase();
        // The nickname must come from the username the server stores for this user.
        assertEquals("Walker", person.getNickName());
        assertEquals(server.profile("j04@mail.example").get("token").getAsString(), person.getServerId());
        // the account is kept on the phone without its password
        assertEquals(null, Persons.getPersonAccount(welcome).getAccountPassword());
    }

    @Test
    public void J05_resetForgottenPasswordWithTheCode() {
        server.addUser("j05@mail.example", "secret1");
        Activity welcome = entrance(R.id.button_login);
        type(welcome, R.id.edittext_account_login_email, "j05@mail.example");
        // The email typed on the login form must carry over to the reset form.
        welcome.findViewById(R.id.textview_reset_password).performClick();
        Screens.idle(300);
        assertEquals("j05@mail.example", ((TextView) welcome.findViewById(R.id.edittext_reset_password_email)).getText().toString());
        next(welcome, R.id.titlebarview_reset_password_step1);
        Await.until(() -> welcome.findViewById(R.id.edittext_reset_password_code) != null);

        // A wrong code must keep the user on step 2 with the reset-code error; the code the server
        // actually issued then succeeds and returns to the login form.
        type(welcome, R.id.edittext_reset_password_code, "000000");
        type(welcome, R.id.edittext_reset_password_new, "secret2");
        next(welcome, R.id.titlebarview_reset_password_step2);
        Await.until(() -> welcome.getString(R.string.error_reset_code).equals(toast()));
        type(welcome, R.id.edittext_reset_password_code, server.authCode("j05@mail.example"));
        next(welcome, R.id.titlebarview_reset_password_step2);
        Await.until(() -> welcome.findViewById(R.id.edittext_account_login_password) != null);

        // Logging in with the new password must reach the main screen.
        type(welcome, R.id.edittext_account_login_password, "secret2");
        next(welcome, R.id.titlebarview_login);
        assertEquals(MainActivity.class, Screens.next(welcome).getClass());
    }

    /** Registers a new user and returns the profile setup screen. */
    static Activity newUser(String email) {
        Activity welcome = entrance(R.id.button_register);
        type(welcome, R.id.edittext_account_register_email, email);
        type(welcome, R.id.edittext_account_register_password, "secret1");
        next(welcome, R.id.titlebarview_register);
        return Screens.next(welcome);
    }

    /** Registers a new user named Walker and goes through the profile steps; returns main. */
    static Activity newUserThroughSetup(String email) {
        Activity profile = newUser(email);
        // The first next passes step 1 with its default options; step 2 needs a name, and the
        // set-goal step leads to the main screen.
        next(profile, R.id.titlebarview_person_info);
        type(profile, R.id.edittext_person_name, "Walker");
        next(profile, R.id.titlebarview_person_info);
        next(profile, R.id.titlebarview_set_goal);
        return Screens.next(profile);
    }

    /** Picks a wheel's item in the picker that is showing and confirms it. */
    private static void pick(int wheelId, int item) {
        // The picker is the application's most recently opened popup window.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) picker.getContentView().findViewById(wheelId)).setCurrentItem(item);
        picker.getContentView().findViewById(R.id.button_picker_ok).performClick();
    }

    /** Drags a wheel just past the touch slop and lets go, so it settles on the same item. */
    private static void nudge(View wheel) {
        // The move must exceed the touch slop to count as a drag. With a slop of 8, y goes from 10
        // to 19, which is 9 pixels. Releasing at the same y lets the wheel settle without a fling.
        int y = 10 + ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop() + 1;
        // The down, move and up events are 1000 ms apart, all at x 10.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void J06_J07_J09_profileStepsSavedAndSentThenMain() {
        Activity profile = newUser("j06@mail.example");
        CheckBox mile = (CheckBox) profile.findViewById(R.id.mile_option);
        // Step 1's choices must be saved to the person as soon as next is pressed.
        mile.setChecked(false);
        ((CheckBox) profile.findViewById(R.id.week_date_menu_option)).setChecked(true);
        next(profile, R.id.titlebarview_person_info);
        Persons person = DatabaseHelper.getInstance().getPersonFromDataBase();
        assertFalse(person.getMileUnit());
        assertTrue(person.getWeekDateMenu());

        // step 2: no name is refused
        next(profile, R.id.titlebarview_person_info);
        assertEquals(profile.getString(R.string.error_empty_user_name), toast());
        type(profile, R.id.edittext_person_name, "Walker");
        // February of a leap year offers its 29th once the month wheel settles
        profile.findViewById(R.id.person_info_birthday).performClick();
        View dates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) dates.findViewById(R.id.datepicker_year)).setCurrentItem(92);
        ((WheelView) dates.findViewById(R.id.datepicker_month)).setCurrentItem(1);
        // The nudge makes the month wheel finish a scroll, after which the day wheel must offer
        // the 29th.
        nudge(dates.findViewById(R.id.datepicker_month));
        pick(R.id.datepicker_day, 28);
        assertTrue(Screens.texts(profile).toString(), Screens.texts(profile).contains("1992-02-29"));
        profile.findViewById(R.id.person_info_birthday).performClick();
        // Reopening the picker and changing only the year to item 90 moves the birthday into 1990,
        // which the server check at the end relies on.
        pick(R.id.datepicker_year, 90);
        assertTrue(Screens.texts(profile).toString(), Screens.texts(profile).toString().contains("1990-"));
        profile.findViewById(R.id.person_info_height).performClick();
        // Height item 120 must be saved as 180, and weight item 65 as about 75.
        pick(R.id.wheel_number1, 120);
        profile.findViewById(R.id.person_info_weight).performClick();
        pick(R.id.wheel_number1, 65);
        next(profile, R.id.titlebarview_person_info);
        person = DatabaseHelper.getInstance().getPersonFromDataBase();
        assertEquals("Walker", person.getNickName());
        assertEquals(180f, person.getHeight(), 0.01);
        assertEquals(75f, person.getWeight(), 1);
        // the system recreates the screen meanwhile: it comes back at the first step
        Activity again = Screens.recreate(profile);
        assertNotNull(again.findViewById(R.id.mile_option));
        // The second next passes step 2 without retyping the name, so the name is expected to
        // survive the recreation.
        next(again, R.id.titlebarview_person_info);
        next(again, R.id.titlebarview_person_info);

        // step 3: the goal
        ((SeekBar) again.findViewById(R.id.seekbar_set_goal)).setProgress(20);
        next(again, R.id.titlebarview_set_goal);
        assertEquals(MainActivity.class, Screens.next(again).getClass());
        // The profile is sent in the background, so the wait polls the server until the username
        // arrives.
        Await.until(() -> server.profile("j06@mail.example").get("username").getAsString().equals("Walker"));
        JsonObject sent = server.profile("j06@mail.example");
        assertEquals(DatabaseHelper.getInstance().getPersonFromDataBase().getGoal(), sent.get("goal").getAsInt());
        assertTrue(sent.get("birthday").getAsString().startsWith("1990-"));
    }

    @Test
    public void J08_avatarFromTheGalleryCroppedUploadedAndShown() throws Exception {
        // External storage is marked as mounted before the avatar flow starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity profile = newUser("j08@mail.example");
        next(profile, R.id.titlebarview_person_info);
        profile.findViewById(R.id.imageview_person_profile).performClick();
        Screens.idle(300);
        ((FragmentActivity) profile).getSupportFragmentManager().findFragmentByTag("dialog").getView()
                .findViewById(R.id.button_photo).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A 640 by 480 red PNG is written to the cache directory, and its uri is returned as the
        // picked picture.
        File photo = new File(profile.getCacheDir(), "me.png");
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The pick result must make the profile start a crop activity for result. The test opens
        // that crop screen itself, confirms with button1 and hands its result code back.
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity cropScreen = Screens.start(crop);
        cropScreen.findViewById(android.R.id.button1).performClick();
        shadowOf(profile).receiveResult(crop, shadowOf(cropScreen).getResultCode(), null);

        // The upload runs in the background; it is finished once the saved photo URL points at the
        // stub server.
        Await.until(() -> DatabaseHelper.getInstance().getPersonFromDataBase().getPhotoUrl() != null
                && DatabaseHelper.getInstance().getPersonFromDataBase().getPhotoUrl().startsWith(server.url()));
        String url = DatabaseHelper.getInstance().getPersonFromDataBase().getPhotoUrl();
        assertEquals(url, server.profile("j08@mail.example").get("avatar").getAsString());
        try (InputStream in = new URL(url).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            // The 640 by 480 picture must arrive 240 pixels wide after the crop and upload.
            assertEquals(240, uploaded.getWidth());
        }

        // Settings must show the avatar once it loads, which the wait checks as a bitmap wider
        // than 1 pixel.
        Activity settings = Screens.start(new Intent(profile, SettingsActivity.class));
        ImageView avatar = (ImageView) settings.findViewById(R.id.imageview_setting_person_profile);
        Await.until(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() > 1);
    }

    /** The confirmation dialog that is showing. */
    static View alert(Activity screen) {
        // Only an AlertDialog fragment that is currently added counts, and the first one found is
        // returned.
        for (android.support.v4.app.Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.elrirel.tracker.pedometer.common.AlertDialog && fragment.isAdded()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no confirmation showing");
    }

    /** A logged-in user with a person, as after a login. */
    static void loggedIn(LocalServer server, String email) {
        // Reaches the logged-in state without going through the screens. It creates the server
        // user, the account id and name in preferences, an Accounts row, and a person holding the
        // server token.
        JsonObject profile = server.addUser(email, "secret1");
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        preferences.setUserAccountId(profile.get("id").getAsString());
        preferences.saveUserAccount(email);
        Accounts account = new Accounts(RuntimeEnvironment.getApplication());
        account.setId(profile.get("id").getAsString());
        account.setAccountName(email);
        account.save();
        Persons person = new Persons();
        person.setNickName("Walker");
        person.setBirthDate("1990-05-01");
        person.setServerId(profile.get("token").getAsString());
        DatabaseHelper.getInstance().updateDatabasePerson(person);
    }

    @Test
    public void J22_settingsEditProfileAndLogOut() {
        loggedIn(server, "j22@mail.example");
        Activity settings = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        // The person written by loggedIn must show up on the settings screen by its nickname.
        assertTrue(Screens.texts(settings).contains("Walker"));
        settings.findViewById(R.id.relative_setting_person).performClick();
        Screens.idle(300);
        settings.findViewById(R.id.textview_change_person_info).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), edit.getComponent().getClassName());
        // Changing person info must start the profile activity with 65536 in user_types, not the
        // new-user 65537.
        assertEquals(65536, edit.getIntExtra("user_types", 0));
        Screens.idle(1500);

        settings.findViewById(R.id.relative_setting_person).performClick();
        Screens.idle(300);
        settings.findViewById(R.id.textview_person_logout).performClick();
        Screens.idle(300);
        alert(settings).findViewById(R.id.button_cancle).performClick();
        Screens.idle(300);
        // Cancel must leave the person in the database.
        assertNotNull(DatabaseHelper.getInstance().getPersonFromDataBase());

        // recreated by the system while asking, the screen shows no dialog that has lost its caller
        settings.findViewById(R.id.textview_person_logout).performClick();
        Screens.idle(300);
        settings = Screens.recreate(settings);
        Screens.idle(300);
        for (android.support.v4.app.Fragment fragment : ((FragmentActivity) settings).getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof com.elrirel.tracker.pedometer.common.AlertDialog && fragment.isAdded());
        }

        settings.findViewById(R.id.relative_setting_person).performClick();
        Screens.idle(300);
        settings.findViewById(R.id.textview_person_logout).performClick();
        Screens.idle(300);
        // Confirming logs out: the welcome activity is started, settings finishes, the person is
        // gone and the saved account id is empty.
        alert(settings).findViewById(R.id.button_ok).performClick();
        Screens.idle(300);
        Intent welcome = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserEntranceActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertEquals(null, DatabaseHelper.getInstance().getPersonFromDataBase());
        assertEquals("", SharedPreferencesManager.getInstance(settings).getUserAccountId());
    }
}
