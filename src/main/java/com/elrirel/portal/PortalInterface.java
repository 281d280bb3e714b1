package com.elrirel.portal;

import android.webkit.JavascriptInterface;

import com.elrirel.portal.data.DataChannel;
import com.elrirel.portal.data.utils.DataLog;
import com.elrirel.portal.data.utils.DataUtils;
import com.elrirel.portal.data.valueobject.DataParams;
import com.elrirel.portal.data.valueobject.DataResult;

public class PortalInterface {

	private final PortalActivity activity;

	public PortalInterface(PortalActivity paramPortalActivity) {
		this.activity = paramPortalActivity;
	}

	@JavascriptInterface
	public void callMethod(String paramString1,
			String paramString2) {
		activity.callMethod(paramString1, paramString2);
	}

	@JavascriptInterface
	public void process(String paramString1, String paramString2, String postdata,
			String paramString3) {
		DataLog.debug("url:" + paramString1);

		DataUtils.getConfig().debug(true);

		DataChannel dataChannel = DataUtils.getDataChannel();

		DataParams dataParams = new DataParams();
		dataParams.url(paramString1).post().parameterContent(postdata);
		DataResult localObject = dataChannel.process(dataParams).getResult();
		DataLog.debug(localObject.getString());
		callMethod(paramString3,
				DataUtils.escape(localObject.getString()));
	}
}
