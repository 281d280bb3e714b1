/*
 * Stores one sleep quality value per collect time for the current person as an ActiveAndroid row
 * in t_sleepQualities, acting as a CloudData item. saveToDataBase upserts by collectTime and the
 * stored person's server id, and getQuality caps readings against SLEEEP_YAXISMAX_VALUE for
 * display.
 */
package com.elrirel.tracker.pedometer.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.elrirel.portal.data.NoSerialize;
import com.elrirel.portal.data.cache.data.CloudData;
import com.elrirel.tracker.pedometer.common.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

@Table(name = "t_sleepQualities")
public class SleepQualities extends Model implements CloudData<SleepQualities> {
    /**
     * Top of the y axis for sleep quality; getQuality keeps larger readings just below it.
     */
    public static final int SLEEEP_YAXISMAX_VALUE = 180;
    @Column(name = "personId")
    @NoSerialize
    private String personId;

    @Column(name = "collectTime")
    private long collectTime;

    @Column(name = "quality")
    private int quality = 0;

    @Column(name = "serverId")
    @NoSerialize
    private String serverId;

    public long getCollectTime() {
        return collectTime;
    }

    public String getPersonId() {
        return personId;
    }

    /**
     * Values above 180 come back as 177, e.g. 200 gives 177, while 180 itself is returned as is;
     * the stored field is not changed.
     */
    public int getQuality() {
        if(quality > SLEEEP_YAXISMAX_VALUE){
            return SLEEEP_YAXISMAX_VALUE - 3;
        }
        return quality;
    }

    /**
     * Needs a stored person, whose server id limits the lookup to that person's rows at this
     * collect time.
     */
    public void saveToDataBase() {
        Persons person = DatabaseHelper.getInstance().getPersonFromDataBase();
        SleepQualities sleepQuality = new Select()
                .from(SleepQualities.class)
                .where("collectTime = ? and personId like ?",
                        this.collectTime, person.getServerId())
                .executeSingle();

        // Update path copies quality and time but keeps the row's own personId, so one time keeps
        // one row.
        if(sleepQuality != null){
            sleepQuality.setQuality(this.quality);
            sleepQuality.setCollectTime(this.collectTime);
            sleepQuality.save();
            LogUtils.LOGD(LogUtils.makeLogTag(Activities.class), "sleep quality exist replace it" );
        } else {
            LogUtils.LOGD(LogUtils.makeLogTag(Activities.class), "sleep quality no exist add it");
            // No match: stamp the person's server id on this object before inserting it.
            this.setPersonId(person.getServerId());
            this.save();
        }
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public void setData(SleepQualities newData) {

    }

    @Override
    public void setId(String id) {

    }

    /**
     * collectTime is epoch milliseconds, formatted in the default time zone.
     */
    public String toString(){
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        return "time:"+formatDate.format(new Date(collectTime))+"--quality:"+quality;
    }

    @Override
    public Class<SleepQualities> getClassType() {
        return null;
    }
}
