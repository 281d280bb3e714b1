/*
 * Computes Date boundaries for hour, day, month and year views with the default-zone Calendar, and
 * folds Activities records into per-period totals. getNewActivityFromOriginListRecord walks the
 * records in list order and asks isSame, keyed by HistoryRecordType, whether neighbouring records
 * share one calendar field. getTotalActivityFromOriginListRecord simply sums every record. All
 * methods are static and share no state, so they can be called in any order.
 */
package com.elrirel.tracker.pedometer.chart;

import com.elrirel.tracker.pedometer.database.Activities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class HistoryRecordHelper {
    
    /**
     * Returns 24 Dates, one for each hour 0 to 23 on newDate's day, each at minute and second
     * zero. The millisecond field is carried over from newDate, because only HOUR_OF_DAY, MINUTE
     * and SECOND are set. Reusing one calendar works because each getTime call builds a new Date.
     */
    public static List<Date> get24HoursStartAndEnd(Date newDate) {
        List<Date> lists = new ArrayList<Date>();
        GregorianCalendar startTime = new GregorianCalendar();
        startTime.setTime(newDate);
        
        for (int i = 0; i < 24; i++) {
            startTime.set(Calendar.HOUR_OF_DAY, i);
            startTime.set(Calendar.MINUTE, 0);
            startTime.set(Calendar.SECOND, 0);
            lists.add(startTime.getTime());
            
        }
        return lists;
    }
    
    /**
     * Calendar.add rolls across month and year boundaries, so the first day of a month yields the
     * last day of the previous month.
     */
    public static Date getBeforeDay(Date newDate) {
        GregorianCalendar clickedDate = new GregorianCalendar();
        clickedDate.setTime(newDate);
        clickedDate.add(Calendar.DATE, -1);
        return clickedDate.getTime();
    }
    
    /**
     * Returns 00:00:00 and 23:59:59 of newDate's day, in that order; milliseconds come from
     * newDate unchanged.
     */
    public static List<Date> getDailyStartAndEnd(Date newDate) {
        List<Date> lists = new ArrayList<Date>();
        GregorianCalendar startTime = new GregorianCalendar();
        startTime.setTime(newDate);
        GregorianCalendar endTime = new GregorianCalendar();
        endTime.setTime(newDate);
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);
        lists.add(startTime.getTime());
        lists.add(endTime.getTime());
        return lists;
    }
    
    /**
     * Returns minute 0 second 0 and minute 59 second 59 of newDate's hour, in that order.
     */
    public static List<Date> getHourlyStartAndEnd(Date newDate) {
        List<Date> lists = new ArrayList<Date>();
        GregorianCalendar startTime = new GregorianCalendar();
        startTime.setTime(newDate);
        GregorianCalendar endTime = new GregorianCalendar();
        endTime.setTime(newDate);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);
        lists.add(startTime.getTime());
        lists.add(endTime.getTime());
        return  lists;
    }
    
    /**
     * Merges runs of consecutive records whose compared field matches, summing steps, calories and
     * distance. Each entry carries the collect time of the last record in its run, because
     * startTime moves to every record's time. Example for day: records at 10:05, 10:40 and 11:10
     * give an entry at 10:40 holding the first two, then an entry at 11:10. An empty list gives an
     * empty result.
     */
    public static List<Activities> getNewActivityFromOriginListRecord(List<Activities> listRecord, HistoryRecordType type) {
        List<Activities> dailyActivities = new ArrayList<Activities>();
        int sumStep = 0;
        int distance = 0;
        double calories = 0;
        if (listRecord.size() > 0) {
            long startTime = listRecord.get(0).getCollectTime();
            for (int i = 0; i < listRecord.size(); i++) {
                Activities activity = listRecord.get(i);
                long collectTime = activity.getCollectTime();
                if (i == listRecord.size() -1) {
                    if (isSame(startTime, collectTime, type)) {
                    }
                }
                
                // Each record is compared with the previous record rather than the first of the
                // run, so a run lasts as long as each neighbour matches.
                if (isSame(startTime, collectTime, type)) {
                    sumStep += activity.getSteps();
                    calories += activity.getCalories();
                    distance += activity.getDistance();
                } else {
                    Activities newActivity = new Activities();
                    newActivity.setCollectTime(startTime);
                    newActivity.setSteps(sumStep);
                    newActivity.setCalories(calories);
                    newActivity.setDistance(distance);
                    dailyActivities.add(newActivity);
                    startTime = collectTime;
                    sumStep = activity.getSteps();
                    calories = activity.getCalories();
                    distance = activity.getDistance();
                }
                startTime = collectTime;
            }
            
            // The last open run is never flushed inside the loop, so it is added here.
            Activities newActivity = new Activities();
            newActivity.setCollectTime(startTime);
            newActivity.setSteps(sumStep);
            newActivity.setCalories(calories);
            newActivity.setDistance(distance);
            dailyActivities.add(newActivity);
        }
        return dailyActivities;
    }
    
    /**
     * Sums steps, calories and distance over every record. The collect time is never set, and an
     * empty list returns an Activities on which no setter was called.
     */
    public static Activities getTotalActivityFromOriginListRecord(List<Activities> listRecord) {
        Activities activity = new Activities();
        int sumStep = 0;
        int sumDistance = 0;
        double sumCalories = 0.0d;
        if (listRecord.size() > 0) {
            for (int i = 0; i < listRecord.size(); i++) {
                Activities tmp = listRecord.get(i);
                sumStep += tmp.getSteps();
                sumCalories += tmp.getCalories();
                sumDistance += tmp.getDistance();
            }
            activity.setSteps(sumStep);
            activity.setCalories(sumCalories);
            activity.setDistance(sumDistance);
        }
        return activity;
    }
    
    /**
     * Compares only the one field chosen by type, in the default time zone, and ignores larger
     * units, so for day, 10:00 on two different days matches. For total or any other value the
     * result is always false.
     */
    private static boolean isSame(long startTime, long collectTime, HistoryRecordType type) {
        Calendar startTC = Calendar.getInstance();
        Calendar collectTC = Calendar.getInstance();
        startTC.setTimeInMillis(startTime);
        collectTC.setTimeInMillis(collectTime);
        switch (type) {
            case day:
                if (startTC.get(Calendar.HOUR_OF_DAY) == collectTC.get(Calendar.HOUR_OF_DAY)) {
                    return true;
                } else {
                    return false;
                }
                
            case week:
                if (startTC.get(Calendar.DAY_OF_WEEK) == collectTC.get(Calendar.DAY_OF_WEEK)) {
                    return true;
                } else {
                    return false;
                }
            case month:
                if (startTC.get(Calendar.DATE) == collectTC.get(Calendar.DATE)) {
                    return true;
                } else {
                    return false;
                }
            case year:
                if (startTC.get(Calendar.MONTH) == collectTC.get(Calendar.MONTH)) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }
    }
    
    /**
     * The start is day 1 at 00:00:00. getActualMaximum is read after that set, so it gives the
     * length of the date's own month, for example 29 for February in a leap year.
     */
    public static List<Date> getMonthStartAndEndDate(Date date) {
        List<Date> dates = new ArrayList<Date>();
        Calendar clickedDate = Calendar.getInstance();
        clickedDate.setTime(date);
        int currentMonthIndex = clickedDate.get(Calendar.MONTH);
        int currentYear = clickedDate.get(Calendar.YEAR);
        clickedDate.set(currentYear, currentMonthIndex, 1, 0, 0, 0);
        Date startDateOfMonth = clickedDate.getTime();
        clickedDate.set(currentYear, currentMonthIndex, clickedDate.getActualMaximum(Calendar.DATE), 23, 59, 59);
        Date endDateOfMonth = clickedDate.getTime();
        dates.add(startDateOfMonth);
        dates.add(endDateOfMonth);
        return dates;
    }
    
    /**
     * Calendar months are zero-based, so 0 and 11 are January and December; the end is December 31
     * at 23:59:59.
     */
    public static List<Date> getYearDateStartAndEnd(Date date) {
        List<Date> dates = new ArrayList<Date>();
        Calendar clickedDate = Calendar.getInstance();
        clickedDate.setTime(date);
        int year = clickedDate.get(Calendar.YEAR);
        clickedDate.set(year, 0, 1, 0, 0, 0);
        Date startDateOfMonth = clickedDate.getTime();
        clickedDate.set(year, 11, 31, 23, 59, 59);
        Date endDateOfMonth = clickedDate.getTime();
        dates.add(startDateOfMonth);
        dates.add(endDateOfMonth);
        return dates;
    }
}
