package com.alvator.arch;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * Calls a method of the target with the given arguments, on the thread that runs it.
 */
public class UINavigatorRunnable implements Runnable {
	public UINavigatorRunnable(Object target, Method method, Object[] args) {
		m_Target = target;
		m_Method = method;
		m_Args = args;
	}

	public void run() {
		try {
			m_Method.invoke(m_Target, m_Args);
		}
		catch (Exception ex) {
			m_Log.error("UI navigation " + m_Method + " failed", ex);
		}
	}

	private final Object m_Target;
	private final Method m_Method;
	private final Object[] m_Args;
	private static final Logger m_Log = Logger.getLogger(UINavigatorRunnable.class);
}
