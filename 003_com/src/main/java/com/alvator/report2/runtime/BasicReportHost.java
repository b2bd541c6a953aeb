/*
 * Sends every host callback to a shared log4j logger at the matching level. Progress messages are
 * dropped.
 */
package com.alvator.report2.runtime;

import org.apache.log4j.Logger;

public class BasicReportHost implements IReportHost
{
	public void error(String message)
	{
		m_Log.error(message);
	}
	public void error(String message, Throwable cause)
	{
		m_Log.error(message, cause);
	}
	/**
	 * Logged at error level exactly like error, so the log cannot tell user errors from internal
	 * ones.
	 */
	public void userError(String message)
	{
		m_Log.error(message);
	}
	public void warn(String message)
	{
		m_Log.warn(message);
	}
	public void info(String message)
	{
		m_Log.info(message);
	}
	public void setProgress(String message)
	{
		// do nothing
	}
		
	public static final Logger m_Log = Logger.getLogger(BasicReportHost.class);
}
