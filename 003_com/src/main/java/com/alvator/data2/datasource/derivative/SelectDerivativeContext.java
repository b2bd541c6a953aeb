package com.alvator.data2.datasource.derivative;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;

public class SelectDerivativeContext implements DerivativeContext
{
	public SelectDerivativeContext(SelectDerivative d)
	{
		m_Derivative = d;
	}

	@Override
	public void startData(PushContext cxt, DataSchema inSchema,
		DataSchema outSchema) throws DataException
	{
		// The counter resets for each push, so bit i refers to the i-th record of this pass.
		m_CurrentIndex = 0;
		// An absent column gives -1 here, and getData then fails with an index error.
		m_Offset = outSchema.getColumnIndex(m_Derivative.m_ColumnName);
	}

	@Override
	public void endData()
	{
		// Nothing to do
	}

	@Override
	public void setData(DataRecord rec)
	{
		// Nothing to do
	}

	@Override
	public int getRowCount()
	{
		return 1;
	}

	@Override
	public void getData(int row, Object[] data)
	{
		// Positions past the last set bit take the no name. The counter advances once per getData
		// call.
		data[m_Offset] = (m_Derivative.m_Rows.get(m_CurrentIndex) ? m_Derivative.m_YesName
			: m_Derivative.m_NoName);
		m_CurrentIndex++;
	}

	private final SelectDerivative m_Derivative;
	private int m_CurrentIndex;
	private int m_Offset;

	protected DataRecord m_Record;
}
