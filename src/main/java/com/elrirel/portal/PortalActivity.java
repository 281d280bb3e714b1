/*
 * Hosts a full-screen WebView that shows pages from the app's assets, and lets those pages reach
 * Java through a PortalInterface registered as the JavaScript object named portal. Java answers a
 * page by loading javascript: URLs, and every such load is posted through a Handler created in
 * onCreate. onCreate also sends one GET through the shared DataChannel and calls the page's
 * callback function on success or error.
 */
package com.elrirel.portal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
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

	/**
	 * JavaScript-interface calls arrive off the main thread, so the WebView call is posted to the
	 * Handler made on the main thread in onCreate. The handler must be set before the first call.
	 */
	private void loadURL(String url){
		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	/**
	 * For method show and argument hi this builds javascript:show('hi');. The argument sits inside
	 * single quotes, and PortalInterface escapes it before calling.
	 */
	public void callMethod(String method, String argument) {
		loadURL("javascript:" + method + "('" + argument + "');");
	}

	public void homeList(String page) {
		loadURL("javascript:callback('','');");
	}

	public void loadPage(String page) {
		// The page name is relative to the www folder under the app's assets.
		Log.d("androidin:" + page);
		loadURL("file:///android_asset/www/"+page);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setBuiltInZoomControls(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view,
					String url, String message,
					JsResult result) {
				return super.onJsAlert(view,
						url, message,
						result);
			}

			@Override
			public void onProgressChanged(WebView view,
					int newProgress) {
				PortalActivity.this
						.setProgress(newProgress * 1000);
			}

			public void onReceivedError(WebView view,
					int errorCode,
					String description, String failingUrl) {
				Toast.makeText(PortalActivity.this,
						description, Toast.LENGTH_SHORT)
						.show();
			}
		});
		// Created before loadPage below, since loadURL posts through this handler.
		handler = new Handler();
		webView.addJavascriptInterface(new PortalInterface(
				PortalActivity.this), "portal");

		loadPage("index.html");

		// The callback is attached before getResult, so either branch can answer the page with its
		// callback function.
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
