/*
 * Shows a dialog offering two avatar sources, camera or gallery, and hands the chosen one to a
 * shared CamerManager. One static instance is reused for every call, and getInstance(CamerManager)
 * must run before a button is clicked, because onClick uses the static manager. The window is
 * sized to 78% of the screen width and a fixed dimension height. The dialog closes itself once a
 * source has been opened.
 */
package com.elrirel.tracker.pedometer.user.profile;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elrirel.android.Utils.CamerManager;
import com.elrirel.tracker.pedometer.R;

public class ChooseProtraitDialog extends DialogFragment implements
		View.OnClickListener {
	/**
	 * Created once when the class loads; both getInstance methods return this same object.
	 */
	public static ChooseProtraitDialog chooseProtraitDialog = new ChooseProtraitDialog();
	public static ChooseProtraitDialog getInstance() {
		return chooseProtraitDialog;
	}
	/**
	 * Static, so the last manager passed in is the one every click uses.
	 */
	private static CamerManager mCamerManager;
	public static ChooseProtraitDialog getInstance(CamerManager pCamerManager) {
		mCamerManager = pCamerManager;
		return chooseProtraitDialog;
	}
	
	public static final int REQUEST_CAMERA = 121;
	public static final int REQUEST_AVATAR_FROM_PHOTO = 122;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_camera:
			// If no app can handle the camera request, dismiss is skipped, the dialog stays open
			// and a toast is shown instead.
			try{
				mCamerManager.openCamera();
				dismiss();
			}catch(ActivityNotFoundException e){
				Toast.makeText(getActivity(),R.string.can_not_get_pic_from_camera,Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
		case R.id.button_photo:
			mCamerManager.openGallery();
			dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// 去掉标题
		setStyle(DialogFragment.STYLE_NO_TITLE,R.style.dialogWithNoTitle);
        setCancelable(true);
        
		// Style and cancelability are set here, before the dialog itself is built.
		super.onCreate(savedInstanceState);
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: on a 1080 px wide screen the width is 1080 × 0.78 = 842.4, truncated to 842 px.
		getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.78),
				getResources().getDimensionPixelSize(R.dimen.dialog_height));

		View view = inflater.inflate(R.layout.layout_of_choose_protrait,
				container, false);
		view.findViewById(R.id.button_camera).setOnClickListener(this);
		view.findViewById(R.id.button_photo).setOnClickListener(this);
		return view;
	}
}
