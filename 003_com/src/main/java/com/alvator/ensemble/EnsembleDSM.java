/*
 * Resolves data source names to IDataSource objects, either from an in-memory table of temporary
 * sources or by loading .ds files from the repository. A per-thread set of names currently being
 * resolved detects a source that, while loading, asks for itself again. Temporary sources are
 * registered under generated names and kept until removed, and every access to that table
 * synchronizes on the map itself.
 */
package com.alvator.ensemble;

import com.alvator.arch.Elixir;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.TransientDataSourceManager;
import com.alvator.ensemble.ds.DSUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EnsembleDSM implements DataSourceManager, TransientDataSourceManager {

	public IDataSource getDataSource(DataSourceManager context, String name) 
		throws DataException {

		if (name == null)
			throw new IllegalArgumentException("Name cannot be null");

		// Strips the 11-character "repository:" prefix, so "repository:reports/a.ds" and
		// "reports/a.ds" resolve to the same file.
		String properName = name.startsWith("repository:") 
			? name.substring(11)
			: name;

		// Called before the try, so a cyclic-reference failure does not remove the name that the
		// outer call still holds.
		addInProgress(properName);
		try {
			// Temp names are never looked up in the repository; an unknown one is an error rather
			// than a file search.
			if (properName.startsWith("temp:")) {
				synchronized(m_TempDataSources) {
					IDataSource ret = m_TempDataSources.get(properName);
					if (ret == null) {
						throw new DataException("DataSource not found: " + properName);
					}
					return ret;
				}
			}

			String repName = properName;
			FileObject fo = Elixir.get(Repository.class).getFile(repName);
			if ((fo == null) || fo.isFolder()) {
				throw new DataException("File not found: " + repName);
			}

			try {
				return DSUtil.load(fo);
			}
			catch(IOException ex) {
				throw new DataException("Can't load " + repName + " : " + ex, ex);
			}
		}
		finally {
			removeInProgress(properName);
		}
	}

	/**
	 * Names come from a counter that only increases, such as temp:ds-0 and then temp:ds-1, so a
	 * removed name is never reused.
	 */
	public String addTempDataSource(IDataSource src) {
		synchronized(m_TempDataSources) {
			String name = "temp:ds-" + m_TempId;
			m_TempDataSources.put(name, src);
			m_TempId++;
			return name;
		}
	}

	public boolean isTempDataSource(String key) {
		synchronized (m_TempDataSources) {
			return m_TempDataSources.containsKey(key);
		}
	}

	public IDataSource getTempDataSource(String key) {
		synchronized (m_TempDataSources) {
			return m_TempDataSources.get(key);
		}
	}

	public void removeTempDataSource(String key) {
		synchronized (m_TempDataSources) {
			m_TempDataSources.remove(key);
		}
	}

	/**
	 * If A.ds loads B.ds, which loads A.ds on the same thread, the second request finds A in the
	 * set and fails.
	 */
	private void addInProgress(String name) throws DataException {
		Set<String> set = m_InProgress.get();
		if (set == null) {
			set = new HashSet<String>();
			m_InProgress.set(set);
		}
		else if (set.contains(name))
			throw new DataException("Cyclic reference to " + name);

		set.add(name);
	}

	private void removeInProgress(String name) {
		Set<String> set = m_InProgress.get();
		set.remove(name);
	}

	/**
	 * The set is held per thread, so parallel loads of the same source on different threads are
	 * not counted as cycles.
	 */
	private ThreadLocal<Set<String>> m_InProgress 
		= new ThreadLocal<Set<String>>();
	private Map<String,IDataSource> m_TempDataSources 
		= new HashMap<String,IDataSource>();
	private int m_TempId;
}
