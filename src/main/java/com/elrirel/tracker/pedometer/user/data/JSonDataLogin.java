/*
 * Holds the account fields returned on login: token, profile, body measurements, goal and an
 * aggregate of steps, distance and calories.
 */
package com.elrirel.tracker.pedometer.user.data;

public class JSonDataLogin {
	public int id;
	public String token;
	public String username;
	public String birthday;
	public int sex;
	public String email;
	public Statistics statistics;
	public float height;
	public float weight;
	public float step_length;
	public int goal;
	public String avatar;
	
	/**
	 * Non-static inner class, so each instance needs an enclosing JSonDataLogin; calorie stays a
	 * double here.
	 */
	public class Statistics {
		public int steps;
		public int distance;
		public double calorie;
	}

	public int getId() {
		return id;
	}
	public String getToken() {
		return token;
	}
	public String getBirthday() {
		return birthday;
	}

	public int getGoal() {
		return goal;
	}
	
	public String getUsrname() {
		return username;
	}
	
	public String getAvatar() {
		return avatar;
	}
	public Statistics getStatistics() {
		return statistics;
	}

}
