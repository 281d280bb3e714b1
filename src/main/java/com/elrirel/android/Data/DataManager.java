/*
 * Supplies a CloudDataManager whose access token follows AuthenticationHelper, either as an
 * instance of this subclass or as a deprecated shared static instance. Both paths read the current
 * token at setup and register a TokenObserver, so later token changes are pushed into the manager.
 * App key and server address come from ManifestMetadata unless passed explicitly.
 */
package com.elrirel.android.Data;

import android.content.Context;

import com.elrirel.android.Authentication.AuthenticationHelper;
import com.elrirel.android.Authentication.TokenObserver;
import com.elrirel.android.Utils.ManifestMetadata;
import com.elrirel.portal.data.cache.CloudDataManager;

public class DataManager extends CloudDataManager{
	
	private static CloudDataManager sCloudDataManager = null;
	
	public DataManager(Context context) {
		this(context,ManifestMetadata.getAppKey(context),ManifestMetadata.getServerIp(context));
	}
	
	/**
	 * The current token is applied before the observer is registered, so a token that already
	 * exists authenticates the instance from the start.
	 */
	public DataManager(Context context,String appKey, String serverIp) {
		super(appKey, serverIp);
		updateAccessToken(context);
		AuthenticationHelper.getInstance(context).registerTokenObserver(new TokenChangeObserver());
	}

	/**
	 * One observer shared by every call of the deprecated factory; it updates only the static
	 * singleton.
	 */
	private static TokenObserver tokenObserver = new TokenObserver() {
		
		@Override
		public void notifyAccessTokenChange(String newAccessToken) {
			updateAccessTokenDeprecated(newAccessToken);
		}
	};
	
	@Deprecated
	public static CloudDataManager getCloudDataManager(Context context){
		return getCloudDataManager(context,ManifestMetadata.getAppKey(context),ManifestMetadata.getServerIp(context));
	}
	
	@Deprecated
	public static CloudDataManager getCloudDataManager(Context context,String appKey, String serverIp){
		AuthenticationHelper.getInstance(context).registerTokenObserver(tokenObserver);
		if(sCloudDataManager == null){
			sCloudDataManager=new CloudDataManager(appKey,serverIp);
		}
		updateAccessTokenDeprecated(AuthenticationHelper.getInstance(context).getAccessToken());
		return sCloudDataManager;
	}
	
	private void updateAccessToken(Context context){
		updateAccessToken(AuthenticationHelper.getInstance(context).getAccessToken());
	}
	
	/**
	 * A null token leaves the earlier authentication flag and token as they were, whereas the
	 * deprecated path clears both.
	 */
	private  void updateAccessToken( String newAccessToken){
		if(newAccessToken!=null){
			setHasAuthentication(true);
			setAccessToken(newAccessToken);
		}
	}
	
	@Deprecated
	private static void updateAccessTokenDeprecated(String newAccessToken){
		if(sCloudDataManager !=null){
			sCloudDataManager.setHasAuthentication(newAccessToken != null);
			sCloudDataManager.setAccessToken(newAccessToken);
		}
		
	}
	
	class TokenChangeObserver implements TokenObserver {
		
		public TokenChangeObserver() {
		}
		
		@Override
		public void notifyAccessTokenChange(String newAccessToken) {
			updateAccessToken(newAccessToken);
		}
	}
	
}
