/*
 * Tests the tracker's storage against the database each Robolectric test gets. It covers raw
 * ActiveAndroid saves and queries on Activities, DatabaseHelper's upsert and range reads, the
 * Accounts input checks, the flags packed into a Persons rich gender and BandBean's barcode and
 * version parsing. setUp stores account id 7 and a person with server id token-7 before every
 * test, so helper reads that look up the stored person find one. The hour helper builds an unsaved
 * row whose distance and calories follow from its steps.
 */
package com.elrirel.tracker.pedometer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.activeandroid.query.Select;
import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the tracker's data rests on, in its own models and DatabaseHelper. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * A fixed base time. Rows are placed at millisecond offsets from it, so their order is known.
     */
    private static final long T = 1700000000000L;

    private Application app;
    private Persons person;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The account id is set in preferences before the person is stored. A later test expects
        // the stored person to report it as its account id.
        SharedPreferencesManager.getInstance(app).setUserAccountId("7");
        person = new Persons();
        person.setServerId("token-7");
        DatabaseHelper.getInstance().updateDatabasePerson(person);
    }

    private static Activities hour(long collectTime, int steps) {
        Activities activities = new Activities();
        activities.setCollectTime(collectTime);
        activities.setSteps(steps);
        // Distance uses integer halving, so 30 steps give 15 and 7 would give 3. Calories divide
        // by 20.0 and keep fractions, so 30 steps give 1.5.
        activities.setDistance(steps / 2);
        activities.setCalories(steps / 20.0);
        return activities;
    }

    @Test
    public void activeAndroid_savesUpdatesDeletesAndQueriesInOrder() {
        Activities late = hour(T + 3000, 30);
        late.setPersonId("p");
        late.save();
        Activities early = hour(T + 1000, 10);
        early.setPersonId("p");
        early.save();
        // This row has no person id, so the queries that match personId like "p" leave it out.
        hour(T + 2000, 20).save();

        // Only p's two rows at or after T+1000 match. Ascending order puts T+1000 first even
        // though that row was saved second.
        List<?> rows = new Select().from(Activities.class).where("collectTime >= ? and personId like ?", T + 1000, "p")
                .orderBy(" collectTime asc ").execute();
        assertEquals(2, rows.size());
        assertEquals(T + 1000, ((Activities) rows.get(0)).getCollectTime());

        Activities loaded = new Select().from(Activities.class).where("collectTime = ? and personId like ?", T + 3000, "p").executeSingle();
        loaded.setSteps(31);
        loaded.save();
        // Re-saving the loaded row changes it: p's second row in time order now has 31 steps.
        assertEquals(31, ((Activities) new Select().from(Activities.class).where("personId like ?", "p")
                .orderBy("collectTime asc").execute().get(1)).getSteps());
        loaded.delete();
        assertNull(new Select().from(Activities.class).where("collectTime = ? and personId like ?", T + 3000, "p").executeSingle());
        // A null argument to like matches no row, not even the one saved without a person id.
        assertTrue(new Select().from(Activities.class).where("personId like ?", (Object) null).execute().isEmpty());

        // The JSON leaves out the mId field, and the steps survive a round trip through Gson.
        assertFalse(new Gson().toJson(loaded).contains("mId"));
        assertEquals(31, new Gson().fromJson(new Gson().toJson(loaded), Activities.class).getSteps());
    }

    @Test
    public void databaseHelper_upsertsAndKeepsRangesApart() {
        Date start = new Date(1700000000000L);
        // saveToDataBase keeps one row per collect time: saving 100 and then 120 at the same time
        // leaves a single row with 120.
        hour(start.getTime(), 100).saveToDataBase();
        hour(start.getTime(), 120).saveToDataBase();
        hour(start.getTime() + 3600000L, 50).saveToDataBase();
        hour(start.getTime() - 3600000L, 70).saveToDataBase();

        // The range includes both ends: start and start plus one hour give 2 rows, and the row an
        // hour earlier stays out. The person's full list holds all 3.
        List<Activities> range = DatabaseHelper.getInstance().getActivityRecords(start, new Date(start.getTime() + 3600000L),
                DatabaseHelper.getInstance().getPersonFromDataBase());
        assertEquals(2, range.size());
        assertEquals(120, range.get(0).getSteps());
        assertEquals(3, DatabaseHelper.getInstance().getAllActivityRecords(person).size());

        Persons changed = new Persons();
        changed.setServerId("token-7");
        changed.setNickName("Walker");
        // A person with the same server id updates the stored one in place. The nickname changes,
        // the account id 7 from preferences is kept and the table still has one row.
        DatabaseHelper.getInstance().updateDatabasePerson(changed);
        Persons stored = DatabaseHelper.getInstance().getPersonFromDataBase();
        assertEquals("Walker", stored.getNickName());
        assertEquals("7", stored.getAccountId());
        assertEquals(1, new Select().from(Persons.class).execute().size());
    }

    private boolean email(Accounts accounts, String text) {
        EditText field = new EditText(app);
        field.setText(text);
        return accounts.isAccountNameValid(field);
    }

    private boolean password(Accounts accounts, String text) {
        EditText field = new EditText(app);
        field.setText(text);
        return accounts.isAccountPasswordValid(field);
    }

    @Test
    public void accounts_emailAndPasswordChecksSayWhichFailed() {
        Accounts accounts = new Accounts(app);
        // A blank entry counts as empty and "walker@mail" fails the format check. The 46-character
        // mail fails on length while the 19-character one passes. Each failure raises its own
        // toast, read back through ShadowToast.
        assertFalse(email(accounts, " "));
        assertEquals(app.getString(R.string.error_empty_email), ShadowToast.getTextOfLatestToast());
        assertFalse(email(accounts, "walker@mail"));
        assertEquals(app.getString(R.string.error_email_not_correct_format), ShadowToast.getTextOfLatestToast());
        assertFalse(email(accounts, "a-very-long-name-for-a-walker@mail.example.org"));
        assertEquals(app.getString(R.string.error_email_too_long), ShadowToast.getTextOfLatestToast());
        assertTrue(email(accounts, "walker@mail.example"));

        assertFalse(password(accounts, ""));
        assertEquals(app.getString(R.string.error_empty_password), ShadowToast.getTextOfLatestToast());
        // Five characters fail the length rule and six pass.
        assertFalse(password(accounts, "12345"));
        assertEquals(app.getString(R.string.error_password_length_incorrect), ShadowToast.getTextOfLatestToast());
        assertTrue(password(accounts, "123456"));
    }

    @Test
    public void persons_richGenderPacksAndUnpacksTheFlags() {
        Persons walker = new Persons();
        walker.setGender(1);
        walker.setMileUnit(true);
        walker.setScreenResume(false);
        walker.setWeekDateMenu(true);
        walker.setDisconnectVirbriate(false);
        // getRichGender packs the gender and four flags into one int, and each static reader takes
        // one of them back out. The 24-hour flag comes from the phone's own time setting, not from
        // the person.
        int packed = walker.getRichGender(app);
        assertEquals(1, Persons.isGenderFemale(packed));
        assertTrue(Persons.isGenderMileUnit(packed));
        assertFalse(Persons.isGenderScreenResume(packed));
        assertTrue(Persons.isGWeekDateMenu(packed));
        assertFalse(Persons.isDisconnectVirbriate(packed));
        assertEquals(android.text.format.DateFormat.is24HourFormat(app), Persons.isGenderHour24Unit(packed));
    }

    @Test
    public void bandBean_splitsTheBarcodeAndParsesVersions() {
        // Surrounding spaces are dropped. The first three pairs of characters become the client
        // code, create time and product type, and the rest becomes the serial number.
        BandBean band = BandBean.getBeanFromBarcode(" Vidonn12AB34CD6786841 ");
        assertEquals("Vi", band.getClientCode());
        assertEquals("do", band.getCreateTime());
        assertEquals("nn", band.getProductType());
        assertEquals("12AB34CD6786841", band.getSerialNumber());
        // The full barcode is accepted, and one with another prefix is rejected.
        assertTrue(BandBean.isDeviceCorrect("Vidonn12AB34CD6786841"));
        assertFalse(BandBean.isDeviceCorrect("Other12AB34CD"));

        // setDeviceVersions returns the software version first and keeps the hardware version.
        // getVersion turns 1.1.3 into 113.
        assertEquals("1.1.3", band.setDeviceVersions("SW 1.1.3 HW 2.0").get(0));
        assertEquals("2.0", band.getHardwareVersion());
        assertEquals(113, BandBean.getVersion(band.getSoftwareVersion()));
        assertTrue(band.isA3AppAlarmWorkacound());
    }
}
