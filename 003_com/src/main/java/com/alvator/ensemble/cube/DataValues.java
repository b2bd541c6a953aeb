/*
 * Stores cell values in a separate map for each measure, keyed by the pair of row and column
 * nodes. After each value is stored, every listener is told which cell changed, in the order the
 * listeners were added. A reader can get null for a measure that has nothing stored, for a cell
 * that was never put, or for a stored null.
 */
package com.alvator.ensemble.cube;

import com.alvator.data2.olap.Measure;
import com.alvator.data2.olap.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataValues
{
	public DataValues()
	{
	}

	public Object getValue(TreeNode row, TreeNode col, Measure m)
	{
		Object value = null;
		
		Map<ValueKey, Object> holders = m_MeasureHolders.get(m);
		if (holders != null)
			value = holders.get(new ValueKey(row, col));

		return value;
	}

	public void putValue(TreeNode row, TreeNode col, Measure m, Object value)
	{
		Map<ValueKey, Object>  holders = m_MeasureHolders.get(m);
		
		if (holders == null)
		{
			holders = new HashMap<>();
			m_MeasureHolders.put(m, holders);
		}

		ValueKey key = new ValueKey(row, col);
		holders.put(key, value);
		
		// Listeners run after the value is stored, so one that calls getValue sees the new value.
		fireChanged(row, col, m);
	}
	
	public void removeRows(TreeNode row)
	{
	}

	public void removeColumns(TreeNode col)
	{
	}

	public void removeMeasure(Measure m)
	{
		m_MeasureHolders.remove(m);
	}

	public void addListener(Listener l)
	{
		m_Listeners.add(l);
	}

	public void removeListener(Listener l)
	{
		m_Listeners.remove(l);
	}

	protected void fireChanged(TreeNode row, TreeNode col, Measure m)
	{
		Iterator<Listener> it = m_Listeners.iterator();
		while (it.hasNext())
			it.next().valueChanged(row, col, m);
	}

	public interface Listener
	{
		public void valueChanged(TreeNode row, TreeNode col, Measure m);
	}
	
	private Map<Measure, Map<ValueKey, Object>> m_MeasureHolders = new HashMap<>();
	private List<Listener> m_Listeners = new ArrayList<>();

	public static class ValueKey
	{
		public ValueKey (TreeNode row, TreeNode col)
		{
			m_Row = row;
			m_Column = col;
		}
		
		public int hashCode()
		{
			return m_Row.hashCode() ^ m_Column.hashCode();
		}
		
		public boolean equals(Object obj)
		{
			ValueKey other = (ValueKey)obj;
			// Nodes are compared by reference, so a key only matches the exact node objects it was
			// stored with.
			return m_Row == other.m_Row && m_Column == other.m_Column;
		}
		
		private TreeNode m_Row;
		private TreeNode m_Column;
	}
}
