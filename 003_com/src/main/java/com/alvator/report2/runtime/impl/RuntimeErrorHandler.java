/*
 * Adapts an IReportHost to IErrorHandler. Every message, error with its cause, and progress string
 * is forwarded unchanged to the host given at construction, so that host must be non-null before
 * any call.
 */
package com.alvator.report2.runtime.impl;

import com.alvator.arch.IErrorHandler;
import com.alvator.report2.runtime.IReportHost;

public class RuntimeErrorHandler implements IErrorHandler
{
	public RuntimeErrorHandler(IReportHost rh)
	{
		m_Host = rh;
	}

	public void error(String msg)
	{
		m_Host.error(msg);
	}

	public void userError(String msg)
	{
		m_Host.userError(msg);
	}

	public void warn(String msg)
	{
		m_Host.warn(msg);
	}

	public void info(String msg)
	{
		m_Host.info(msg);
	}

	public void error(String msg, Throwable t)
	{
		m_Host.error(msg, t);
	}
	
	public void setProgress(String s)
	{
		m_Host.setProgress(s);
	}

	private IReportHost m_Host;
}
