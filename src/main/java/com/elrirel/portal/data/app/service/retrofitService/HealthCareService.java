/*
 * Gives callers a HealthCareRService built against one base address, with an interceptor that is
 * given an "application" pair and an "accessToken" pair as its header list. Three of the four
 * calls pass straight through to the Retrofit interface. getSubscribeContentList also turns its
 * parameter wrapper into a JSON query string and wraps the caller's callback. On success, that
 * wrapper rewrites each content url before the caller sees it. The inner callback reads the base
 * address stored by the constructor to make relative urls absolute.
 */
package com.elrirel.portal.data.app.service.retrofitService;

import com.google.gson.Gson;
import com.elrirel.portal.data.BaseData;
import com.elrirel.portal.data.BaseDataInterceptor;
import com.elrirel.portal.data.RestAdapterFactory;
import com.elrirel.portal.data.RestAdapterFactory.RestAdapterConfig;
import com.elrirel.portal.data.app.RetrofitCallback;
import com.elrirel.portal.data.app.service.domain.ServiceContent;
import com.elrirel.portal.data.app.service.domain.ServiceContentPage;
import com.elrirel.portal.data.app.service.domain.ServicesPage;
import com.elrirel.portal.data.app.service.domain.ServicesParameterWrapper;
import com.elrirel.portal.data.app.service.domain.SubscribeParameterWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import retrofit.RestAdapter;

public class HealthCareService {

	private final HealthCareRService mService;
	/**
	 * Kept so the content-list callback can prefix relative urls with the same base address the
	 * adapter uses.
	 */
	private String mAddress;
	
	public HealthCareService(String address, String appName, String accessToken) {
		// Sized for the two header pairs added just below.
		List<NameValuePair> headerList = new ArrayList<NameValuePair>(2);
		headerList.add(new BasicNameValuePair("application", appName));
		headerList.add(new BasicNameValuePair("accessToken", accessToken));
		mAddress = address;
		// The pairs go in the middle argument, which WcmDataInterceptor's constructor names
		// headerList; the template and query lists are null.
		RestAdapter restAdapter = RestAdapterFactory.createRestAdapter(
				address, RestAdapterConfig.DEBUG_DEFAULT, new BaseDataInterceptor(null,headerList,null));
		mService = restAdapter.create(HealthCareRService.class);
	}

	public void getServiceList(String personId, RetrofitCallback<ServicesPage> callback){
		mService.getServiceList(personId, callback);
	}
	
	public void getSubscribeContentList(
			String personId, 
			SubscribeParameterWrapper params, RetrofitCallback<ServiceContentPage> callback){
		// With null params the query value stays null and no Gson output is made.
		String parameter = null;
		Gson gson = new Gson();
		if(params!=null){
			// Passing the runtime class serializes the fields of the object's actual type,
			// including those a subclass adds.
			parameter = gson.toJson(params, params.getClass());
		}
		// The caller's callback is wrapped so urls are rewritten before success reaches it.
		mService.getSubscribeContentList(personId, parameter, new GetSubscribeContentListCallback(callback));
	}
	
	/**
	 * Non-static so that success can read the enclosing service's mAddress.
	 */
	private class GetSubscribeContentListCallback extends RetrofitCallback<ServiceContentPage>{

		RetrofitCallback<ServiceContentPage> mCallback;
		public GetSubscribeContentListCallback(RetrofitCallback<ServiceContentPage> callback){
			this.mCallback = callback;
		}
		@Override
		public void error(ServiceContentPage value) {
			mCallback.error(value);
		}

		@Override
		public void exception(String exception) {
			mCallback.exception(exception);
		}

		/**
		 * Rewrites every item's url in place, then hands the same page object on. For example,
		 * "news%2F1.html" decodes to "news/1.html", which lacks "http" at the start and becomes
		 * mAddress + "news/1.html".
		 */
		@Override
		public void success(ServiceContentPage value) {
			List<ServiceContent> list  = value.list;
			for(ServiceContent content : list){
				String url = content.url;
				try {
					// URLDecoder also turns '+' into a space, besides decoding %XX sequences.
					url = URLDecoder.decode(url, "utf-8");
					// The prefix test also passes "https" urls, which are then left as they are.
					if(!url.startsWith("http")){
						url = mAddress +url;
					}
					// Only reached when decoding succeeds; otherwise the item keeps its original
					// url.
					content.url = url;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Called once, after every item in the list has been processed.
			mCallback.success(value);
		}
		
	}
	
	/**
	 * The callback is not wrapped here, so the returned content's url is not decoded or prefixed.
	 */
	public void markContentIsRead(
			String personId,
			String contentId, 
			SubscribeParameterWrapper params, RetrofitCallback<ServiceContent> callback){
		mService.markContentIsRead(personId, contentId, params, callback);
	}
	
	public void subscribeService(String personId, ServicesParameterWrapper params, RetrofitCallback<BaseData> callback){
		mService.subscribeService(personId, params, callback);
	}
}
