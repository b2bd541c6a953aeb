/*
 * Serves the records of a data sheet, walked in the order an Index yields, as a data source that
 * pushes each record to a listener; its schema is the sheet's input schema.
 */
package com.alvator.ensemble.cube;

import com.alvator.arch.IAdaptable;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.olap.Index;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CubeSelection implements IDataSource {

	public CubeSelection(DataSheet sheet, Index idx) {
		m_Sheet = sheet;
		m_Index = idx;
	}

	@Override
	public String getName() {
		return "CubeSelection";
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getType() {
		return "CubeSelection";
	}

	@Override
	public List<Parameter> getParameters() {
		return Collections.emptyList();
	}

	@Override
	public DataSchema getSchema() {
		return m_Sheet.getInputSchema();
	}

	@Override
	public void pushTo(PushContext cxt, DataListener dl) throws DataException{
		dl.startData(this);
		try	{
			Iterator<DataRecord> it = m_Index.iterator(m_Sheet.getRecords());
			while (it.hasNext()) {
				if (!dl.processRecord(it.next()))	return;
			}		
		}
		finally	{
			// Because endData is in the finally block, a started listener is always ended. This
			// holds whether the push completes, stops when processRecord returns false, or throws.
			dl.endData(this);
		}
	}

	@Override
	public <T> T getAdapter(Class<T> cls) {
		// Only a request for IAdaptable itself returns this object, and any other class gives
		// null.
		if (cls == IAdaptable.class)	return cls.cast(this);
		return null;
	}

	private DataSheet m_Sheet;
	private Index m_Index;
}
