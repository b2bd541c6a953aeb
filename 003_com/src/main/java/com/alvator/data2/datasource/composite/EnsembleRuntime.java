package com.alvator.data2.datasource.composite;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.ensemble.ds.DSUtil;

/**
 * Looks up composite data sources and generates output to their named data stores.
 */
public class EnsembleRuntime {

	private DataSourceManager m_DSM;
	private PushContext m_PushContext;

	public EnsembleRuntime(DataSourceManager dsm) {
		m_DSM = dsm;
		// Uses a fresh default context when none is given.
		m_PushContext = new DefaultPushContext();
	}

	public EnsembleRuntime(DataSourceManager dsm, PushContext cxt) {
		m_DSM = dsm;
		m_PushContext = cxt;
	}

	/**
	 * Never returns null; a missing source or a non-composite source throws.
	 */
	public CompositeDataSource getDataSource(String dsName) throws DataException {
		IDataSource src = m_DSM.getDataSource(m_DSM, dsName);
		if (src == null) {
			throw new DataException("CompositeDataSource " + dsName + " not found");
		}
		if (src instanceof CompositeDataSource) {
			return (CompositeDataSource) src;
		}
		throw new DataException(dsName + " is not a CompositeDataSource, it is a " + src.getType());
	}

	/**
	 * Throws if the source has no store with this name. A null name takes the first store.
	 */
	public void generate(CompositeDataSource src, String storeName) throws DataException {
		DataStore store = getDataStore(src, storeName);
		if (store == null) {
			throw new DataException("Store name " + storeName + " not found");
		}
		DSUtil.generate(src, m_PushContext, store);
	}

	// Find the DataStore with the given name.
	private DataStore getDataStore(CompositeDataSource src, String storeName) {

		// If several stores share the name, or no name is given, the first one in list order is
		// used.
		for (DataStore store : src.getDataStores()) {
			if (storeName == null || storeName.equals(store.getName())) {
				return store;
			}
		}
		return null;
	}
}
