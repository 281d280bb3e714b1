/*
 * One page of ServiceContent items together with the paging counters inherited from BaseDataPage.
 */
package com.elrirel.portal.data.app.service.domain;

import java.util.List;

public class ServiceContentPage extends BaseDataPage {

    public List<ServiceContent> list;
}
