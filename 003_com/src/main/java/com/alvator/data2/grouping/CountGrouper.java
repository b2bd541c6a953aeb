/*
 * Grouper that only carries a chunk size parsed from groupData. Non-numeric, zero or negative text
 * becomes 1, so "abc" and "-3" give 1 and "5" gives 5.
 */
package com.alvator.data2.grouping;

import com.alvator.data2.DataType;

public class CountGrouper implements Grouper
{
	public CountGrouper(String groupData)
	{
		try
		{
			m_ChunkSize=Integer.parseInt(groupData);
		}
		catch (NumberFormatException ex)
		{
			m_ChunkSize=1;
		}
		if (m_ChunkSize<=0)
			m_ChunkSize=1;
	}
	@Override
	public DataType getGroupType(DataType input)
	{
		return input;
	}
	@Override
	public Object getGroup(Object o)
	{
		return null;
	}
	public int getChunkSize()
	{
		return m_ChunkSize;
	}
	private int m_ChunkSize;
}
