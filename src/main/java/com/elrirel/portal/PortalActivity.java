package com.elrirel.portal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.elrirel.portal.data.DataChannel;
import com.elrirel.portal.data.utils.DataUtils;
import com.elrirel.portal.data.valueobject.DataParams;
import com.elrirel.portal.data.valueobject.DataResult;

@SuppressLint("SetJavaScriptEnabled")
public class PortalActivity extends Activity {
	private Handler handler = null;
	private WebView webView;

	private void loadURL(String url){
		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	public void callMethod(String paramString1, String paramString2) {
		loadURL("javascript:" + paramString1 + "('" + paramString2 + "');");
	}

	public void homeList(String paramString) {
		final String abc = "javascript:callback('','');";
		loadURL(abc);
	}

	public void loadPage(String paramString) {
		Log.d("androidin:" + paramString);
		loadURL("file:///android_asset/www/"+paramString);
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		requestWindowFeature(1);
		webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setBuiltInZoomControls(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView paramAnonymousWebView,
					String paramAnonymousString1, String paramAnonymousString2,
					JsResult paramAnonymousJsResult) {
				return super.onJsAlert(paramAnonymousWebView,
						paramAnonymousString1, paramAnonymousString2,
						paramAnonymousJsResult);
			}

			@Override
			public void onProgressChanged(WebView paramAnonymousWebView,
					int paramAnonymousInt) {
				PortalActivity.this
						.setProgress(paramAnonymousInt * 1000);
			}

			public void onReceivedError(WebView paramAnonymousWebView,
					int paramAnonymousInt,
					String paramAnonymousString1, String paramAnonymousString2) {
				Toast.makeText(PortalActivity.this,
						paramAnonymousString1, Toast.LENGTH_SHORT)
						.show();
			}
		});
		handler = new Handler();
		webView.addJavascriptInterface(new PortalInterface(
				PortalActivity.this), "portal");

		loadPage("index.html");

		final DataChannel dataChannel = DataUtils.getDataChannel();
		dataChannel.config().debug(true);

		final DataParams dataParams = new DataParams();
		dataParams.url("/api/wcm/v1/list.json").encoding("utf-8").get().parameterContent("a=1&b=2");
		dataChannel.process(dataParams).callback(new DataChannel.DataCallBack<DataResult>() {
			@Override
			public void success(DataResult dataResult) {
				homeList("succeed.html");
				Log.d("testYiBu success:" + dataResult.getString());
			}

			@Override
			public void error(DataResult dataResult) {
				homeList("error.html");
				Log.d("testYiBu error:" + dataResult.getString());
			}
		}).getResult();
	}
}
