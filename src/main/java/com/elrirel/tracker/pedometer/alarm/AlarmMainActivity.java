/*
 * Shows each stored alarm as a check box. Ticking it switches the alarm on or off, and a long
 * press opens a time picker; both edit a private copy of the list held by Alarms. Save replaces
 * the shared list with the edited alarms, sends their "HH:mm:E" strings to the band through
 * PedometerManager and closes the screen. Leaving the screen lets history reading run again.
 */
package com.elrirel.tracker.pedometer.alarm;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.pedometerapi.PedometerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm screen: shows the band's alarms, lets each be switched and timed, and writes them back
 * to the band.
 */
public class AlarmMainActivity extends Activity {

	private LinearLayout mAlarmList;
	/** A copy of the band's alarms to edit; only Save hands it on. */
	private final List<Alarm> mAlarms = new ArrayList<Alarm>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_main);
		mAlarmList = (LinearLayout) findViewById(R.id.layout_alarm_list);
		for (Alarm alarm : Alarms.getAlarms()) {
			// Rebuilding each alarm from its content gives a separate object with the same index,
			// so the shared alarms stay unchanged while the user edits; for example, "07:30:1"
			// becomes hour 7, minutes 30, on.
			mAlarms.add(new Alarm(alarm.getContent(), alarm.index));
		}
		for (final Alarm alarm : mAlarms) {
			final CheckBox checkBox = new CheckBox(this);
			checkBox.setChecked(alarm.enabled);
			checkBox.setText(getTimeText(alarm));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					alarm.enabled = isChecked;
				}
			});
			checkBox.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new TimePickerDialog(AlarmMainActivity.this, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							alarm.hour = hourOfDay;
							alarm.minutes = minute;
							// Only the label is redrawn; the tick state is untouched, so picking a
							// new time keeps the alarm's on/off setting.
							checkBox.setText(getTimeText(alarm));
						}
					}, alarm.hour, alarm.minutes, Alarms.get24HourMode(AlarmMainActivity.this)).show();
					return true;
				}
			});
			mAlarmList.addView(checkBox);
		}
		findViewById(R.id.button_alarm_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> clocks = new ArrayList<String>();
				// Clearing first means each save leaves only the edited alarms in the shared list,
				// rather than adding them after the old ones.
				Alarms.cleanAlarmList();
				for (Alarm alarm : mAlarms) {
					clocks.add(alarm.getContent());
					Alarms.addAlarm(alarm);
				}
				// The strings keep the order of mAlarms, which is the order the alarms were read
				// and shown.
				PedometerManager.getPedometerManager().writePedometerClock(clocks);
				Toast.makeText(AlarmMainActivity.this, R.string.alarm_saved, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	private String getTimeText(Alarm alarm) {
		return String.format("%02d:%02d", alarm.hour, alarm.minutes);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// MainActivity blocked the history reading while this screen was open.
		PedometerManager.getPedometerManager().setBlockReadhistory(false);
	}
}
