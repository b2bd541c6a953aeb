/*
 * Adds one String column, named "Selected" unless changed, that labels each row with the yes name
 * or the no name according to a BitSet of row positions. SelectDerivativeContext reads these
 * fields directly. It takes no parameters, and getColumnName ignores the index because there is
 * only one column.
 */
package com.alvator.data2.datasource.derivative;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataType;
import com.alvator.data2.PushContext;

import java.util.BitSet;

public final class SelectDerivative implements Derivative
{
	public SelectDerivative()
	{
		this(new BitSet());
	}

	public SelectDerivative(BitSet rows)
	{
		// The BitSet reference itself is stored, so later changes by the caller show up in the
		// labels.
		m_Rows = rows;
	}

	@Override
	public int getColumnCount()
	{
		return 1;
	}

	@Override
	public String getColumnName(int idx)
	{
		return m_ColumnName;
	}

	@Override
	public DataType getColumnType(int idx)
	{
		return DataType.STRING;
	}

	@Override
	public DerivativeContext init(PushContext cxt)
	{
		return new SelectDerivativeContext(this);
	}

	@Override
	public void getParameters(ArgumentMap map)
	{
		// No parameters
	}

	public void setColumnName(String name)
	{
		m_ColumnName = name;
	}

	public String getColumnName()
	{
		return m_ColumnName;
	}

	public void setYesName(String name)
	{
		m_YesName = name;
	}

	public String getYesName()
	{
		return m_YesName;
	}

	public void setNoName(String name)
	{
		m_NoName = name;
	}

	public String getNoName()
	{
		return m_NoName;
	}

	public void setRows(BitSet rows)
	{
		m_Rows = rows;
	}

	public BitSet getRows()
	{
		return m_Rows;
	}

	protected String m_ColumnName = "Selected";
	protected String m_YesName = "Selected";
	protected String m_NoName = "Unselected";
	protected BitSet m_Rows;
}
