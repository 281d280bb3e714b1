/*
 * Declares the Retrofit calls for a person's subscription services: listing services, listing
 * subscribed content, subscribing, and marking one content item as read. Each call returns void
 * and takes a RetrofitCallback typed to the reply body as its last argument. The person id is
 * always a path segment, and HealthCareService is the only shown caller.
 */
package com.elrirel.portal.data.app.service.retrofitService;

import com.elrirel.portal.data.BaseData;
import com.elrirel.portal.data.app.RetrofitCallback;
import com.elrirel.portal.data.app.service.domain.ServiceContent;
import com.elrirel.portal.data.app.service.domain.ServiceContentPage;
import com.elrirel.portal.data.app.service.domain.ServicesPage;
import com.elrirel.portal.data.app.service.domain.ServicesParameterWrapper;
import com.elrirel.portal.data.app.service.domain.SubscribeParameterWrapper;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface HealthCareRService {

	@GET("/portal/api/pubsub/services/{personId}.json")
	public void getServiceList(@Path("personId") String personId,
			@Path("callback") RetrofitCallback<ServicesPage> callback);

	/**
	 * The json query carries a JSON string built by the caller, which HealthCareService makes from
	 * a SubscribeParameterWrapper with Gson, or null when no wrapper is given.
	 */
	@GET("/portal/api/pubsub/subscriber/{personId}.json")
	public void getSubscribeContentList(
			@Path("personId") String personId,
			@Query("json") String parameter,
			@Path("callback") RetrofitCallback<ServiceContentPage> callback);

	/**
	 * Uses the same path as getServiceList but with POST, and sends the wrapper as the request
	 * body.
	 */
	@POST("/portal/api/pubsub/services/{personId}.json")
	public void subscribeService(
			@Path("personId") String personId,
			@Body ServicesParameterWrapper params,
			@Path("callback") RetrofitCallback<BaseData> callback);

	/**
	 * The content id becomes a second path segment under the person's subscriber path, and the
	 * wrapper is sent as the body.
	 */
	@POST("/portal/api/pubsub/subscriber/{personId}/content/{contentId}.json")
	public void markContentIsRead(
			@Path("personId") String personId,
			@Path("contentId") String contentId,
			@Body SubscribeParameterWrapper params,
			@Path("callback") RetrofitCallback<ServiceContent> callback);
}
