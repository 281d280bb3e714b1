/*
 * Chart periods; HistoryRecordHelper groups records by one calendar field each.
 */
package com.elrirel.tracker.pedometer.chart;

public enum HistoryRecordType {
    day,
    month,
    total,
    week,
    year
}
