/*
 * Counting gate for concurrent renders. acquire blocks while active renders reach
 * ReportRuntime.MAX_RENDER_COUNT, and release wakes one waiter, so each acquire needs exactly one
 * matching release.
 */
package com.alvator.report2.runtime.impl;

public class Throttle
{
	synchronized void acquire() throws InterruptedException
	{
		while(m_Count >= ReportRuntime.MAX_RENDER_COUNT)
		{
			m_Queue++;
			// The waiter count is kept as the queue count, and finally undoes it even when the
			// wait is interrupted.
			try { wait(); } finally { m_Queue--; }
		}
		m_Count++;
	}

	synchronized void release()
	{
		assert m_Count > 0;
		m_Count--;
		notify();
	}

	synchronized int getQueueCount()
	{
		return m_Queue;
	}

	synchronized int getRenderCount()
	{
		return m_Count;
	}

	private int m_Count;
	private int m_Queue;
}
