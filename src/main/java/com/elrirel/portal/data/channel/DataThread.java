/*
 * Cancellation contract shared by the background tasks that run requests.
 */
package com.elrirel.portal.data.channel;

public interface DataThread {
	public void cancel();

	public Boolean isCancel();
}
