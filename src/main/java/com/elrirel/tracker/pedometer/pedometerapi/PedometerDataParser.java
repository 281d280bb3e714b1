/*
 * Turns pedometer packets received over Bluetooth, and comma-separated text records, into
 * Activities, SleepQualities, Persons, goal values and a device Calendar. Step, calorie, distance
 * and running-step counts live in instance fields shared across methods. The add* methods and the
 * overview and realtime readers write those fields, and the get* builders copy them into an
 * Activities object and then zero them. Because of that shared state, an overview's two halves
 * must reach the same instance in order, with type 0 first. Dates inside packets are read as
 * two-digit BCD bytes.
 */
package com.elrirel.tracker.pedometer.pedometerapi;

import com.elrirel.tracker.pedometer.database.Activities;
import com.elrirel.tracker.pedometer.database.Persons;
import com.elrirel.tracker.pedometer.database.SleepQualities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Parser data from pedometer.
 */
public class PedometerDataParser {

    /* store data temporary */
    private int step = 0;
    private int calorie = 0;
    private int distance = 0;
    private int runningStep = 0;
    private int sleepQuality = 0;
    private int sleepDataCount = 0;
    /**
     * Formats the birth date built in getPerson as year-month-day text.
     */
    private SimpleDateFormat mSimpleDataFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Adds one text record into the running totals: field 1 goes to both step and runningStep,
     * field 2 to distance, and field 3 to calorie. Integer.valueOf throws NumberFormatException on
     * a non-numeric field, and the array access throws ArrayIndexOutOfBoundsException when there
     * are fewer than four fields.
     */
    public void addElrirelActivityOrSleepRecord(String elrirelRecord) {
        String[] elrirelRecords = elrirelRecord.split(",");
        calorie += Integer.valueOf(elrirelRecords[3]);
        step += Integer.valueOf(elrirelRecords[1]);
        distance += Integer.valueOf(elrirelRecords[2]);
        runningStep += Integer.valueOf(elrirelRecords[1]);
        for (int i = 7; i < 15; i++) {
            sleepQuality += 119;
            sleepDataCount += 1;
        }
    }

    /**
     * parser activity data or sleep data
     */
    public void addActivityOrSleepRecord(byte[] buffer) {
        // Byte 6 selects the packet kind: 0 means activity data, and any other value means eight
        // sleep samples in bytes 7 to 14.
        if (buffer[6] == (byte) 0) {

            // Each activity value is a 16-bit little-endian pair, low byte first, so bytes 7 and 8
            // equal to 0x2C and 0x01 add 0x012C, which is 300, to calorie. The & 0xFF stops
            // negative Java bytes from sign-extending.
            calorie += (((int) buffer[8] & 0xFF) << 8) + ((int) buffer[7] & 0xFF);
            step += (((int) buffer[10] & 0xFF) << 8) + ((int) buffer[9] & 0xFF);
            distance += (((int) buffer[12] & 0xFF) << 8) + ((int) buffer[11] & 0xFF);
            runningStep += (((int) buffer[14] & 0xFF) << 8) + ((int) buffer[13] & 0xFF);

        } else {
            for (int i = 7; i < 15; i++) {
                // Zero samples are skipped, so they count toward neither sum. The byte is signed
                // here, so 0x20 adds 96 while 0x90, which is -112, adds 240.
                if (buffer[i] != (byte) 0) {
                    sleepQuality += 0x80 - buffer[i];
                    sleepDataCount += 1;
                }
            }
        }
    }

    /**
     * Add activity overview
     * @param buffer received bluetooth data
     * @param type first or second half of activity overview. Type equals 0, it indicate
     *             first half of activity overview, others standard for second half.
     */
    public Activities addOverviewActivityRecord(byte[] buffer, int type) {
        // Stays null for the first half, so callers get an object only from the second half.
        Activities activities = null;
        if (type == 0) {
            // First half: three 24-bit big-endian values replace, rather than add to, the stored
            // totals, so bytes 0x00, 0x27, 0x10 give 10000 steps.
            step = (((int) buffer[6] & 0xFF) << 16) + (((int) buffer[7] & 0xFF) << 8) + ((int) buffer[8] & 0xFF);
            runningStep = (((int) buffer[9] & 0xFF) << 16) + (((int) buffer[10] & 0xFF) << 8) + ((int) buffer[11] & 0xFF);
            calorie = (((int) buffer[12] & 0xFF) << 16) + (((int) buffer[13] & 0xFF) << 8) + ((int) buffer[14] & 0xFF);
        } else {
            // Second half: distance comes from this packet, while step and calorie must still hold
            // the first half's values.
            distance = (((int) buffer[6] & 0xFF) << 16) + (((int) buffer[7] & 0xFF) << 8) + ((int) buffer[8] & 0xFF);

            int sleepTime = (((int) buffer[9] & 0xFF) << 8) + ((int) buffer[10] & 0xFF);

            activities = new Activities();
            // Calorie is scaled by ten here, as in getRealtimeActivity, but not in
            // getActivityRecord or getActivityRecord_Elrirel.
            activities.setCalories(calorie * 10);
            activities.setDistance(distance);
            activities.setSteps(step);

            /* reset data */
            calorie = 0;
            distance = 0;
            step = 0;
            runningStep = 0;

            // The time-of-day fields are zeroed, so the collect time is local midnight of the day
            // read below.
            Calendar c = (Calendar) Calendar.getInstance().clone();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.clear(Calendar.MINUTE);
            c.clear(Calendar.SECOND);
            c.clear(Calendar.MILLISECOND);

            // Each date byte is BCD: its hex digits are read back as decimal. So 0x24 prints as
            // "24" and gives year 2024, and 0x12 gives month 12, which is stored as Calendar's
            // zero-based 11.
            int year = Integer.parseInt(String.format("%x", buffer[3] & 0xFF)) + 2000;
            int month = Integer.parseInt(String.format("%x", buffer[4] & 0xFF)) - 1;
            int day = Integer.parseInt(String.format("%x", buffer[5] & 0xFF));
            c.set(year, month, day);

            activities.setCollectTime(c.getTimeInMillis());
        }
        return activities;
    }

