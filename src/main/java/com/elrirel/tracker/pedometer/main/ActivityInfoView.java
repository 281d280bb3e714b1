/*
 * Shows the latest step count, calories and distance in three value and label text pairs inflated
 * from a layout. It keeps those figures so that getCurrentActvities can hand them back as an
 * Activities object. updateActivityInfo stores the new values and writes them to the views,
 * reading the person record from the database on every call to choose between kilometres and
 * miles. When the view is built from XML, styled attributes set the text colour and the sizes of
 * the labels and the values.
 */
package com.elrirel.tracker.pedometer.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.common.Utils;
import com.elrirel.tracker.pedometer.database.Activities;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;
import com.elrirel.tracker.pedometer.database.Persons;

/**
 * 用户当前实时运动数据信息统计视图
 */
public class ActivityInfoView extends LinearLayout {
    private static final String TAG = LogUtils.makeLogTag(ActivityInfoView.class);

    private TextView mTextViewSteps;
    private TextView mTextViewCalories;
    private TextView mTextViewDistance;
    private TextView mTextViewStepsKey;
    private TextView mTextViewCaloriesKey;
    private TextView mTextViewDistanceKey;

    private int mSteps = 0;
    private int mDistance = 0;
    private double mCalories = 0.0;

    public ActivityInfoView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * initView runs first because the attribute code below writes straight into the text views it
     * looks up.
     */
    public ActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

        // 自定义属性（索引：0 文字颜色，1 标签字号，2 数值字号）
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ActivityInfoView);
        // Index 1 is the label size and 2 the value size; 32 and 18 are used only when the
        // attribute is absent. setTextSize takes sp, so the pixel sizes are turned back into sp.
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // Worked example: with scaledDensity 2 and no label size attribute, getDimension returns
        // 64 px, and dividing by 2 gives back 32 sp.
        float textKeySize = typedArray.getDimension(
                1,
                32 * scaledDensity) / scaledDensity;
        float textValueSize = typedArray.getDimension(
                2,
                18 * scaledDensity) / scaledDensity;
        int textColor = typedArray.getColor(
                0,
                Color.parseColor("#797E83")); // default color
        mTextViewSteps.setTextColor(textColor);
        mTextViewDistance.setTextColor(textColor);
        mTextViewCalories.setTextColor(textColor);
        mTextViewSteps.setTextSize(textValueSize);
        mTextViewDistance.setTextSize(textValueSize);
        mTextViewCalories.setTextSize(textValueSize);
        mTextViewCaloriesKey.setTextSize(textKeySize);
        mTextViewDistanceKey.setTextSize(textKeySize);
        mTextViewStepsKey.setTextSize(textKeySize);
    }

    /**
     * The layout is inflated into this view itself, so findViewById searches its new children, and
     * every field below stays null until this runs.
     */
    private void initView(Context context) {
        inflate(context, R.layout.layout_of_activity_info_view, this);
        mTextViewSteps = (TextView) findViewById(R.id.textview_activity_steps);
        mTextViewCalories = (TextView) findViewById(R.id.textview_activity_calorie);
        mTextViewDistance = (TextView) findViewById(R.id.textview_activity_distance);
        mTextViewStepsKey = (TextView) findViewById(R.id.textview_activity_steps_key);
        mTextViewCaloriesKey = (TextView) findViewById(R.id.textview_activity_calorie_key);
        mTextViewDistanceKey = (TextView) findViewById(R.id.textview_activity_distance_key);
    }

    /**
     * 获取当前运动信息数据
     * @return activities
     */
    public Activities getCurrentActvities() {
        // Builds a fresh object from the last values given to updateActivityInfo, which are all
        // zero before any update.
        Activities activities = new Activities();
        activities.setSteps(mSteps);
        activities.setDistance(mDistance);
        activities.setCalories(mCalories);

        return activities;
    }

    /**
     * 更新当前统计数据
     * @param steps
     * @param calories
     * @param distance 单位：米
     */
    public void updateActivityInfo(
            int steps, double calories, int distance) {
        mSteps = steps;
        mCalories = calories;
        mDistance = distance;

        // 步数
        mTextViewSteps.setText(String.valueOf(mSteps));

        // getMileUnit is called on the result with no check, so the database must return a person
        // here on every update.
        Persons persons = DatabaseHelper.getInstance().getPersonFromDataBase();

        // 热量
        mTextViewCalories.setText(String.valueOf((int) mCalories));

        // 距离（默认为公里单位）
        double km = (distance / 1000.0);
        if (persons.getMileUnit()) {
            // 将公里转换为英里
            double miles = km * 1000 / 1609.3;

            mTextViewDistance.setText(String.valueOf(
                    Utils.getDecimalDouble(miles, 2,4))); // 保留两位小数
            // The label is rewritten together with the value, so the unit shown always matches the
            // number in either branch.
            mTextViewDistanceKey.setText(R.string.miles_unit_mile);
        } else {
            mTextViewDistance.setText(String.valueOf(
                    Utils.getDecimalDouble(km, 2,4))); // 保留两位小数
            mTextViewDistanceKey.setText(R.string.miles_unit);
        }
    }


}
