/*
 * Holds the user profile row in t_person: body data, daily goal, unit and display settings,
 * running statistics and the cloud server id. Fields start with defaults (weight 70, height 170,
 * goal 10000, empty strings, false flags), so a fresh object is usable before anything is set.
 * getRichGender packs gender and several boolean settings into one int, and the static isGender
 * helpers read single bits back out of such an int. Two JSON views exist: getUpdateJsonObject with
 * a fixed subset of profile fields and toJsonObject with a Gson dump of the object.
 */
package com.elrirel.tracker.pedometer.database;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.elrirel.portal.data.NoSerialize;
import com.elrirel.portal.data.cache.data.CloudData;
import com.elrirel.tracker.pedometer.alarm.Alarms;
import com.elrirel.tracker.pedometer.common.SharedPreferencesManager;
import com.elrirel.tracker.pedometer.common.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "t_person")
public class Persons extends Model implements CloudData<Persons> {
    /**
     * Plain gender code, expected to be Gender.MALE or Gender.FEMALE, because getRichGender adds
     * it unshifted into bit 0.
     */
    @Column(name = "gender")
    private int gender;

    /**
     * Text date in yyyy-MM-dd form, the pattern getUserAgeFromBirthday parses.
     */
    @Column(name = "birthDate")
    private String birthDate = "";

    @Column(name = "weight")
    private float weight = 70f;

    @Column(name = "height")
    private float height = 170f;

    @Column(name = "goal")
    private int goal = 10000;

    @Column(name = "accountId")
    @NoSerialize
    private String accountId = "";

    @Column(name = "nickName")
    private String nickName;

    @Column(name = "photoUrl")
    private String photoUrl;

    /**
     * Cloud id of this profile; the activity and sleep tables store it as their personId and match
     * rows against it.
     */
    @Column(name = "serverId")
    @NoSerialize
    private String serverId;

    @Column(name = "stepLength")
    private int stepLength;

    @Column(name = "statisticsSteps")
    private int statisticsSteps;

    @Column(name = "statisticsDistance")
    private int statisticsDistance;

    @Column(name = "statisticsCalorie")
    private double statisticsCalorie;

    @Column(name = "hour24Unit")
    private boolean hour24Unit = false;

    @Column(name = "mileUnit")
    private boolean mileUnit = false;

    @Column(name = "screenResume")
    private boolean screenResume = false;


    @Column(name = "weekDateMenu")
    private boolean weekDateMenu = false;

    @Column(name = "disconnectVirbriate")
    private boolean disconnectVirbriate = false;



    /**
     * Sets every String field and flag explicitly so no string starts null; weight, height and
     * goal keep their field initializers.
     */
    public Persons() {
        nickName = "";
        photoUrl = "";
        birthDate = "";
        serverId = "";
        hour24Unit = false;
        mileUnit = false;
        screenResume = false;
        weekDateMenu = false;
        disconnectVirbriate = false;
    }

    @Override
    public void setData(Persons newData) {

    }

    /**
     * Finds the Accounts row whose accountId equals the one saved in shared preferences;
     * executeSingle gives the first match, or null when none exists.
     */
    public static Accounts getPersonAccount(Context context) {
        return new Select()
                .from(Accounts.class)
                .where("accountId = ?", SharedPreferencesManager.getInstance(context).getUserAccountId())
                .executeSingle();
    }

    public String getAccountId() {
        return accountId;
    }