    /**
     * Get activity record from a Elrirel text record.
     */
    public Activities getActivityRecord_Elrirel(String elrirelRecord){

        // Adds the record to the totals first, so values left over from an earlier add call that
        // was never reset are summed into this record.
        addElrirelActivityOrSleepRecord(elrirelRecord);

        Activities mCurrentActivity = new Activities();
        mCurrentActivity.setCalories(calorie);
        mCurrentActivity.setDistance(distance);
        mCurrentActivity.setSteps(step);

        /* reset data */
        calorie = 0;
        distance = 0;
        step = 0;
        runningStep = 0;
        sleepDataCount = 0;

        Calendar c = (Calendar) Calendar.getInstance().clone();
        c.clear(Calendar.HOUR_OF_DAY);
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);
        String[] elrirelRecords = elrirelRecord.split(",");
        String day = elrirelRecords[0];
        String[] dayArray = day.split(" ");


        // Field 0 must be a date, a space and an hour, as in "2024-03-05 14". That example gives a
        // collect time of 14:00:00 local time on 5 March 2024, with the month reduced by one for
        // Calendar.
        c.set(Integer.valueOf(dayArray[0].split("-")[0]),
                Integer.valueOf(dayArray[0].split("-")[1]) - 1,
                Integer.valueOf(dayArray[0].split("-")[2]),
                Integer.valueOf(dayArray[1]),0,0);


        mCurrentActivity.setCollectTime(c.getTimeInMillis());

