package com.elrirel.tracker.pedometer.common;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataManager{
	
	public final static String APP_KEY = "app_key";
	public final static String APP_SECRECT = "app_secrect";

	private static String TAG = LogUtils.makeLogTag(MetaDataManager.class);
	
	/**
	 *get the application metadata by meta_name
	 * @param application the application which needs to get metadata 
	 * @param metaName the key of metadata
	 * @return value the value of metaName in application's metadate,null return if failure
	 */
	public static String getApplicationMetaString(Application application, String metaName){
		String metaDataValue = null;
		try{
			ApplicationInfo appInfo = application.getPackageManager()
					.getApplicationInfo(application.getPackageName(),PackageManager.GET_META_DATA);
			metaDataValue = appInfo.metaData.getString(metaName);
			LogUtils.LOGD(TAG, "application meta string" + metaDataValue);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
			LogUtils.LOGE(TAG, "package meta name not found");
		}
		
		return metaDataValue;
	}
}
