/*
 * Keeps one shared instance per class in a lazily created static map, and builds a missing
 * instance with the class's no-argument constructor. get and put synchronize on the class, and put
 * lets callers register a prepared instance that get then returns instead of building one.
 */
package com.elrirel.portal.data.app;

import com.elrirel.portal.data.utils.DataLog;

import java.util.HashMap;
import java.util.Map;

public class AppService {

	/**
	 * 缓存
	 */
	private static Map<Class<?>, Object> repository;
	
	/**
	 * 获得存放缓存数据的容器
	 * @return
	 */
	private static Map<Class<?>, Object> getRepository() {
		if (repository != null){
			return repository;
		}
		
		synchronized(AppService.class){
			if (repository != null){
				return repository;
			}
			
			repository = new HashMap<Class<?>, Object>();
			return repository;
		}
	}
	
	/**
	 * 获得一个单实例
	 * @param clazz
	 * @return
	 */
	public static synchronized Object get(Class clazz){
		
		if (clazz.cast(getRepository().get(clazz)) != null){
			return clazz.cast(getRepository().get(clazz));
		}
		
		// If construction fails, the error is logged and null is returned; nothing is cached, so a
		// later call tries again.
		try {
			Object ret = clazz.newInstance();
			
			getRepository().put(clazz, ret);
			
			return clazz.cast(ret);
		} catch (InstantiationException e) {
			DataLog.error(e);
		} catch (IllegalAccessException e) {
			DataLog.error(e);
		}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> clazz){
		return (T)get(clazz);
	}
	
	public static synchronized <T> void put(Class<T> k, Object v){
		getRepository().put(k, v);
	}
}
