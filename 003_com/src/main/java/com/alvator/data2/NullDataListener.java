package com.alvator.data2;

import com.alvator.arch.IAdaptable;

/**
 * A DataListener that only returns itself when asked to adapt to IAdaptable or IDataSource.
 * Useful when the user of a DataListener needs an IAdaptable but there isn't one.
 */
public class NullDataListener implements DataListener2 {

	@Override
	public void startData(IDataSource src) throws DataException {
	}

	@Override
	public void startGroup(DataGroup group) throws DataException {
	}

	@Override
	public boolean processRecord(DataRecord record) throws DataException {
		// Every record is accepted and dropped.
		return true;
	}

	@Override
	public void endGroup(DataGroup group) throws DataException {
	}

	@Override
	public void endData(IDataSource src) throws DataException {
	}

	@Override
	public <T> T getAdapter(Class<T> cls) {
		// Only IAdaptable and IDataSource are answered; any other class gives null.
		if (cls == IAdaptable.class) {
			return cls.cast(this);
		}
		if (cls == IDataSource.class) {
			return cls.cast(this);
		}
		return null;
	}
}
