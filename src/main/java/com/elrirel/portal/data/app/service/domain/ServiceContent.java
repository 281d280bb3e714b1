/*
 * One content item of a service as Gson fills it, with a read flag and a creation time held as a
 * long.
 */
package com.elrirel.portal.data.app.service.domain;

import com.elrirel.portal.data.BaseData;

public class ServiceContent extends BaseData{

    public String id;

    public String title;

    public String caption;

    public String description;

    public String url;

    public boolean hasRead;

    public long createTime;

    public String type;
}
