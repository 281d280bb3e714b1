/*
 * Mutable settings for requests, with chained setters that return this. The defaults are debug
 * off, caching on, a timeout of 20000 and a built-in server. clone() yields an independent copy,
 * since every field is an int or an immutable Boolean or String. getAndroid() is not stored and is
 * computed from the running VM.
 */
package com.elrirel.portal.data.config;

import com.elrirel.portal.data.utils.DataLog;

public class DataConfig implements Cloneable{
	private Boolean debug = false;
	private Boolean cache = true;
	private int timeout = 20000;
	private String server = "http://203.0.113.10/portal";
	
	public DataConfig cache(Boolean cache){
		this.setCache(cache);
		return this;
	}
	
	public DataConfig clone() {
		DataConfig config = null;
		try {
			// Object.clone copies the fields shallowly, which suffices because none of them is
			// mutable.
			config = (DataConfig) super.clone();
		}catch (CloneNotSupportedException e) {
			// This is only logged, so a failed clone returns null.
			DataLog.error(e);
		}
		return config;
	}
	
	public DataConfig debug(Boolean debug){
		this.setDebug(debug);
		return this;
	}
	
	public Boolean getAndroid(){
		// Reports Android when the VM name equals "Dalvik", ignoring case. DataChannelImpl uses
		// this to choose between an AsyncTask and a plain thread.
		if(System.getProperty("java.vm.name").equalsIgnoreCase("Dalvik")){
			return true;
		}else{
			return false;
		}
	}
	
	public Boolean getCache(){
		return this.cache;
	}
	
	public Boolean getDebug(){
		return debug;
	}
	
	public String getServer(){
		return server;
	}
	
	public int getTimeout(){
		return timeout;
	}
	
	public DataConfig server(String server){
		this.setServer(server);
		return this;
	}
	
	public void setCache(Boolean cache){
		this.cache = cache;
	}
	
    public void setDebug(Boolean debug){
        this.debug = debug;
    }
    
    public void setServer(String server){
        this.server = server;
    }
    
	public void setTimeout(int timeout){
		this.timeout = timeout;
	}
	
	public DataConfig timeout(int timeout){
		this.setTimeout(timeout);
		return this;
	}

}
