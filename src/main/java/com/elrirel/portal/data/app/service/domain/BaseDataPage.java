/*
 * Paging counters shared by list replies; subclasses add the typed list of items for that page.
 */
package com.elrirel.portal.data.app.service.domain;

import com.elrirel.portal.data.BaseData;

public class BaseDataPage extends BaseData {
    public int count;

    public int currentPage;

    public int totalPage;

    public int start;

    public int size;
}
