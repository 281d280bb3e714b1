/*
 * Shows a small two-button confirmation dialog with a title and a message, and passes the button
 * taps to a listener the caller supplies. getInstance stores the texts in static fields. The
 * caller then registers the listener with setOnAlertDialogListener before showing the dialog, and
 * onCreateView copies the static texts into the inflated layout. Because the texts are static,
 * every instance displays whatever the latest getInstance call stored.
 */
package com.elrirel.tracker.pedometer.common;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrirel.tracker.pedometer.R;

public class AlertDialog extends DialogFragment implements View.OnClickListener{	
	public interface OnAlertDialogClickListener{
		void onLeftButtonClick(DialogFragment dialog);
		void onRightButtonClick(DialogFragment dialog);
	}
	private OnAlertDialogClickListener mAlertDialogClickListener;
	private TextView mTextViewTitle;
	private static String mTitle;
	private TextView mTextViewContent;
	private static String mContent;
	
	public static AlertDialog getInstance(String title,String content){
		mTitle=title;
		mContent=content;
		// A new dialog for each caller, so none is added twice or outlives its screen.
		return new AlertDialog();
	}
	
	/**
	 * Maps button_cancle to the left callback and button_ok to the right one. The dialog does not
	 * dismiss itself here, so the listener decides whether to close it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancle:
			mAlertDialogClickListener.onLeftButtonClick(AlertDialog.this);
			break;
		case R.id.button_ok:
			mAlertDialogClickListener.onRightButtonClick(AlertDialog.this);
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.dialogWithNoTitle);
		setCancelable(true);
		// One the system recreates has lost its caller's listener, and its page is gone too.
		if (mAlertDialogClickListener == null) {
			dismiss();
		}
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();     
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// The window is sized to 73% of the screen width, truncated to whole pixels, so 1080 px
		// gives 788 px, with a fixed height from dimen.dialog_height.
		getDialog().getWindow().setLayout((int) (0.73 * screenWidth), 
				getResources().getDimensionPixelSize(R.dimen.dialog_height));

		View view = inflater.inflate(R.layout.layout_of_alert_dialog, container,
				false);
		mTextViewTitle=(TextView) view.findViewById(R.id.textview_dialog_title);
		mTextViewContent=(TextView) view.findViewById(R.id.textview_dialog_content);
		mTextViewTitle.setText(mTitle);
		mTextViewContent.setText(mContent);
		view.findViewById(R.id.button_cancle).setOnClickListener(this);
		view.findViewById(R.id.button_ok).setOnClickListener(this);
		return view;
	}
	
	public void setOnAlertDialogListener(OnAlertDialogClickListener listener){
		mAlertDialogClickListener=listener;
	}
}
