package com.elrirel.android.Upgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.elrirel.tracker.pedometer.R;

/**
 * Dialog showing upgrade progress with a cancel button whose clicks go to the registered listener.
 */
public class UpgradeProgressDialog extends BaseDialogFragment implements View.OnClickListener {

	private static final int BUTTON_PROGRESS_CANCEL = 8192;

	private OnCanceledButtonClickedListener mOnCanceledButtonClickedListener;

	private ProgressBar mProgress;

	private static UpgradeProgressDialog sUpgradeProgressDialog;

	public interface OnCanceledButtonClickedListener {
		public void onCanceledButtonClicked();
	}

	/**
	 * Returns one shared instance, created on the first call; every later call gets the same
	 * dialog object until it is destroyed.
	 */
	public static UpgradeProgressDialog newInstance() {
		if (sUpgradeProgressDialog == null) {
			sUpgradeProgressDialog = new UpgradeProgressDialog();
		}
		return sUpgradeProgressDialog;
	}

	@Override
	public void onClick(View view) {
		// Reads the tag that onCreateView stores under this same id key; only the cancel button
		// registers this listener.
		int tag = (Integer) view.getTag(R.id.button_progressUpgradeCancel);
		switch (tag) {
		case BUTTON_PROGRESS_CANCEL:
			mOnCanceledButtonClickedListener.onCanceledButtonClicked();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.view_progress_update,
				container, false);
		Button button = (Button) rootView
				.findViewById(R.id.button_progressUpgradeCancel);
		button.setOnClickListener(this);
		button.setTag(R.id.button_progressUpgradeCancel,
				BUTTON_PROGRESS_CANCEL);

		mProgress = (ProgressBar) rootView.findViewById(R.id.progress_upgrade);
		mProgress.setProgress(0);
		return rootView;
	}

	@Override
	public void onStop() {
		// Resets the bar; the next progress update fills it again.
		mProgress.setProgress(0);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// dismissed or gone with its screen: its views and listener are not kept
		sUpgradeProgressDialog = null;
		super.onDestroy();
	}

	public void setOnCanceledButtonClickedListener(
			OnCanceledButtonClickedListener onCanceledButtonClickedListener) {
		mOnCanceledButtonClickedListener = onCanceledButtonClickedListener;
	}

	public void setProgress(int i) {
		// Calls before onCreateView has assigned the bar are ignored.
		if (mProgress != null) {
			mProgress.setProgress(i);
		}
	}
}
