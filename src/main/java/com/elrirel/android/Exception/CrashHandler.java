/*
 * While at least one catching screen is alive, this handler replaces the default uncaught
 * exception handler, with init and cancellation keeping the count. On a crash it adds device
 * details as extra stack frames, logs the trace, opens ExceptionActivity with it and kills the
 * process.
 */
package com.elrirel.android.Exception;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elrirel.portal.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
	/**
	 * Intent extra key that carries the formatted trace to ExceptionActivity.
	 */
	public static final String STACK_TRACE="stack_trace";
	
	private static CrashHandler sCrashHandler;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler; 
	/** the catching screens alive; the handler stays until the last one goes */
	private int mScreens;
	
	
	public static CrashHandler getInstance(){
		if(sCrashHandler == null){
			sCrashHandler = new CrashHandler();
		}
		return sCrashHandler;
	}
	
	private void handleException(String stackTrace) {
		Log.e(stackTrace);
		Intent intent = new Intent(mContext,ExceptionActivity.class);
		intent.putExtra(STACK_TRACE, stackTrace);
		// NEW_TASK is needed because the activity is started from the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * When the last catching screen goes, drops the context and restores the handler that was the
	 * default before the first init.
	 */
	public void cancellation(){
		if (--mScreens > 0) {
			return;
		}
		mContext = null;
		Thread.setDefaultUncaughtExceptionHandler(mDefaultUncaughtExceptionHandler);
	}
	
	public void init(Context context){
		mContext = context.getApplicationContext();
		// Only the first init saves and replaces the default handler, so the saved handler is
		// never this object. For example, init, init, cancellation leaves the count at 1 and the
		// handler still installed.
		if (mScreens++ == 0) {
			mDefaultUncaughtExceptionHandler=Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		
		//get stack trace element and insert devices info
		StackTraceElement[] originalStackTrace = ex.getStackTrace();
		// The three extra slots hold pseudo-frames that carry the model, release and fingerprint
		// in the file-name position, with no line number.
		StackTraceElement[] stackTrace = new StackTraceElement[originalStackTrace.length + 3];
		stackTrace[0] =new StackTraceElement("Android", "MODEL", Build.MODEL, -1);
		stackTrace[1] =new StackTraceElement("Android", "VERSION", Build.VERSION.RELEASE, -1);
		stackTrace[2] =new StackTraceElement("Android", "FINGERPRINT", Build.FINGERPRINT, -1);
	    System.arraycopy(originalStackTrace, 0, stackTrace, 3, originalStackTrace.length);  
		ex.setStackTrace(stackTrace);
		
		ex.printStackTrace(printWriter);
		handleException(info.toString());
		
		// The report screen is already started as its own task before the process ends.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

}
