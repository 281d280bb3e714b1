/*
 * One page of Services entries together with the paging counters inherited from BaseDataPage.
 */
package com.elrirel.portal.data.app.service.domain;

import java.util.List;

public class ServicesPage extends BaseDataPage {

    public List<Services> list;
}
