/*
 * Crash report screen started by CrashHandler. It shows the stack trace passed in its intent and
 * lets the user email it, restart the app, or expand the trace. All clickable views share one
 * listener and are told apart by the integer tags set in onCreate. The screen finishes itself
 * whenever it stops.
 */
package com.elrirel.android.Exception;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrirel.tracker.pedometer.R;

public class ExceptionActivity extends Activity implements View.OnClickListener{
	/**
	 * These are view tags read back in onClick, and only their distinctness matters.
	 */
	private static final int SEND_EMAIL = 0x3000;
	private static final int RESTART = 0x3001;
	private static final int EXCEPTION_DETAIL = 0x3002;
	private TextView mTextViewExceptionDetails;
	private ImageView mImageViewArrow;
	private String mStackTrace;
	
	@Override
	public void onClick(View clickView) {
		int tag = (Integer) clickView.getTag();
		switch (tag) {
		case SEND_EMAIL:
			Intent send = new Intent(Intent.ACTION_SEND);
			// The subject is this class's package name followed by a tab and a fixed label, and
			// the body is the full trace.
			String subject = getClass().getPackage().getName()+"\tUncaughtException";
			String body = mStackTrace;
			send.setType("plain/text");
			send.putExtra(Intent.EXTRA_EMAIL, new String[] { "crash-report@mail.example" });
			send.putExtra(Intent.EXTRA_SUBJECT, subject);
			send.putExtra(Intent.EXTRA_TEXT, body);
			startActivity(Intent.createChooser(send, "Please choose mail to send"));
			break;
		case RESTART:
			// Relaunches through this package's launch intent. CLEAR_TOP drops any activities
			// above the launch activity if it is still in the task.
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		case EXCEPTION_DETAIL:
			// Both the title text and the arrow carry this tag, so clicking either one toggles the
			// details and flips the arrow icon.
			if(mTextViewExceptionDetails.getVisibility() == View.GONE){
				mImageViewArrow.setImageResource(android.R.drawable.arrow_up_float);
				mTextViewExceptionDetails.setVisibility(View.VISIBLE);
			}else{
				mImageViewArrow.setImageResource(android.R.drawable.arrow_down_float);
				mTextViewExceptionDetails.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exception);
		Button button = (Button) findViewById(R.id.button_send_email);
		button.setTag(SEND_EMAIL);
		button.setOnClickListener(this);
		
		button = (Button) findViewById(R.id.button_restart);
		button.setTag(RESTART);
		button.setOnClickListener(this);
		
		TextView exceptionDetailsTitle = (TextView) findViewById(R.id.textView_exception_detail_title);
		exceptionDetailsTitle.setTag(EXCEPTION_DETAIL);
		exceptionDetailsTitle.setOnClickListener(this);
		
		mImageViewArrow = (ImageView) findViewById(R.id.imageView_exception_arrow);
		mImageViewArrow.setTag(EXCEPTION_DETAIL);
		mImageViewArrow.setOnClickListener(this);
		
		mTextViewExceptionDetails = (TextView) findViewById(R.id.textView_exception_details);
		mTextViewExceptionDetails.setMovementMethod(ScrollingMovementMethod.getInstance());
		// The details start hidden, which matches the down arrow the toggle expects.
		mTextViewExceptionDetails.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reading the trace here refreshes it each time the screen resumes, and "RuntimeException"
		// is shown when the extra is absent.
		mStackTrace = getIntent().getExtras().getString(CrashHandler.STACK_TRACE,"RuntimeException");
		mTextViewExceptionDetails.setText(mStackTrace);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop keeps the report screen from staying in the back stack once it is
		// hidden.
		finish();
	}

}
