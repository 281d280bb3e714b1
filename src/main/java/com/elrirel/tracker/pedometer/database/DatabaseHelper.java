/*
 * Runs the app's ActiveAndroid queries for the current user: the person, account and band rows,
 * and the activity, day, year and sleep records in time ranges. The current person is the Persons
 * row whose accountId equals the user account id kept in SharedPreferencesManager, so init must
 * receive a Context before any method reads it. One eagerly created instance is shared through
 * getInstance. Record queries match a person's rows by putting that person's serverId against the
 * personId column.
 */
package com.elrirel.tracker.pedometer.database;

import android.content.Context;

import com.activeandroid.query.Select;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatabaseHelper {
    private static final String TAG = LogUtils.makeLogTag(DatabaseHelper.class);
    /**
     * Created when the class loads; mContext stays null until init is called.
     */
    private static DatabaseHelper sPersonHelper = new DatabaseHelper();
    private Context mContext;

    /**
     * Removes only the first band row found for the id, since executeSingle returns one row.
     * Nothing happens when no row exists.
     */
    public static void deleteBandFromDataBase(String personId) {
        BandBean bandRecord = new Select().from(BandBean.class)
                .where("personId = ? ", personId)
                .executeSingle();
        if (bandRecord != null) {
            bandRecord.delete();
        }

    }

    public static DatabaseHelper getInstance() {
        return sPersonHelper;
    }

    /**
     * Throws NullPointerException when there is no current person, because getServerId is called
     * on the lookup result without a check.
     */
    public void deleteDatabasePedometer() {
        Persons person = getPersonFromDataBase();
        String personId = person.getServerId();
        BandBean bandRecord = new Select().from(BandBean.class).where("personId like ?", personId).executeSingle();
        if (bandRecord != null) {
            bandRecord.delete();
        }

    }

    public void deleteDatabasePerson() {
        Persons person = getPersonFromDataBase();
        if (person != null) {
            person.delete();
        }
    }

    /**
     * startTime is cut down to a whole second (for example, 1500 ms becomes 1000 ms), while
     * endTime is used as given. Both ends are inclusive, and results come oldest first.
     */
    public List<Activities> getActivityRecords(Date startTime, Date endTime, Persons person) {
        return new Select()
                .from(Activities.class)
                .where("collectTime >= ? and collectTime <= ? and personId like ?",(Long.valueOf(startTime.getTime()/1000*1000)), Long.valueOf(endTime.getTime()), person.getServerId())
                .orderBy(" collectTime asc ")
                .execute();
    }

    public List<Activities> getAllActivityRecords(final Persons person) {
        return new Select()
                .from(Activities.class)
                .where(" personId like ? ", person.getServerId())
                .orderBy(" collectTime asc ")
                .execute();
    }

    /**
     * Returns every record of the person from start onward, start included, oldest first.
     */
    public List<Activities> getAllActivityRecordsToBeUploaded(final Persons person, long start) {
        return new Select()
                .from(Activities.class)
                .where("collectTime >= ? and personId like ? ", start, person.getServerId())
                .orderBy(" collectTime asc ")
                .execute();
    }

    /**
     * Returns an empty string when nobody is logged in or no band is bound. Otherwise the stored
     * parts are joined in barcode order: AB + 12 + 03 + XYZ + an empty cvt code gives AB1203XYZ.
     */
    public String getBindPedometerName() {
        String bindPedometerName = "";
        if (getPersonFromDataBase() == null) {
            return bindPedometerName;
        }
        BandBean bandRecord = new Select().from(BandBean.class).where("personId = ? ", getPersonFromDataBase().getServerId()).executeSingle();
        if (bandRecord != null) {
            bindPedometerName = bandRecord.getClientCode() + bandRecord.getCreateTime() + bandRecord.getProductType() + bandRecord.getSerialNumber() + bandRecord.getCvtCode();
        }
        return bindPedometerName;
    }

    /**
     * Requires a current person; returns null when that person has no band row.
     */
    public BandBean getBandBean() {

        String personId = getInstance().getPersonFromDataBase().getServerId();
        return new Select().from(BandBean.class).where("personId = ? ", personId).executeSingle();
    }

    public List<DayActivities> getDayActivityRecords(Date startTime, Date endTime, Persons person) {
        return new Select()
                .from(DayActivities.class)
                .where("collectTime >= ? and collectTime <= ? and  personId like ?",(Long.valueOf(startTime.getTime()/1000*1000)), Long.valueOf(endTime.getTime()), person.getServerId())
                .execute();
    }

    /**
     * Returns the earliest sample's time through getCollectTime, so values stored in seconds come
     * back in milliseconds. With no samples it returns the current time.
     */
    public long getOldestActivitiesTimeStamps(Persons person) {
        Activities activities = new Select()
                .from(Activities.class)
                .where("personId like ?", person.getServerId())
                .orderBy(" collectTime asc")
                .executeSingle();
        if (activities != null) {
            return activities.getCollectTime();
        } else {
            return new Date().getTime();
        }

    }

    public long getOldestSleepQualitiesTimeStamps(Persons person) {
        SleepQualities sleepQualities  = new Select()
                .from(SleepQualities.class)
                .where("personId like ?", person.getServerId())
                .orderBy(" collectTime asc")
                .executeSingle();
        if (sleepQualities != null) {
            return sleepQualities.getCollectTime();
        } else {
            return new Date().getTime();
        }

    }

    /**
     * Finds the first sample strictly after timeStamps and returns every sample on that sample's
     * calendar day, in the default time zone, from 00:00:00 to 23:59:59. setTimeInMillis after
     * clear sets the milliseconds too, so both bounds keep the sample's millisecond part: a sample
     * at 10:15:30.250 gives 00:00:00.250 to 23:59:59.250. Returns null, not an empty list, when
     * nothing follows timeStamps.
     */
    public List<Activities> getOneDayActivitiesListByTimeStamps(long timeStamps, Persons person) {
        Activities activities = new Select()
                .from(Activities.class)
                .where("collectTime > ? and personId like ?", timeStamps, person.getServerId())
                .orderBy("collectTime asc")
                .executeSingle();

        if (activities != null) {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(activities.getCollectTime());
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            long startDate = cal.getTimeInMillis();
            Date fromDate = new Date(startDate);
            LogUtils.LOGD(TAG, "activity from: " + fromDate.toString());

            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MINUTE, 59);
            long endDate = cal.getTimeInMillis();
            Date toDate = new Date(endDate);
            LogUtils.LOGD(TAG, "activity to: " + toDate.toString());
            return new Select()
                    .from(Activities.class)
                    .where("collectTime >= ? and collectTime <= ? and personId like ?", startDate, endDate, person.getServerId())
                    .execute();

        }
        return null;
    }

    public List<Activities> getOneDayActivityRecords(Persons person, Date startTime, Date endTime) {
        return new Select()
                .from(Activities.class)
                .where("collectTime >= ? and collectTime <= ? and personId like ?",(Long.valueOf(startTime.getTime()/1000*1000)), Long.valueOf(endTime.getTime()), person.getServerId())
                .execute();
    }

    /**
     * Applies the same day expansion as getOneDayActivitiesListByTimeStamps to SleepQualities
     * rows. Returns null when no record follows timeStamps.
     */
    public List<SleepQualities> getOneDaySleepQualitiesListByTimeStamps(long timeStamps, Persons person) {
        SleepQualities sleepQualities = new Select()
                .from(SleepQualities.class)
                .where("collectTime > ? and personId like ?", timeStamps, person.getServerId())
                .orderBy("collectTime asc")
                .executeSingle();

        if (sleepQualities != null) {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(sleepQualities.getCollectTime());
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            long startDate = cal.getTimeInMillis();
            Date fromDate = new Date(startDate);
            LogUtils.LOGD(TAG, "sleepquality from: " +fromDate.toString());

            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MINUTE, 59);
            long endDate = cal.getTimeInMillis();
            Date toDate=new Date(endDate);
            LogUtils.LOGD(TAG, "sleepquality to: " + toDate.toString());
            return new Select()
                    .from(SleepQualities.class)
                    .where("collectTime >= ? and collectTime <= ? and personId like ?", startDate, endDate, person.getServerId())
                    .execute();

        }
        return null;
    }

    /**
     * Finds the account whose accountId equals the stored user account id; returns null when none
     * matches.
     */
    public Accounts getPersonAccount() {
        return new Select()
                .from(Accounts.class)
                .where("accountId = ?", SharedPreferencesManager.getInstance(mContext).getUserAccountId())
                .executeSingle();
    }

    public Persons getPersonFromDataBase() {

        return new Select()
                .from(Persons.class)
                .where("accountId = ?", SharedPreferencesManager.getInstance(mContext).getUserAccountId())
                .executeSingle();
    }

    /**
     * Reads stored SleepQualities rows between the two Calendar instants, both inclusive, oldest
     * first. A null person gives null.
     */
    public List<SleepQualities> getSleepRecord_bak(Calendar startTime, Calendar endTime, Persons person) {
        List<SleepQualities> sleepRecords = null;
        if (person == null) {
            return null;
        }
        sleepRecords = new Select()
                .from(SleepQualities.class)
                .where("collectTime >= ? and collectTime <= ? and personId like ?", startTime.getTime().getTime(), endTime.getTime().getTime(), person.getServerId())
                .orderBy("collectTime asc")
                .execute();
        return sleepRecords;
    }

    // Builds sleep-quality records from the activity records in the range, using steps as the quality value
    public List<SleepQualities> getSleepRecord(long startTime, long endTime, Persons person) {
        List<SleepQualities> sleepRecords = null;
        if (person == null) {
            return null;
        }
        
        // Each derived record copies the activity's time, person and server id, with its steps as
        // the quality. The records are not saved. No matching activities give an empty list.
        sleepRecords = new ArrayList<SleepQualities>();
        List<Activities> activityRecords = new Select().from(Activities.class).where("collectTime >= ? and collectTime <= ? and personId like ?", startTime, endTime, person.getServerId()).orderBy(" collectTime asc").execute();
        for (int i = 0; i < activityRecords.size(); i++) {
            SleepQualities sleepQuality = new SleepQualities();
            sleepQuality.setCollectTime(activityRecords.get(i).getCollectTime());
            sleepQuality.setPersonId(activityRecords.get(i).getPersonId());
            sleepQuality.setQuality(activityRecords.get(i).getSteps());
            sleepQuality.setServerId(activityRecords.get(i).getServerId());
            sleepRecords.add(sleepQuality);
        }

        return sleepRecords;
    }

    public List<YearActivities> getYearActivityRecords(Date startTime, Date endTime, Persons person) {
        return new Select()
                .from(YearActivities.class)
                .where("collectTime >= ? and collectTime <= ? and  personId like ?",(Long.valueOf(startTime.getTime()/1000*1000)), Long.valueOf(endTime.getTime()), person.getServerId())
                .execute();
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Matches on serverId rather than on the current account. A new person is stamped with the
     * stored user account id so getPersonFromDataBase can find it. An existing person has its
     * profile fields overwritten and keeps its accountId.
     */
    public void updateDatabasePerson(Persons newPerson) {
        Persons oldPerson = new Select()
                .from(Persons.class)
                .where("serverId = ?", newPerson.getServerId())
                .executeSingle();

        if (oldPerson == null) {
            newPerson.setAccountId(SharedPreferencesManager.getInstance(mContext).getUserAccountId());
            newPerson.save();
        } else {
            oldPerson.setGender(newPerson.getGender());
            oldPerson.setGoal(newPerson.getGoal());
            oldPerson.setBirthDate(newPerson.getBirthDate());
            oldPerson.setWeight(newPerson.getWeight());
            oldPerson.setNickName(newPerson.getNickName());
            oldPerson.setHeight(newPerson.getHeight());
            oldPerson.setPhotoUrl(newPerson.getPhotoUrl());
            oldPerson.setStepLength(newPerson.getStepLength());
            oldPerson.save();
        }

    }

}
