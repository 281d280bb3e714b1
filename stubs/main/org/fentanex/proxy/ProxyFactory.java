package org.fentanex.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the Akita library's ProxyFactory, which no registry serves. Akita.createAPI has no
 * caller, so the proxy it hands out refuses every call.
 */
public class ProxyFactory {

	@SuppressWarnings("unchecked")
	public static <T> T getProxy(Class<T> cls) {
		return (T) Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[] { cls }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				throw new UnsupportedOperationException(method.getName());
			}
		});
	}
}
