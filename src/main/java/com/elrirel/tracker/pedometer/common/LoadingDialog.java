/*
 * Shows a frameless loading layout as a dialog fragment. All callers share the single static
 * instance from getInstance, so a show from one screen and a dismiss from another act on the same
 * fragment. showDialog and dismissDialog catch errors, such as showing the instance while it is
 * already added, and only print a line.
 */
package com.elrirel.tracker.pedometer.common;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrirel.tracker.pedometer.R;

public class LoadingDialog extends DialogFragment {
	  private static LoadingDialog mLoadingDialog=new LoadingDialog();
	  
	  public static LoadingDialog getInstance(){
		return mLoadingDialog;  
	  }
	  
	  public void dismissDialog(){
		  try {
			dismiss();
		} catch (Exception e) {
			System.out.println("no dialog showing");
		}
	  }
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyle(STYLE_NO_FRAME, R.style.loading_progress);
		setCancelable(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_of_loading_dialog,
				container, false);
	}
	
	public void showDialog(FragmentManager manager,String tag){
		try {
			show(manager, tag);
		} catch (Exception e) {
			System.out.println(" dialog  is showing");
		}
	}
}
