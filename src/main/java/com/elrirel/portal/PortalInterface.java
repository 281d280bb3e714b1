/*
 * Bridge object exposed to the WebView's JavaScript, forwarding page calls to PortalActivity.
 */
package com.elrirel.portal;

import android.webkit.JavascriptInterface;

import com.elrirel.portal.data.DataChannel;
import com.elrirel.portal.data.utils.DataLog;
import com.elrirel.portal.data.utils.DataUtils;
import com.elrirel.portal.data.valueobject.DataParams;
import com.elrirel.portal.data.valueobject.DataResult;

public class PortalInterface {

	private final PortalActivity activity;

	public PortalInterface(PortalActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void callMethod(String method,
			String argument) {
		activity.callMethod(method, argument);
	}

	/**
	 * Posts postdata to url through the shared DataChannel and reads the result right after
	 * process. The escaped response text then goes to the page function named by callback, via
	 * PortalActivity.callMethod. Debug output is switched on in the shared config on every call.
	 */
	@JavascriptInterface
	public void process(String url, String paramString2, String postdata,
			String callback) {
		DataLog.debug("url:" + url);

		DataUtils.getConfig().debug(true);

		DataChannel dataChannel = DataUtils.getDataChannel();

		DataParams dataParams = new DataParams();
		dataParams.url(url).post().parameterContent(postdata);
		DataResult result = dataChannel.process(dataParams).getResult();
		DataLog.debug(result.getString());
		callMethod(callback,
				DataUtils.escape(result.getString()));
	}
}
