/*
 * An AsyncTask that keeps its own cancel flag. cancel() sets the flag, then asks AsyncTask to
 * cancel and interrupt the task if it is running.
 */
package com.elrirel.portal.data.channel.thread;

import android.os.AsyncTask;

import com.elrirel.portal.data.channel.DataThread;
import com.elrirel.portal.data.valueobject.DataResult;

public abstract class AndroidThread extends AsyncTask<Void, Integer, DataResult> implements DataThread {
	private Boolean cancel = false;

	public void cancel() {
		cancel = true;
		super.cancel(true);
	}

	public Boolean isCancel() {
		return cancel;
	}

}
