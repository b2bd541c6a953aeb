/*
 * Turns each input record into exactly one output record. Every derivative context is first given
 * the record, then the parent columns are copied to the front of a new array, and then each
 * context writes its row 0 into its own slots. Row counts are not consulted.
 */
package com.alvator.data2.datasource.derivative;

import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.PushContext;

final class MultiTransformer extends AbstractTransformer
{
	public MultiTransformer(DerivedDataSource ds, PushContext cxt,
		DataListener dl)
	{
		super(ds, cxt, dl);
	}

	@Override
	public boolean processRecord(DataRecord rec) throws DataException
	{
		for (DerivativeContext d : m_Derivatives)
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

		for (DerivativeContext d : m_Derivatives)
			d.getData(0, data);

		return m_DataListener.processRecord(new DataRecord(m_Schema, data));
	}
}
