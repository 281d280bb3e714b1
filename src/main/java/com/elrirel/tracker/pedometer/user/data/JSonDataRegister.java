/*
 * Carries the account fields from registration, like the login data but without statistics; every
 * field is public, so the getters are not the only access.
 */
package com.elrirel.tracker.pedometer.user.data;

public class JSonDataRegister {
	public int id;
	public String token;
	public String username;
	public String birthday;
	public int sex;
	public String email;
	public float step_length;
	public float height;
	public float weight;
	public int goal;
	public String avatar;

	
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
}
