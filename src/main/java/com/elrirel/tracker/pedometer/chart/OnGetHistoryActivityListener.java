/*
 * Callback pair marking the start and end of loading history activity.
 */
package com.elrirel.tracker.pedometer.chart;

public interface OnGetHistoryActivityListener {
    
    void startToGetActivity();
    
    void getActivityFinished();
}
