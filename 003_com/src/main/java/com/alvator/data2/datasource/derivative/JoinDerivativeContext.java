/*
 * Performs the in-memory join for one push. The constructor loads the whole secondary source into
 * a table. startData then resolves the key columns against the incoming schema, maps each joined
 * column to its slot in the output row, and builds a hash map from key to the projected secondary
 * rows. For each primary record, the transformer calls setData to look up the matching rows,
 * getRowCount to apply the zero- and multiple-match actions, and getData to copy one match into
 * the output array. endData drops the map, so startData must run again before the next record.
 */
package com.alvator.data2.datasource.derivative;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataTable;
import com.alvator.data2.PushContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class JoinDerivativeContext implements DerivativeContext
{
	public JoinDerivativeContext(JoinDerivative d, PushContext cxt)
		throws DataException
	{
		m_Derivative = d;
		m_Log.debug("Loading secondary table");
		m_SecondaryTable = DataTable.build(cxt, m_Derivative.m_SecondarySource);
		m_SecondarySchema = m_SecondaryTable.getSchema();

		for (JoinDerivative.JoinInfo join : m_Derivative.m_Keys)
		{
			m_Keys.add(new Join(join.primary, join.secondary));
		}
	}

	@Override
	public void startData(PushContext cxt, DataSchema inSchema,
		DataSchema outSchema) throws DataException
	{
		for (Iterator<Join> it = m_Keys.iterator(); it.hasNext();)
		{
			Join join = it.next();
			join.setPrimarySchema(inSchema);
			join.setSecondarySchema(m_SecondarySchema);
			// A join whose column is missing on either side is dropped without error. If all joins
			// are dropped, both key arrays are empty, every key becomes an equal empty MultiKey,
			// and each primary row matches every secondary row.
			if (!join.isValid())
			{
				it.remove();
			}
		}

		int len = m_Keys.size();
		m_KeysPrimaryIndex = new int[len];
		m_KeysSecondaryIndex = new int[len];
		for (int i = 0; i < len; i++)
		{
			Join join = m_Keys.get(i);
			m_KeysPrimaryIndex[i] = join.getPrimaryIndex();
			m_KeysSecondaryIndex[i] = join.getSecondaryIndex();
		}

		m_Offsets = new int[m_Derivative.getColumnCount()];
		for (int i = 0; i < m_Offsets.length; i++)
		{
			// These names include the prefix, so outSchema must already hold the prefixed names,
			// or startData throws.
			m_Offsets[i] = outSchema.getColumnIndex(m_Derivative
				.getColumnName(i));
			if (m_Offsets[i] < 0)
			{
				throw new IllegalArgumentException("Derivative named \""
					+ m_Derivative.getColumnName(i) + "\" not found.");
			}
		}

		buildMap();
	}

	@Override
	public void endData()
	{
		m_Map = null;
		m_KeysPrimaryIndex = null;
		m_KeysSecondaryIndex = null;
	}

	@Override
	public void getData(int row, Object[] data)
	{
		// With no match and a zero action of Keep, getRowCount is 1 but nothing is written here,
		// so the joined columns stay null.
		if (m_Rows != null)
		{
			Object[] rec = (Object[]) m_Rows.get(row);
			for (int i = 0; i < m_Offsets.length; i++)
			{
				data[m_Offsets[i]] = rec[i];
			}
		}
	}

	protected void buildMap() throws DataException
	{
		m_Log.debug("Populating join map");
		m_Map = new HashMap<Object, List<Object>>();

		// lookup[i] is the secondary column for output column i, so each stored row is in output
		// order and lines up with m_Offsets in getData.
		int outCount = m_Derivative.m_OutputSchema.getColumnCount();
		int[] lookup = new int[outCount];
		for (int i = 0; i < outCount; i++)
		{
			lookup[i] = m_SecondarySchema.getColumnIndex(
				m_Derivative.m_OutputSchema.getColumnName(i));
		}

		DataRecord[] recs = m_SecondaryTable.getRecords();

		for (int i = 0; i < recs.length; i++)
		{
			// Secondary rows are grouped under their key in table order, and duplicate keys append
			// to the same list, so a stored list is never empty.
			Object key = getSecondaryKey(recs[i]);

			List<Object> rows = m_Map.get(key);
			if (rows == null)
			{
				rows = new ArrayList<Object>();
				m_Map.put(key, rows);
			}

			Object[] data = recs[i].getData();
			Object[] output = new Object[outCount];
			for (int j = 0; j < output.length; j++)
			{
				output[j] = data[lookup[j]];
			}

			rows.add(output);
		}

		m_Log.debug("Join map complete (" + m_Map.size() + " entries)");
	}

	@Override
	public void setData(DataRecord rec)
	{
		Object key = getPrimaryKey(rec);
		// When there is no match, m_Rows is left null.
		m_Rows = m_Map.get(key);
	}

	@Override
	public int getRowCount()
	{
		int sz = (m_Rows == null) ? 0 : m_Rows.size();

		if (sz == 0)
		{
			// Worked cases: 0 matches give 1 row for Keep and 0 otherwise; 1 match gives 1 row; 3
			// matches give 0 rows for Discard, 1 for Keep (the first secondary row in table order)
			// and 3 otherwise.
			return (JoinDerivative.KEEP == m_Derivative.m_ZeroAction ? 1 : 0);
		}
		else if (sz > 1)
		{
			if (JoinDerivative.DISCARD == m_Derivative.m_MultipleAction)
			{
				return 0;
			}
			else
			{
				return (JoinDerivative.KEEP == m_Derivative.m_MultipleAction) ? 1
					: sz;
			}
		}
		else
		{
			return 1;
		}
	}

	protected Object getPrimaryKey(DataRecord rec)
	{
		int len = m_KeysPrimaryIndex.length;
		// A single key is the raw value, so it matches only by that type's equals; for example,
		// Integer 5 does not match Long 5. Several keys are wrapped in a MultiKey and compared
		// element by element.
		if (len == 1)
		{
			Object data = rec.getData(m_KeysPrimaryIndex[0]);
			if (data == null)
				return JoinDerivative.NULL_KEY;
			else
				return data;
		}
		else
		{
			Object[] array = new Object[len];
			for (int i = 0; i < len; i++)
			{
				array[i] = rec.getData(m_KeysPrimaryIndex[i]);
			}
			return new JoinDerivative.MultiKey(array);
		}
	}

	protected Object getSecondaryKey(DataRecord rec)
	{
		// Keys must be built exactly as in getPrimaryKey, or the lookups in setData never hit.
		int len = m_KeysSecondaryIndex.length;
		if (len == 1)
		{
			Object data = rec.getData(m_KeysSecondaryIndex[0]);
			if (data == null)
				return JoinDerivative.NULL_KEY;
			else
				return data;
		}
		else
		{
			Object[] array = new Object[len];
			for (int i = 0; i < len; i++)
			{
				array[i] = rec.getData(m_KeysSecondaryIndex[i]);
			}
			return new JoinDerivative.MultiKey(array);
		}
	}

	private final JoinDerivative m_Derivative;
	private final DataTable m_SecondaryTable;
	private final DataSchema m_SecondarySchema;
	private final List<Join> m_Keys = new ArrayList<Join>();

	protected DataRecord m_Record;
	protected Map<Object, List<Object>> m_Map;
	protected List<Object> m_Rows;
	protected int[] m_Offsets;
	protected int[] m_KeysPrimaryIndex;
	protected int[] m_KeysSecondaryIndex;

	public static final class Join
	{
		public Join(String primary, String secondary)
		{
			m_Primary = primary;
			m_Secondary = secondary;
		}

		public void setPrimarySchema(DataSchema schema)
		{
			// The index is negative when the schema lacks the column, which isValid reports.
			m_PrimaryIndex = schema.getColumnIndex(m_Primary);
		}

		public void setSecondarySchema(DataSchema schema)
		{
			m_SecondaryIndex = schema.getColumnIndex(m_Secondary);
		}

		public String getPrimaryKey()
		{
			return m_Primary;
		}

		public int getPrimaryIndex()
		{
			return m_PrimaryIndex;
		}

		public String getSecondaryKey()
		{
			return m_Secondary;
		}

		public int getSecondaryIndex()
		{
			return m_SecondaryIndex;
		}

		public boolean isValid()
		{
			return (m_PrimaryIndex >= 0 && m_SecondaryIndex >= 0);
		}

		public String getPrimaryName()
		{
			return m_Primary;
		}

		public String getSecondaryName()
		{
			return m_Secondary;
		}

		private final String m_Primary;
		private final String m_Secondary;

		private int m_PrimaryIndex;
		private int m_SecondaryIndex;
	}

	private static final Logger m_Log = Logger
		.getLogger(JoinDerivativeContext.class);
}
