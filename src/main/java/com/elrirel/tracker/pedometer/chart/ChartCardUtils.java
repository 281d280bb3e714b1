/*
 * Builds request parameter lists as name/value pairs. Two lists ask for paging from start 0 with
 * size 10, ordered by collectTime ascending or descending. The third carries an action whose value
 * is the given history record type's toString.
 */
package com.elrirel.tracker.pedometer.chart;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChartCardUtils {
	public static List<NameValuePair> getOrderAsc() {
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("order", "collectTime asc"));
		data.add(new BasicNameValuePair("start", "0"));
		data.add(new BasicNameValuePair("size", "10"));
		return data;

	}

	public static List<NameValuePair> getOrderDesc() {
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("order", "collectTime desc"));
		data.add(new BasicNameValuePair("start", "0"));
		data.add(new BasicNameValuePair("size", "10"));
		return data;
	}

	public static List<NameValuePair> getRequestHeader(HistoryRecordType type) {
		List<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("action", type.toString()));

		return data;
	}

}
