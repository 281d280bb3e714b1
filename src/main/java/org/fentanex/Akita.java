/*
 * Hands out API proxies by delegating createAPI to ProxyFactory.getProxy, and holds two shared
 * string constants.
 */
package org.fentanex;

import org.fentanex.proxy.ProxyFactory;

/**
 * Entry point for creating API proxies.
 */
public class Akita {

	public static final String XMLNS = "http://schemas.fentanex.org/apk/res/android";

	public static final String UTF_8 = "UTF-8";

	public static <T> T createAPI(Class<T> cls) {
		return ProxyFactory.getProxy(cls);
	}

}