    public String getBirthDate() {
        return birthDate;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Bit layout: 0 gender, 1 set in 12-hour mode, 2 mile unit, 3 screen resume, 4
     * Utils.isLunarZHSetting, 5 week date menu, 6 set when disconnectVirbriate is false. It first
     * overwrites hour24Unit with the system's current 24-hour mode. Example: female, 24-hour mode,
     * miles on, other flags false gives 0x40 + 0x4 + 0x1 = 0x45, which is 69.
     */
    public int getRichGender(Context context) {
        boolean is24hour = Alarms.get24HourMode(context);
        this.hour24Unit = is24hour;
        boolean isLuner = Utils.isLunarZHSetting();
        int theB4 = (isLuner ? 1 : 0) * 0x10;
        int theB3 = (this.screenResume ? 1 : 0) * 0x8;
        int theB2 = (this.mileUnit ? 1 : 0) * 0x4;
        int theB1 = (this.hour24Unit ? 0 : 1) * 0x2;
        int theB0 = this.gender;
        int theB5 = (this.weekDateMenu ? 1 : 0) * 0x20;
        int theB6 = (this.disconnectVirbriate ? 0 : 1) * 0x40;

        // Each term is a distinct power of two times 0 or 1, so the sum acts like a bitwise OR as
        // long as gender stays 0 or 1.
        return theB6 + theB5 + theB4 + theB3 + theB2 + theB1 + theB0;
    }

    public int getGoal() {
        return goal;
    }

    public float getHeight() {
        return height;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getServerId() {
        return serverId;
    }

    public int getStepLength() {
        return stepLength;
    }

    public int getstatisticsSteps() {
        return statisticsSteps;
    }

    public int getStatisticsDistance() {
        return statisticsDistance;
    }

    public double getStatisticsCalorie() {
        return statisticsCalorie;
    }

    /**
     * Holds only ten profile fields; accountId, serverId, the statistics and the screen, week menu
     * and vibrate flags are left out. A JSONException is printed and the object built so far is
     * returned.
     */
    public JSONObject getUpdateJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("birthDate", this.birthDate);
            jsonObject.put("weight", this.weight);
            jsonObject.put("height", this.height);
            jsonObject.put("nickName", this.nickName);
            jsonObject.put("photoUrl", this.photoUrl);
            jsonObject.put("gender", this.gender);
            jsonObject.put("stepLength", this.stepLength);
            jsonObject.put("goal", this.goal);
            jsonObject.put("hour24Unit", this.hour24Unit);
            jsonObject.put("mileUnit", this.mileUnit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Age is the absolute difference of calendar years only, ignoring month and day, so a birth
     * late in a year already counts a full year on January 1. An unparseable birthDate is caught
     * and gives 0.
     */
    public int getUserAgeFromBirthday() {
        int userage = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            int yearNow = calendar.get(Calendar.YEAR);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            calendar.setTime(sdf.parse(this.birthDate));
            int yearBirth = calendar.get(Calendar.YEAR);
            userage = Math.abs(yearNow - yearBirth);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        return userage;
    }

    /**
     * Keeps the current time of day, sets the year to now minus age with month index 1 and day 1,
     * and returns epoch milliseconds; age 0 stays in the current year.
     */
    public long getUserBirthdayFromAge(int age) {
        Calendar calendarBirth = Calendar.getInstance();
        int currentYear = calendarBirth.get(Calendar.YEAR);
        int birthYear = currentYear - age;
        calendarBirth.set(birthYear, 1, 1);
        return calendarBirth.getTime().getTime();
    }

    public float getWeight() {
        return weight;
    }

    public void setHour24Unit(Context context, boolean hour24Unit) {
        this.hour24Unit = hour24Unit;
        this.hour24Unit = Alarms.get24HourMode(context);
    }

    public boolean getScreenResume() {
        return screenResume;
    }

    public void setScreenResume(boolean screenResume) {
        this.screenResume = screenResume;
    }

    public boolean getWeekDateMenu() {
        return weekDateMenu;
    }

    public void setWeekDateMenu(boolean weekDateMenu) {
        this.weekDateMenu = weekDateMenu;
    }

    public boolean getDisconnectVirbriate() {
        return disconnectVirbriate;
    }

    public void setDisconnectVirbriate(boolean disconnectVirbriate) {
        this.disconnectVirbriate = disconnectVirbriate;
    }

    public boolean getMileUnit() {
        return mileUnit;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }


    public void setMileUnit(boolean mileUnit) {
        this.mileUnit = mileUnit;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    /**
     * Reads bit 0 of a value packed by getRichGender and returns it as an int: 1 for female, 0 for
     * male.
     */
    public static int isGenderFemale(int gender) {
        return (gender) & 0x1;
    }

    /**
     * Bit 1 is stored inverted, so a clear bit means 24-hour mode; for 0x45, (0x45 >> 1) & 1 is 0,
     * giving true.
     */
    public static boolean isGenderHour24Unit(int gender) {
        int A = (gender >> 0x1) & 0x1;
        return A <= 0x0;
    }

    /**
     * Bit 2; for 0x45, (0x45 >> 2) & 1 is 1, so miles are on.
     */
    public static boolean isGenderMileUnit(int gender) {
        int A = (gender >> 0x2) & 0x1;
        return A > 0x0;
    }

    public static boolean isGenderScreenResume(int gender) {
        int A = (gender >> 0x3) & 0x1;
        return A > 0x0;
    }

    public static boolean isGWeekDateMenu(int gender) {
        int A = (gender >> 0x5) & 0x1;
        return A > 0x0;
    }

    /**
     * Bit 6 is also inverted: a set bit returns false, matching how getRichGender writes it.
     */
    public static boolean isDisconnectVirbriate(int gender) {
        int A = (gender >> 0x6) & 0x1;
        return !(A > 0x0);
    }

    @Override
    public void setId(String id) {
        // The cloud id goes into serverId, which the activity and sleep tables use as personId.
        this.serverId = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setStepLength(int stepLength) {
        this.stepLength = stepLength;
    }

    /**
     * Int overloads widen into the float fields, so callers with whole numbers need no cast.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setstatisticsSteps(int statisticsSteps) {

        this.statisticsSteps = statisticsSteps;

    }

    public void setStatisticsDistance(int statisticsDistance) {

        this.statisticsDistance = statisticsDistance;

    }

    public void setStatisticsCalorie(double statisticsCalorie) {

        this.statisticsCalorie = statisticsCalorie;
    }

    /**
     * Serializes this object with Gson and reparses the text as a JSONObject; returns null when
     * that parse throws.
     */
    public JSONObject toJsonObject() {
        Gson gson = new Gson();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(gson.toJson(this));
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
        }

        return jsonObject;
    }

    public String toString() {
        return "name:" + this.nickName + "-weight:" + this.weight + "-height:" + this.height + "-gender:" + this.gender + "-birthDate:" + this.birthDate + "-stepLength:" + this.stepLength + "-goal:" + this.goal + "-hour24Unit:" + this.hour24Unit + "-mileUnit:" + this.mileUnit;
    }

    @Override
    public Class<Persons> getClassType() {
        return Persons.class;
    }
    /**
     * Gender type
     */
    public static class Gender {

        /**
         * Values for gender, fitting bit 0 of the packed int.
         */
        public static final int MALE = 0;
        public static final int FEMALE = 1;
    }
}
