/*
 * Checks which screen the launcher opens for each account state: no account, a finished setup
 * before and after a log-out and log-in, an unfinished profile setup, and a stored person while
 * the server is unreachable. Each test gets a started local server and calls
 * Screens.bleDevice(false) in setUp, and tearDown closes every screen. The restart helper repeats
 * that cleanup before launching, so routing depends only on what earlier steps stored.
 */
package com.elrirel.tracker.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;

import com.elrirel.Await;
import com.elrirel.Servers;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.main.MainActivity;
import com.elrirel.tracker.pedometer.settings.SettingsActivity;
import com.elrirel.tracker.pedometer.user.profile.UserProfileActivity;
import com.elrirel.tracker.pedometer.user.account.UserEntranceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.LocalServer;

/** J01: the launcher routes to the screen the account calls for. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Assigned in setUp before each test; tests read profiles from it and switch its reachability.
     */
    private LocalServer server;

    @Before
    public void setUp() {
        server = Servers.start();
        Screens.bleDevice(false);
    }

    @After
    public void tearDown() {
        // Every screen a test opened is closed, so the next launch starts with no screens alive.
        Screens.closeAll();
    }

    @Test
    public void J01_noAccount_routesToWelcome() {
        Activity screen = Screens.launch();
        assertEquals(UserEntranceActivity.class, screen.getClass());
        // The register label confirms that the entrance screen is on its welcome page.
        assertTrue(Screens.texts(screen).contains(screen.getString(R.string.register)));
    }

    /** Starts the app again, as a new process does. */
    private static Activity restart() {
        // Closing first makes launch run with no screens alive, as after a cold start; the BLE
        // setting is then applied again as in setUp.
        Screens.closeAll();
        Screens.bleDevice(false);
        return Screens.launch();
    }

    @Test
    public void J01_returningUser_routesToMainAfterSetupAndAfterALogIn() {
        assertEquals(MainActivity.class, AccountJobsTest.newUserThroughSetup("j01a@mail.example").getClass());
        // The nickname reaches the server asynchronously, so the test waits for the server profile
        // to show it before restarting.
        Await.until(() -> server.profile("j01a@mail.example").get("username").getAsString().equals("Walker"));
        assertEquals(MainActivity.class, restart().getClass());
        // The restarted app still reads the same nickname from its local database.
        assertEquals("Walker", DatabaseHelper.getInstance().getPersonFromDataBase().getNickName());

        // log out from the settings, log in, start again
        Activity settings = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        settings.findViewById(R.id.relative_setting_person).performClick();
        // Each 300 ms idle lets the work posted by the click, such as a page change or a dialog,
        // run before the next click.
        Screens.idle(300);
        settings.findViewById(R.id.textview_person_logout).performClick();
        Screens.idle(300);
        AccountJobsTest.alert(settings).findViewById(R.id.button_ok).performClick();
        Screens.idle(300);
        // The intent that the confirmed log-out started is captured before closing, so the
        // entrance screen can be started fresh from it.
        Intent entrance = shadowOf(settings).getNextStartedActivity();
        Screens.closeAll(); // the screens that the log out finished are gone
        Activity welcome = Screens.start(entrance);
        welcome.findViewById(R.id.button_login).performClick();
        Screens.idle(300);
        AccountJobsTest.type(welcome, R.id.edittext_account_login_email, "j01a@mail.example");
        AccountJobsTest.type(welcome, R.id.edittext_account_login_password, "secret1");
        AccountJobsTest.next(welcome, R.id.titlebarview_login);
        // A successful log-in must lead straight to main, and so must a restart after it.
        assertEquals(MainActivity.class, Screens.next(welcome).getClass());
        assertEquals(MainActivity.class, restart().getClass());
    }

    @Test
    public void J01_unfinishedSetup_routesToProfileSetup() {
        // newUser stops after registration, so no profile is complete and the launcher must send
        // the user to profile setup.
        AccountJobsTest.newUser("j01b@mail.example");
        assertEquals(UserProfileActivity.class, restart().getClass());
    }

    @Test
    public void J01_offlineWithALocalPerson_routesToMain() {
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        // An account id, an email and a person with a server id are written directly, with no
        // log-in, as an earlier session would leave them.
        preferences.setUserAccountId("j01c");
        preferences.saveUserAccount("walker@mail.example");
        Persons person = new Persons();
        person.setServerId("token-j01c");
        DatabaseHelper.getInstance().updateDatabasePerson(person);
        // With the server unreachable, routing can only rely on local data; the finally block
        // makes the server reachable again even when the assertion fails.
        server.setReachable(false);
        try {
            assertEquals(MainActivity.class, Screens.launch().getClass());
        } finally {
            server.setReachable(true);
        }
    }
}
