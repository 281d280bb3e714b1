/*
 * Stores one step, distance and calorie record per collect time for the current person as an
 * ActiveAndroid row in t_yearactivities, acting as a CloudData item whose cloud id lives in
 * serverId. Static helpers copy the five data fields between this type and Activities, one object
 * or a whole list at a time. saveToDataBase upserts by collectTime and the stored person's server
 * id: the matching row gets the new values, otherwise this object is inserted.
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

@Table(name = "t_yearactivities")
public class YearActivities extends Model implements CloudData<YearActivities> {
    @Column(name = "personId")
    @NoSerialize
    private String personId;

    /**
     * Record time in epoch milliseconds, as toString reads it through Date; with personId it is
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
    public void setData(YearActivities newData) {

    }

    @Override
    public void setId(String id) {
        // The cloud id goes into serverId, apart from the row id that Model manages.
        this.serverId = id;
    }

    /**
     * Copies distance, steps, calories, collect time and person id into a new unsaved row;
     * serverId stays unset.
     */
    public static YearActivities changeNormalActToYearAct(Activities activities) {
        YearActivities yearActivities = new YearActivities();
        yearActivities.setDistance(activities.getDistance());
        yearActivities.setSteps(activities.getSteps());
        yearActivities.setCalories(activities.getCalories());
        yearActivities.setCollectTime(activities.getCollectTime());
        yearActivities.setPersonId(activities.getPersonId());
        return yearActivities;
    }

    /**
     * A null list yields an empty list; otherwise each element is converted in order, so positions
     * match the input.
     */
    public static List<Activities> changeYearActListToNormalActList(List<YearActivities> yearActivities) {
        List<Activities> activitieses = new ArrayList<Activities>();
        if (yearActivities != null) {
            for (YearActivities act : yearActivities) {
                activitieses.add(changeYearActToNormalAct(act));
            }
        }
        return activitieses;
    }

    /**
     * Copies the same five fields back; serverId is not carried and nothing is saved.
     */
    public static Activities changeYearActToNormalAct(YearActivities yearActivitie) {
        Activities activities = new Activities();
        activities.setDistance(yearActivitie.getDistance());
        activities.setSteps(yearActivitie.getSteps());
        activities.setCalories(yearActivitie.getCalories());
        activities.setCollectTime(yearActivitie.getCollectTime());
        activities.setPersonId(yearActivitie.getPersonId());
        return activities;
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
        YearActivities yearActivity = new Select()
                .from(YearActivities.class)
                .where("collectTime = ? and personId like ?",
                        this.collectTime, person.getServerId())
                .executeSingle();

        // A row already exists for this time: overwrite its measured values in place and keep its
        // personId and ids, so repeated saves for one time leave a single row.
        if (yearActivity != null) {
            yearActivity.setCalories(this.calories);
            yearActivity.setSteps(this.steps);
            yearActivity.setCollectTime(this.collectTime);
            yearActivity.setDistance(this.distance);
            yearActivity.save();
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
    public Class<YearActivities> getClassType() {
        return YearActivities.class;
    }
}
