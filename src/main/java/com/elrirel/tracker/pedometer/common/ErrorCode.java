package com.elrirel.tracker.pedometer.common;

public class ErrorCode {
	
	//user not exist
	public final static int USER_NOT_EXIST = 20003;
	//password error
	public static final int PASSWORD_ERROR = 20011;
	//user	has exist
	public final static int USER_HAS_EXIST = 20033;	
	//account not create 
	public final static int ACCOUNT_NOT_CREATE=500;
	//person not create
	public final static int PERSON_NOT_CREATE=404;
	//time out
	public final static int TIME_OUT=600;

}
