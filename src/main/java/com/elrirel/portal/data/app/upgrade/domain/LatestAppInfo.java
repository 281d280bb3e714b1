/*
 * Carries the upgrade-check reply that LatestRService asks Retrofit to convert, with typed fields
 * for success, upgrade need, download url, app key, checksum, token and version details. It
 * extends BaseData and can also keep a DataResult. getList and getParameter read through that
 * DataResult's converter, so they work only after setDataSource has been called.
 */
package com.elrirel.portal.data.app.upgrade.domain;

import com.elrirel.portal.data.BaseData;
import com.elrirel.portal.data.convert.DataConvert;
import com.elrirel.portal.data.valueobject.DataResult;

import java.util.List;

public class LatestAppInfo extends BaseData  {
	
	private DataResult dataSource;
	private boolean succeeded;
	/**
	 * Kept as the reply's text rather than a boolean, so callers must interpret its value
	 * themselves.
	 */
	private String needUpgraded;
	private String request;
	private String url;
	private String appkey;
	private String md5;
	private String token;
	/**
	 * A Long object, so it stays null when the reply has no version.
	 */
	private Long version;
	private String versionName;
	private String versionInfo;
	
	public String getAppkey() {
		return appkey;
	}
	
	public DataResult getDataSource() {
		return dataSource;
	}
	
	/**
	 * Returns the "list" array of the attached DataResult; this needs setDataSource to have been
	 * called, since the typed fields do not feed it.
	 */
	public List<DataConvert> getList() {
		return getDataSource().getConvert().getArray("list");
	}
	
	public String getMd5() {
		return md5;
	}
	
	public String getNeedUpgraded() {
		return needUpgraded;
	}
	
	/**
	 * Passes null as the fallback, which the converter is given for a missing key.
	 */
	public String getParameter(String key) {
		return getDataSource().getConvert().getString(key, null);
	}
	
	public String getRequest() {
		return request;
	}
	
	public String getToken() {
		return token;
	}
	
	public String getUrl() {
		return url;
	}
	
	public Long getVersion() {
		return version;
	}

	public String getVersionInfo() {
		return versionInfo;
	}
	
	public String getVersionName() {
		return versionName;
	}
	

	public boolean isSucceeded() {
		return succeeded;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void setDataSource(DataResult dataSource) {
		this.dataSource = dataSource;
	}
	

	public void setMd5(String md5) {
		this.md5 = md5;
	}
	
	public void setNeedUpgraded(String needUpgraded) {
		this.needUpgraded = needUpgraded;
	}
	
	public void setRequest(String request) {
		this.request = request;
	}
	
	public void setSucceeded(boolean succeeded) {
		this.succeeded = succeeded;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setVersion(Long version) {
		this.version = version;
	}
	
	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}
	
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
