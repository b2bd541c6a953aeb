/*
 * Wraps an object in a dynamic ResultSet proxy that logs, at debug level, before and after each
 * method call, tagged with the thread name and the wrapped object. The call itself is forwarded to
 * the object by reflection.
 */
package com.alvator.data2.datasource.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public final class ResultSetProxy implements InvocationHandler
{
	private static final Logger s_Logger = Logger.getLogger(ResultSetProxy.class);

	private Object m_Obj;
	
	public static ResultSet newInstance(Object obj) 
	{
	    ClassLoader cl = Thread.currentThread().getContextClassLoader();
	    // The Method objects come from the ResultSet interface, so obj must implement ResultSet;
	    // otherwise the reflective call fails and surfaces as a RuntimeException.
	    return (ResultSet) Proxy.newProxyInstance(cl, new Class[] { ResultSet.class }, new ResultSetProxy(obj));
	}

	private ResultSetProxy (Object obj) 
	{
	    m_Obj = obj;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable 
	{
		String threadName = Thread.currentThread().getName();
		String id = threadName + " " + m_Obj;
		Object result;
		try {
			s_Logger.debug(id + " before " + method.getName());
			result = method.invoke(m_Obj, args);
		} catch (InvocationTargetException e) {
			// The target exception is unwrapped, so callers see the same SQLException or runtime
			// error as they would without the proxy.
			throw e.getTargetException();
		} catch (Exception e) {
			// Other reflection failures, such as a wrong target type, become a RuntimeException
			// that carries only the message.
			throw new RuntimeException("unexpected invocation exception: " + e.getMessage());
		} finally {
			// The "after" line is logged even when the call throws.
			s_Logger.debug(id + " after " + method.getName());
		}
		return result;
	}
}
