/*
 * One splash entry: its id, the millisecond clock time it becomes enabled, and a URL.
 */
package com.elrirel.portal.data.app.ad.domain;

public class SplashItem {
    public long splashId;
    public long enabledTime;
    public String url;

    public SplashItem(long splashId, long enabledTime) {
        this.splashId = splashId;
        this.enabledTime = enabledTime;
    }
}
