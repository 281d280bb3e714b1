/*
 * Pins the date arithmetic of HistoryChartWeeklyView and Utils with fixed times parsed in the
 * default time zone. It covers week bounds, the bounds of one day, counts of days between two
 * times and the yesterday check.
 */
package com.elrirel.tracker.pedometer.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrirel.tracker.pedometer.common.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** The date rules the charts and the sync rest on. */
public class ChartRulesTest {

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Test
    public void aWeekRunsMondayToSundayWhicheverDayIsAsked() throws Exception {
        // The week's first day, a middle day and its last day late in the evening all map to the
        // same Monday 00:00:00 start and Sunday 23:59:59 end.
        for (String day : new String[] { "2026-12-14 08:00:00", "2026-12-17 12:00:00", "2026-12-20 23:00:00" }) {
            List<Date> week = HistoryChartWeeklyView.getWeekBeginAndEndDate(DAY.parse(day));
            assertEquals("2026-12-14 00:00:00", DAY.format(week.get(0)));
            assertEquals("2026-12-20 23:59:59", DAY.format(week.get(1)));
        }
    }

    @Test
    public void dayRangesAndDayCounts() throws Exception {
        Calendar day = Calendar.getInstance();
        day.setTime(DAY.parse("2026-12-16 15:30:00"));
        List<Date> range = Utils.getOneDayStartAndEndTime(day);
        assertEquals("2026-12-16 00:00:00", DAY.format(range.get(0)));
        // The day ends one millisecond before the next midnight, so the range holds every instant
        // of that day.
        assertEquals(DAY.parse("2026-12-17 00:00:00").getTime() - 1, range.get(1).getTime());
        // The later time comes first. Two days and twenty minutes that cross three midnights count
        // as 3, so the count follows calendar days, not full 24-hour spans.
        assertEquals(3, Utils.dateInterval(DAY.parse("2026-12-16 00:10:00").getTime(), DAY.parse("2026-12-13 23:50:00").getTime()));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Midnight at the start of yesterday counts as yesterday. One minute earlier belongs to
        // the day before and does not.
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        assertTrue(Utils.isYestertoday(yesterday.getTimeInMillis()));
        yesterday.add(Calendar.MINUTE, -1);
        assertFalse(Utils.isYestertoday(yesterday.getTimeInMillis()));
    }
}
