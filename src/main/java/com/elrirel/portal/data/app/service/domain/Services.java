/*
 * A service entry with its names, its description and whether the user has subscribed to it.
 */
package com.elrirel.portal.data.app.service.domain;

import com.elrirel.portal.data.BaseData;

public class Services extends BaseData {

    public String id;

    public String name;

    public String shortName;

    public String description;

    public boolean hasSubscribe;
}
