package com.elrirel.portal.data.app.wcm;

import com.elrirel.portal.data.DataChannel;
import com.elrirel.portal.data.DataChannel.DataCallBack;
import com.elrirel.portal.data.app.wcm.domain.WCMContent;
import com.elrirel.portal.data.utils.DataUtils;
import com.elrirel.portal.data.valueobject.DataParams;
import com.elrirel.portal.data.valueobject.DataResult;

/**
 * WCM reader, synchronous unless a callback is given. Every overload ends in the five-argument
 * getContent, with null meaning "not sent".
 */
public class WCMService {

	public static final String Prefix = "/api/wcm";

	/**
	 * get the resource list
	 * 
	 * @param name {@link String}
	 * 
	 * @return {WCMContent}
	 */
	public WCMContent getContent(String name){
		return getContent(name, null, null, null, null);
	}

	/**
	 * get the resource list
	 * 
	 * @param name {@link String}
	 * 
	 * @param callback {@link DataCallBack}
	 * 
	 * @return {WCMContent}
	 */
	public <T> WCMContent getContent(String name, DataCallBack<T> callback) {
		return getContent(name, null, null, null, callback);
	}

	/**
	 * get the resource list
	 * 
	 * @param name {@link String}
	 * 
	 * @param start {@link Integer}
	 * 
	 * @param size {@link Integer}
	 * 
	 * @param callback {@link DataCallBack}
	 * 
	 * @return {WCMContent}
	 */
	public <T> WCMContent getContent(String name, Integer start, Integer size, DataCallBack<T> callback) {
		return getContent(name, null, start, size, callback);
	}

	/**
	 * get the resource list
	 * 
	 * @param name {@link String}
	 * 
	 * @param id {@link Long}
	 * 
	 * @param callback {@link DataCallBack}
	 * 
	 * @return {WCMContent}
	 */
	public <T> WCMContent getContent(String name, Long id, DataCallBack<T> callback) {
		return getContent(name, id, null, null, callback);
	}

	/**
	 * get the resource list
	 * 
	 * @param name {@link String}
	 * 
	 * @param id {@link Long}
	 * @param start {@link Integer}
	 * @param size {@link Integer}
	 * @param callback {@link DataCallBack}
	 * 
	 * @return {WCMContent}
	 */
	@SuppressWarnings("unchecked")
	public <T> WCMContent getContent(String name, Long id, Integer start, Integer size, DataCallBack<T> callback) {
		// name must not be null. A "/" is added when the name does not start with one: "news" becomes
		// "/api/wcm/news".
		if (!name.startsWith("/")) {
			name = "/" + name;
		}

		StringBuffer sb = new StringBuffer();
		// Each present value adds "&key=value", and the first "&" is cut off below. Example: id 5
		// and size 10 give "wcm-id=5&wcm-size=10".
		if (id != null) {
			sb.append("&wcm-id=" + id);
		}
		if (start != null) {
			sb.append("&wcm-start=" + start);
		}
		if (size != null) {
			sb.append("&wcm-size=" + size);
		}

		DataChannel channel = DataUtils.getDataChannel();

		DataParams params = new DataParams();
		params.url(Prefix + name).get();
		// With no id, start or size, no parameter content is set.
		if (sb.length() > 0) {
			params.parameterContent(sb.substring(1));
		}
		if (callback == null) {
			return toContent(channel.process(params).getResult());
		}
		// The reply comes later: the callback gets the content as the call without one returns it,
		// and this call returns null.
		final DataCallBack<WCMContent> caller = (DataCallBack<WCMContent>) callback;
		channel.process(params).callback(new DataCallBack<DataResult>() {
			@Override
			public void success(DataResult result) {
				caller.success(toContent(result));
			}

			@Override
			public void error(DataResult result) {
				caller.error(result);
			}
		}).getResult();
		return null;
	}

	private static WCMContent toContent(DataResult result) {
		WCMContent content = result.getConvertObject(WCMContent.class);
		// The raw result is attached so that getList and getParameter can read fields that were
		// not mapped.
		content.setDataSource(result);
		return content;
	}
}
