/*
 * Stores one step, distance and calorie record per collect time for the current person as an
 * ActiveAndroid row in t_dayactivities, and acts as a CloudData item whose cloud id lives in
 * serverId. Static helpers copy the five data fields to and from Activities objects, so records
 * can move between this day table and the generic activity type. saveToDataBase upserts by
 * collectTime and the stored person's server id, updating the matching row or inserting this one.
 */
package com.elrirel.tracker.pedometer.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.elrirel.portal.data.NoSerialize;
import com.elrirel.portal.data.cache.data.CloudData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "t_dayactivities")
public class DayActivities extends Model implements CloudData<DayActivities> {
    @Column(name = "personId")
    @NoSerialize
    private String personId;

    /**
     * Record time in epoch milliseconds, as toString reads it through Date; with personId it forms
     * the key saveToDataBase matches on.
     */
    @Column(name = "collectTime")
    private long collectTime;

    @Column(name = "steps")
    private int steps;

    @Column(name = "distance")
    private int distance;

    @Column(name = "calories")
    private double calories;

    @Column(name="serverId")
    @NoSerialize
    private String serverId;

    @Override
    public void setData(DayActivities newData) {

    }

    @Override
    public void setId(String id) {
        // The cloud id is kept in serverId, apart from the row id that Model manages.
        this.serverId = id;
    }

    /**
     * A null list yields an empty list; otherwise each element is converted in order, so positions
     * line up with the input.
     */
    public static List<Activities> changeDayActListToNormalActList(List<DayActivities> dayActivitieses) {
        List<Activities> activitieses = new ArrayList<Activities>();
        if (dayActivitieses != null) {
            for (DayActivities act : dayActivitieses) {
                activitieses.add(changeDayActToNormalAct(act));
            }
        }
        return activitieses;
    }

    /**
     * Copies only distance, steps, calories, collect time and person id; serverId is not carried
     * over and the new Activities is not saved.
     */
    public static Activities changeDayActToNormalAct(DayActivities dayActivitie) {
        Activities activities = new Activities();
        activities.setDistance(dayActivitie.getDistance());
        activities.setSteps(dayActivitie.getSteps());
        activities.setCalories(dayActivitie.getCalories());
        activities.setCollectTime(dayActivitie.getCollectTime());
        activities.setPersonId(dayActivitie.getPersonId());
        return activities;
    }

    /**
     * Same five-field copy in the other direction; the result is a new unsaved row with no
     * serverId.
     */
    public static DayActivities changeNormalActToDayAct(Activities activities) {
        DayActivities dayActivities = new DayActivities();
        dayActivities.setDistance(activities.getDistance());
        dayActivities.setSteps(activities.getSteps());
        dayActivities.setCalories(activities.getCalories());
        dayActivities.setCollectTime(activities.getCollectTime());
        dayActivities.setPersonId(activities.getPersonId());
        return dayActivities;
    }

    public double getCalories() {
        return calories;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public int getDistance() {
        return distance;
    }

    public String getPersonId() {
        return personId;
    }

    public int getSteps() {
        return steps;
    }

    public void saveToDataBase() {
        // Needs a stored person, since its server id is read without a null check; that id limits
        // the lookup to one person's rows.
        Persons person = DatabaseHelper.getInstance().getPersonFromDataBase();
        DayActivities dayActivity = new Select()
                .from(DayActivities.class)
                .where("collectTime = ? and personId like ?",
                        this.collectTime, person.getServerId())
                .executeSingle();

        // A row already exists for this time: overwrite its measured values in place and keep its
        // personId and ids, so repeated saves for one time leave a single row.
        if (dayActivity != null) {
            dayActivity.setCalories(this.calories);
            dayActivity.setSteps(this.steps);
            dayActivity.setCollectTime(this.collectTime);
            dayActivity.setDistance(this.distance);
            dayActivity.save();
        } else {
            // No match: stamp this record with the person's server id and insert it as a new row.
            this.setDistance(this.distance);
            this.setPersonId(person.getServerId());
            this.save();
        }
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    /**
     * Formats collectTime in the device's default time zone; a time of 0 in a UTC zone prints as
     * 1970-01-01 00:00:00.
     */
    public String toString() {
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(collectTime);
        return formatDate.format(date.getTime()) + "---record-steps:" + this.steps + " distance:" + this.distance + " calories:" + this.calories + "--personId:" + this.personId;
    }

    @Override
    public Class<DayActivities> getClassType() {
        return DayActivities.class;
    }
}
