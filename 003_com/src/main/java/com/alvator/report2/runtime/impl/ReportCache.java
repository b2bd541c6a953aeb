/*
 * Maps report names to weakly held RawReports, each stamped with its file object's modification
 * time when stored. get returns a report only if it is still in memory and that time is unchanged;
 * otherwise it returns null, so the caller reloads and puts again. All map access is synchronized
 * on the cache.
 */
package com.alvator.report2.runtime.impl;

import com.alvator.report2.raw.model.RawReport;
import com.alvator.v2.repository.FileObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ReportCache
{
	public synchronized RawReport get(String name)
	{
		CacheItem item = m_CachedReports.get(name);
		if (item == null) {
			return null;
		}
		return item.getReport();
	}

	public synchronized void put(String name, RawReport report)
	{
		m_CachedReports.put(name, new CacheItem(report));
	}

	public synchronized void clear()
	{
		m_CachedReports.clear();
	}

	private Map<String, CacheItem> m_CachedReports = new HashMap<String, CacheItem>();
	
	private class CacheItem
	{
		public CacheItem(RawReport r)
		{
			report = new WeakReference<RawReport>(r);
			// Reports without a file object are stamped 0 and always compare equal later, so they
			// are never seen as changed.
			lastModified = lastModified(r);
		}
		
		public RawReport getReport()
		{
			// Null once the report has been garbage collected.
			RawReport ret = report.get();
			if (ret != null) {
				long newModified = lastModified(ret);
				// The stale entry stays in the map until the next put for this name replaces it.
				if (newModified != lastModified) {
					if (m_Log.isDebugEnabled()) {
						m_Log.debug("report changed on disk - removing cache: " + filename(ret));
					}
					ret = null;
				} else {
					if (m_Log.isDebugEnabled()) {
						m_Log.debug("returning cached report: " + filename(ret));
					}					
				}
			}
			return ret; 
		}
		
	  private long lastModified(RawReport r)
	  {
	  	FileObject fo = r.getFileObject();
	  	if (fo != null) {
	  		return fo.lastModified();
	  	}
	  	return 0;
	  }
	  
	  private String filename(RawReport r)
	  {
	  	FileObject fo = r.getFileObject();
	  	if (fo != null) {
	  		return fo.getPath();
	  	}
	  	return "";
	  }
	  
		private WeakReference<RawReport> report;
		private long lastModified;
	}
	
  private static final Logger m_Log = Logger.getLogger(ReportCache.class);
}
