/*
 * Stores one timed pedometer sample (steps, distance and calories) per row in t_activities, tied
 * to a person by personId. saveToDataBase upserts the sample for the person DatabaseHelper reports
 * as current, so saving the same collectTime again updates one row instead of adding another.
 * getCollectTime turns values that look like seconds into milliseconds, while the queries here and
 * in DatabaseHelper compare the raw stored column.
 */
package com.elrirel.tracker.pedometer.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.elrirel.portal.data.NoSerialize;
import com.elrirel.portal.data.cache.data.CloudData;

import java.text.SimpleDateFormat;
import java.util.Date;

@Table(name = "t_activities")
public class Activities extends Model implements CloudData<Activities> {

    @Column(name = "calories")
    private double calories = 0;

    @Column(name = "collectTime")
    private long collectTime;

    @Column(name = "distance")
    private int distance = 0;

    /**
     * Holds the owning Persons.serverId. saveToDataBase fills it, and it is marked NoSerialize
     * together with serverId.
     */
    @Column(name = "personId")
    @NoSerialize
    private String personId;

    @Column(name = "serverId")
    @NoSerialize
    private String serverId;

    @Column(name = "steps")
    private int steps = 0;

    public double getCalories() {
        return calories;
    }

    @Override
    public Class<Activities> getClassType() {
        return Activities.class;
    }

    /**
     * Stored values below 14000000000 are treated as seconds and scaled to milliseconds. For
     * example, 1400000000 returns 1400000000000, and a value already in milliseconds, such as
     * 1400000000000, is returned as is.
     */
    public long getCollectTime() {
        return collectTime < 14000000000l ? collectTime * 1000 : collectTime;
    }

    public int getDistance() {
        return distance;
    }

    public String getPersonId() {
        return personId;
    }

    public String getServerId() {
        return serverId;
    }


    public int getSteps() {
        return steps;
    }

    /**
     * Upsert keyed on the raw stored collectTime and the current person's serverId. A match gets
     * this sample's values. Otherwise this row is saved with the person's id. Without a current
     * person (logged out) nothing is saved.
     */
    public void saveToDataBase() {
        Persons person = DatabaseHelper.getInstance().getPersonFromDataBase();
        if (person == null) {
            return;
        }
        Activities activitiesRecord = new Select().from(Activities.class).where("collectTime = ? and personId like ?", collectTime, person.getServerId()).executeSingle();
        if (activitiesRecord != null) {
            activitiesRecord.setCalories(calories);
            activitiesRecord.setSteps(steps);
            activitiesRecord.setDistance(distance);
            activitiesRecord.setCollectTime(collectTime);
            activitiesRecord.save();
        } else {
            setCalories(calories);
            setSteps(steps);
            setDistance(distance);
            setCollectTime(collectTime);
            // Only a new row gets personId here; a matched row already carries it, because the
            // lookup filtered on it.
            setPersonId(person.getServerId());
            save();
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

    @Override
    public void setData(Activities CloudData) {

    }

    /**
     * Keeps the cloud-assigned id in serverId; DatabaseHelper.getSleepRecord copies it onto the
     * sleep records it derives.
     */
    @Override
    public void setId(String serverId) {
        this.serverId=serverId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    @Override
    public String toString() {
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return simpleDateFormat.format(Long.valueOf(new Date(collectTime).getTime()))+"---record-"+"steps:"+steps+" distance:"+distance+" calories:"+calories+"--"+"personId:"+personId;
    }

}
