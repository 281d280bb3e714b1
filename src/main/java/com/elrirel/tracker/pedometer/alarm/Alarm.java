package com.elrirel.tracker.pedometer.alarm;

/**
 * One of the band's 8 alarm slots. The band keeps each alarm as "HH:mm:E", E being 1 when it is on.
 */
public class Alarm {

	public final int index;
	public int hour;
	public int minutes;
	public boolean enabled;

	/**
	 * A malformed content gives an alarm at 00:00 that is off.
	 */
	public Alarm(String content, int index) {
		this.index = index;
		String[] fields = content.trim().split(":");
		try {
			hour = Integer.parseInt(fields[0]);
			minutes = Integer.parseInt(fields[1]);
			enabled = "1".equals(fields[2]);
		} catch (RuntimeException e) {
			hour = 0;
			minutes = 0;
			enabled = false;
		}
	}

	/**
	 * @return the alarm as the band keeps it
	 */
	public String getContent() {
		return String.format("%02d:%02d:%d", hour, minutes, enabled ? 1 : 0);
	}
}
