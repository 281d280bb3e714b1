/*
 * Holds one WCM content result: an id, a name, and the count, page, start and total figures, along
 * with the DataResult it was read from. WCMService builds it from that DataResult and then calls
 * setDataSource. Until then, getList and getParameter fail, because they read through the
 * DataResult's converter.
 */
package com.elrirel.portal.data.app.wcm.domain;

import com.elrirel.portal.data.convert.DataConvert;
import com.elrirel.portal.data.valueobject.DataResult;

import java.util.List;

public class WCMContent {

	/**
	 * The reply this object was converted from; it is the only source for getList and
	 * getParameter.
	 */
	private DataResult dataSource;
	private Long id;
	private String name;
	private Integer count;
	private Integer page;
	private Integer start;
	private Integer total;

	public Integer getCount() {
		return count;
	}

	public DataResult getDataSource() {
		return dataSource;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Returns the "list" array, read from the attached DataResult rather than from a typed field.
	 */
	public List<DataConvert> getList() {
		return getDataSource().getConvert().getArray("list");
	}

	public String getName() {
		return name;
	}

	public Integer getPage() {
		return page;
	}

	/**
	 * Any other reply value can be read by key, with null passed as the converter's fallback.
	 */
	public String getParameter(String key) {
		return getDataSource().getConvert().getString(key, null);
	}

	public Integer getStart() {
		return start;
	}

	public Integer getTotal() {
		return total;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public void setDataSource(DataResult dataSource) {
		this.dataSource = dataSource;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public void setStart(Integer start) {
		this.start = start;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

}
