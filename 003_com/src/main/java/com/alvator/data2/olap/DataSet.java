/*
 * One group within a level: its key, display name, the Index of record positions added through
 * add, and per-measure results computed over those records.
 */
package com.alvator.data2.olap;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.function.Function;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class DataSet implements IDataSet
{
	public static class Factory implements DataSetFactory
	{
		 public IDataSet create(Level level, Object key, String name)
		 {
			 return new DataSet(level, key, name);
		 }
	}

	public DataSet(Level level, Object key, String name)
	{
		m_Level = level;
		m_Key = key;
		m_Name = name;
	}

	public Level getLevel() { return m_Level; }

	public Object getKey()
	{
		return m_Key;
	}

	public String getName()
	{
		return m_Name;
	}

	public void add(int i)
	{
		m_Index.add(i);
	}

	public void dump(PrintWriter pw)
	{
		pw.println("\tSet " + m_Key + " : " + m_Index);
	}

	public Index getIndex()
	{
		return m_Index;
	}

	/**
	 * Creates the node with the given intersected index rather than this set's full index, so the
	 * node covers only records shared with its parent.
	 */
	public TreeNode buildTreeNode(TreeNode parent, Index treeIndex)
	{
		return new TreeNode(parent, this, treeIndex);
	}

	/**
	 * Fails with a DataException when the measure's index is negative. Otherwise it computes the
	 * function over this set's records and stores the result under the measure, replacing any
	 * earlier value.
	 */
	public void buildMeasure(DataRecord[] recs, Measure m) throws DataException
	{
		Function fn = m.getFunction();
		int idx = m.getIndex();
		if (idx < 0)
		{
			throw new DataException("Measure " + m.getName() + " not available");
		}
		m_MeasureValues.put(m, m_Index.getResult(fn, recs, idx));
	}

	public void apply(Function fn, DataRecord[] recs, int idx)
	{
		m_Index.apply(fn, recs, idx);
	}

	private final Level m_Level;
	private final Index m_Index = new Index();
	private final Object m_Key;
	private final String m_Name;
	private Map<Measure, Object> m_MeasureValues = new HashMap<>();

}
