/*
 * Holds a DataResult and a byte array. getList and getParameter both read through the DataResult's
 * converter, so they need setDataSource to have been called first.
 */
package com.elrirel.portal.data.app.upgrade.domain;

import com.elrirel.portal.data.convert.DataConvert;
import com.elrirel.portal.data.valueobject.DataResult;

import java.util.List;

public class LatestApp {
	
	private DataResult dataSource;

	private byte[] file;
	
	public DataResult getDataSource() {
		return dataSource;
	}
	
	public byte[] getFile() {
		return file;
	}
	
	/**
	 * Reads the "list" array from the converter.
	 */
	public List<DataConvert> getList(){
		return getDataSource().getConvert().getArray("list");
	}
	
	public String getParameter(String key){
		return getDataSource().getConvert().getString(key, null);
	}

	public void setDataSource(DataResult dataSource) {
		this.dataSource = dataSource;
	}

	public void setFile(byte[] file) {
		this.file = file;
	}
	
}
