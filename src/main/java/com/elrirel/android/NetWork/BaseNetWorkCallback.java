/*
 * Default failure handling for Retrofit callbacks: it logs the status and error of a failed
 * response, notes a null body, and logs exception messages; subclasses extend it by overriding and
 * calling super.
 */
package com.elrirel.android.NetWork;

import com.elrirel.portal.Log;
import com.elrirel.portal.data.BaseData;
import com.elrirel.portal.data.app.RetrofitCallback;

public abstract class BaseNetWorkCallback<T extends BaseData> extends
		RetrofitCallback<T> {

	@Override
	public void error(T result) {
		if (null == result) {
			Log.e("retrofit: Server error!...response body is null");
		} else {
			Log.e("retrofit: status: " + result.getStatus() + "\t" + result.getError());
		}
	}

	@Override
	public void exception(String msg) {
		Log.e("retrofit: " + msg);
	}

}