        return mCurrentActivity;
    }

    /**
     * Get activity record with received bluetooth data.
     *
     * @param buffer received data
     * @return activity object
     */
    public Activities getActivityRecord(byte[] buffer) {

        // Follows the same read, copy and reset steps as getActivityRecord_Elrirel. A sleep packet
        // does not touch step, calorie or distance, so the returned object then carries zeros or
        // totals left from earlier calls.
        addActivityOrSleepRecord(buffer);

        Activities mCurrentActivity = new Activities();
        mCurrentActivity.setCalories(calorie);
        mCurrentActivity.setDistance(distance);
        mCurrentActivity.setSteps(step);

        /* reset data */
        calorie = 0;
        distance = 0;
        step = 0;
        runningStep = 0;
        sleepDataCount = 0;

        Calendar c = (Calendar) Calendar.getInstance().clone();
        c.clear(Calendar.HOUR_OF_DAY);
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);

        // Date bytes 2 to 4 are BCD, read the same way as in addOverviewActivityRecord.
        int year = Integer.parseInt(String.format("%x", buffer[2] & 0xFF)) + 2000;
        int month = Integer.parseInt(String.format("%x", buffer[3] & 0xFF)) - 1;
        int day = Integer.parseInt(String.format("%x", buffer[4] & 0xFF));
        // Byte 5 counts quarter hours since midnight, so 38 gives 570 minutes, which is hour 9,
        // minute 30.
        int time = (buffer[5] & 0xFF);
        int hour = time * 15 / 60;
        int minute = time * 15 % 60;
        c.set(year, month, day, hour, minute);

        mCurrentActivity.setCollectTime(c.getTimeInMillis());

        return mCurrentActivity;
    }

    /**
     * Get Goal
     */
    public int getGoal(byte[] buffer) {
        // The goal is a 24-bit big-endian value in bytes 1 to 3, so 0x00, 0x27, 0x10 is 10000.
        int stepGoal = (((int) buffer[1]) & 0xFF) << 16;
        stepGoal += (((int)buffer[2]) & 0xFF) << 8;
        stepGoal += (((int) buffer[3]) & 0xFF);
        return stepGoal;
    }

    /**
     * Get Goal Rate
     */
    public int getGoalRate(byte[] buffer) {
        // Byte 5 is read unsigned, giving a range of 0 to 255.
        return (((int) buffer[5]) & 0xFF);
    }

    /**
     * Get Person information
     */
    public Persons getPerson(byte[] buffer) {
        Persons person = new Persons();
        // A zero gender byte maps to 1, and any other value maps to 0.
        int gender = ((int) buffer[1] & 0xFF) == 0 ? 1 : 0;
        person.setGender(gender);
        Calendar cal = Calendar.getInstance();
        // Byte 2 is treated as an age in years. Rolling YEAR back by it keeps today's month and
        // day, so an age of 30 read during 2024 gives a birth date in 1994.
        int range = -(((int) buffer[2]) & 0xFF);
        cal.roll(Calendar.YEAR, range);
        person.setBirthDate(mSimpleDataFormat.format(cal.getTime()));
        // Weight is the byte times 1000, and height and step length are the byte times 10.
        person.setWeight((((int) buffer[4]) & 0xFF) * 1000);
        person.setHeight((((int) buffer[3]) & 0xFF) * 10);
        person.setStepLength((((int) buffer[5]) & 0xFF) * 10);
        return person;
    }

    /**
     * Get realtime activity.
     */
    public Activities getRealtimeActivity(byte[] buffer) {
        // Overwrites the shared totals with 24-bit big-endian values from bytes 1 to 12. A
        // realtime packet that arrives between an overview's two halves therefore replaces the
        // step and calorie values that the second half uses.
        step = ((int) buffer[1] & 0xFF) << 16;
        step += ((int) buffer[2] & 0xFF) << 8;
        step += ((int) buffer[3] & 0xFF);

        runningStep = ((int) buffer[4] & 0xFF) << 16;
        runningStep += ((int) buffer[5] & 0xFF) << 8;
        runningStep += ((int) buffer[6] & 0xFF);

        calorie = ((int) buffer[7] & 0xFF) << 16;
        calorie += ((int) buffer[8] & 0xFF) << 8;
        calorie += ((int) buffer[9] & 0xFF);

        distance = ((int) buffer[10] & 0xFF) << 16;
        distance += ((int) buffer[11] & 0xFF) << 8;
        distance += ((int) buffer[12] & 0xFF);

        int sleepTime = (((int) buffer[13] & 0xFF) << 8) + ((int) buffer[14] & 0xFF);

        Activities activities = new Activities();
        activities.setCalories(calorie * 10);
        activities.setDistance(distance);
        activities.setSteps(step);
        // The collect time is the phone's current time, not a time read from the packet.
        activities.setCollectTime(Calendar.getInstance().getTimeInMillis());

        return activities;
    }

    /**
     * Get sleep record.
     *
     * @param buffer received bluetooth data
     * @return a list of sleep records
     */
    public List<SleepQualities> getSleepRecord(byte[] buffer) {
        List<SleepQualities> ssqList = new ArrayList<SleepQualities>();

        // Builds one record for each of bytes 7 to 14, eight in all. Each record holds the raw
        // unsigned byte as its quality, unlike the 0x80-based sum in addActivityOrSleepRecord.
        for (int i = 7; i <= 14; i++) {
            SleepQualities ssq = new SleepQualities();
            ssq.setQuality(buffer[i] & 0xFF);

            Calendar c = (Calendar) Calendar.getInstance().clone();
            c.clear(Calendar.HOUR_OF_DAY);
            c.clear(Calendar.MINUTE);
            c.clear(Calendar.SECOND);
            c.clear(Calendar.MILLISECOND);

            int year = Integer.parseInt(String.format("%x", buffer[2] & 0xFF)) + 2000;
            int month = Integer.parseInt(String.format("%x", buffer[3] & 0xFF)) - 1;
            int day = Integer.parseInt(String.format("%x", buffer[4] & 0xFF));
            int time = (buffer[5] & 0xFF);

            int hour = time * 15 / 60;
            // Samples sit two minutes apart after the packet's quarter-hour slot, so slot 38 gives
            // 09:32 for byte 7 up to 09:46 for byte 14. Minutes past 59 roll into the next hour
            // because Calendar is lenient by default.
            int minute = time * 15 % 60 + (i - 6) * 2;

            c.set(year, month, day, hour, minute);

            ssq.setCollectTime(c.getTimeInMillis());
            ssqList.add(ssq);
        }
        return ssqList;
    }

    /**
     * Get sleep record.
     */
    public List<SleepQualities> getSleepRecord_elrirel(String sleepRecord) {
        List<SleepQualities> ssqList = new ArrayList<SleepQualities>();
        return ssqList;
    }

    /**
     * Get date time of pedometer
     */
    public Calendar getTime(byte[] buffer) {

        // All six fields are BCD, so bytes 0x23 and 0x59 read as 23:59.
        int year = Integer.parseInt(String.format("%x", buffer[1] & 0xFF)) + 2000;
        int month = Integer.parseInt(String.format("%x", buffer[2] & 0xFF)) - 1;
        int day = Integer.parseInt(String.format("%x", buffer[3] & 0xFF));
        int hour = Integer.parseInt(String.format("%x", buffer[4] & 0xFF));
        int minute = Integer.parseInt(String.format("%x", buffer[5] & 0xFF));
        int second = Integer.parseInt(String.format("%x", buffer[6] & 0xFF));

        // Only these six fields are set, so the millisecond field keeps the value it had from
        // getInstance.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);

        return calendar;
    }

}
