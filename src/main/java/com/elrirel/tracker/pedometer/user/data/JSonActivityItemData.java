/*
 * Holds the distance, step and calorie totals of one record; calories are kept fractional but
 * returned whole.
 */
package com.elrirel.tracker.pedometer.user.data;

public class JSonActivityItemData {
	private int distance;
	private int steps;
	private double calorie;
	
	public int getStep(){
		return steps;
	}
	public int getDistance(){
		return distance;
	}
	public int getCalorie(){
		// The cast drops the fraction rather than rounding, e.g. a stored 12.9 is returned as 12.
		return (int)calorie;
	}
	
}
