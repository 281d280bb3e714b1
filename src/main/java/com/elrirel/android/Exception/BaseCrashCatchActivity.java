/*
 * Installs the crash handler before super.onCreate and releases it after super.onDestroy, which
 * keeps CrashHandler's screen count balanced.
 */
package com.elrirel.android.Exception;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseCrashCatchActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler.getInstance().init(this);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CrashHandler.getInstance().cancellation();
	}
}
