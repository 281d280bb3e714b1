/*
 * Keeps a list of Activity objects shared across the whole process, so that they can be finished
 * together or one at a time. Activities are registered with addActivity. clearActivityTask
 * finishes every registered one and empties the list, while removeActivity finishes and drops a
 * single one. The list is static, so every ActivityController instance shares it, not only the one
 * returned by getInstance.
 */
package com.elrirel.tracker.pedometer.main;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityController {
    private static List<Activity> activityList = new ArrayList<>();
    public static ActivityController activityController = new ActivityController();
    /**
     * 获取ActivityController实例
     * @return ActivityController实例
     */
    public static ActivityController getInstance() {
        return activityController;
    }

    /**
     * 添加Activity
     *
     * @param activity 待添加的Activity
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 清除Activity
     */
    public void clearActivityTask() {
        Iterator<Activity> iterator = activityList.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            activity.finish();
        }
        activityList.clear();
    }

    /**
     * 关闭并移除指定的Activity
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            activityList.remove(activity);
        }
    }

}
