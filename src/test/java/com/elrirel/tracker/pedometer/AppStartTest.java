package com.elrirel.tracker.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonParser;

import com.elrirel.Servers;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.main.MainActivity;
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

    @Test
    public void J01_noAccount_routesToWelcome() {
        Activity screen = Screens.launch();
        assertEquals(UserEntranceActivity.class, screen.getClass());
        assertTrue(Screens.texts(screen).contains(screen.getString(R.string.register)));
    }

    @Test
    public void J01_accountWithPersonsOnTheCloud_routesToMain() {
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setUserAccountId("j01a");
        server.cloud("accounts/j01a/persons").add(JsonParser.parseString(
                "{\"id\":\"token-j01a\",\"nickName\":\"Walker\",\"goal\":8000}").getAsJsonObject());
        Activity screen = Screens.launch();
        assertEquals(MainActivity.class, screen.getClass());
        Persons person = DatabaseHelper.getInstance().getPersonFromDataBase();
        assertEquals("Walker", person.getNickName());
        assertEquals("token-j01a", person.getServerId());
    }

    @Test
    public void J01_accountUnknownToTheCloud_routesToProfileSetup() {
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setUserAccountId("j01b");
        Persons person = new Persons();
        person.setServerId("token-j01b");
        DatabaseHelper.getInstance().updateDatabasePerson(person);
        assertEquals(UserProfileActivity.class, Screens.launch().getClass());
    }

    @Test
    public void J01_offlineWithALocalPerson_routesToMain() {
        SharedPreferencesManager preferences = SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        preferences.setUserAccountId("j01c");
        preferences.saveUserAccount("walker@mail.example");
        Persons person = new Persons();
        person.setServerId("token-j01c");
        DatabaseHelper.getInstance().updateDatabasePerson(person);
        server.setReachable(false);
        try {
            assertEquals(MainActivity.class, Screens.launch().getClass());
        } finally {
            server.setReachable(true);
        }
    }
}
