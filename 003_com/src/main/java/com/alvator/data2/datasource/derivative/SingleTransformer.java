/*
 * Combines a record with a single derivative that may yield zero, one or several rows. The parent
 * columns are copied once. For one row, the derivative fills that array; for several rows, each
 * row gets a clone so the emitted records do not share derivative values. Zero rows emit nothing
 * and return true. A false from the listener returns false at once, skipping the remaining rows.
 */
package com.alvator.data2.datasource.derivative;

import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.PushContext;

final class SingleTransformer extends AbstractTransformer
{
	public SingleTransformer(DerivedDataSource ds, PushContext cxt,
		DataListener dl)
	{
		super(ds, cxt, dl);
		assert ds.getDerivativeCount() == 1;
	}

	@Override
	public boolean processRecord(DataRecord rec) throws DataException
	{
		assert m_Derivatives.size() == 1;
		DerivativeContext d = m_Derivatives.get(0);
		d.setData(rec);

		Object[] data = new Object[m_ColumnCount];
		Object[] recData = rec.getData();

		if (m_InOrderLookup)
		{
			System.arraycopy(recData, 0, data, 0, m_ParentLookup.length);
		}
		else
		{
			for (int i = 0; i < m_ParentLookup.length; i++)
			{
				data[i] = recData[m_ParentLookup[i]];
			}
		}

		int rows = d.getRowCount();
		if (rows == 1)
		{
			d.getData(0, data);
			boolean ret = m_DataListener.processRecord(new DataRecord(m_Schema,
				data));
			if (!ret)
				return false;
		}
		else
		{
			for (int i = 0; i < rows; i++)
			{
				Object[] clone = data.clone();
				d.getData(i, clone);
				boolean ret = m_DataListener.processRecord(new DataRecord(
					m_Schema, clone));
				if (!ret)
					return false;
			}
		}
		return true;
	}
}
