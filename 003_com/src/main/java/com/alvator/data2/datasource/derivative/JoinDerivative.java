/*
 * Defines a join that adds columns from a secondary data source to each row of a primary stream,
 * matched on one or more pairs of key columns. The configuration lives here: the key pairs, the
 * discard set, the prefix, and the actions for zero and for multiple matches. init creates a
 * per-push context that reads this configuration, choosing a database-backed context when the
 * system property is set and the in-memory JoinDerivativeContext otherwise. The output columns are
 * the secondary schema minus the discarded columns, with each name passed through the prefix.
 * MultiKey and NULL_KEY supply the hash-map keys the context uses for multi-column keys and for
 * null single-column keys.
 */
package com.alvator.data2.datasource.derivative;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.datasource.derivative.db.DBJoinDerivativeContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class JoinDerivative implements Derivative
{
	public JoinDerivative(IDataSource secondary, String primaryKey,
		String secondaryKey)
	{
		this(secondary);
		addJoin(primaryKey, secondaryKey);
	}

	public JoinDerivative(IDataSource secondary)
	{
		m_SecondarySource = secondary;
		// Until setDiscardSet is called, every secondary column is output.
		m_OutputSchema = m_SecondarySource.getSchema();
	}

	@Override
	public DerivativeContext init(PushContext cxt) throws DataException
	{
		// Any value of the property, even an empty one, selects the database-backed context; only
		// its absence gives the in-memory one.
		String flag = System.getProperty("elixir.composite.join.usedb");
		if (flag != null)
			return new DBJoinDerivativeContext(this, cxt);
		else
			return new JoinDerivativeContext(this, cxt);
	}

	@Override
	public void getParameters(ArgumentMap map)
	{
		List<Parameter> ps = m_SecondarySource.getParameters();
		map.addParameters(ps);
	}

	public void setDiscardSet(Set<String> discardSet)
	{
		m_DiscardSet = discardSet;
		// The schema is rebuilt from the full secondary schema each time, so a later call replaces
		// an earlier discard set rather than adding to it.
		SchemaBuilder sb = new SchemaBuilder(m_SecondarySource.getSchema());
		sb.discard(m_DiscardSet);
		m_OutputSchema = sb.getSchema();
	}

	public Set<String> getDiscardSet()
	{
		return m_DiscardSet;
	}

	public String getSecondaryName()
	{
		return m_SecondarySource.getName();
	}

	public DataSchema getSecondarySchema()
	{
		return m_SecondarySource.getSchema();
	}

	public void pushSecondaryTo(PushContext cxt, DataListener dl)
		throws DataException
	{
		m_SecondarySource.pushTo(cxt, dl);
	}

	public void setZeroAction(String action)
	{
		// The context compares actions with ==, so the value is interned here to make equal text
		// identical. For zero matches, any value other than Keep drops the row.
		m_ZeroAction = action.intern();
	}

	public String getZeroAction()
	{
		return m_ZeroAction;
	}

	public void setMultipleAction(String action)
	{
		// Interned for the same == comparison. Any value other than Discard or Keep repeats the
		// primary row once per match.
		m_MultipleAction = action.intern();
	}

	public String getMultipleAction()
	{
		return m_MultipleAction;
	}

	public void addJoin(String primaryKey, String secondaryKey)
	{
		m_Keys.add(new JoinInfo(primaryKey, secondaryKey));
	}

	public void setPrefix(Prefix p)
	{
		m_Prefix = p;
	}

	public Prefix getPrefix()
	{
		return m_Prefix;
	}

	public List<JoinInfo> getJoins()
	{
		// Returns a read-only view, while getKeys below returns the live list.
		return Collections.unmodifiableList(m_Keys);
	}

	@Override
	public int getColumnCount()
	{
		return m_OutputSchema.getColumnCount();
	}

	@Override
	public String getColumnName(int idx)
	{
		String name = m_OutputSchema.getColumnName(idx);
		// Output names carry the prefix, while the context looks up secondary columns by the
		// unprefixed names in m_OutputSchema.
		return m_Prefix.apply(name);
	}

	@Override
	public DataType getColumnType(int idx)
	{
		return m_OutputSchema.getColumnType(idx);
	}

	public List<JoinInfo> getKeys()
	{
		return m_Keys;
	}

	protected static boolean safeEquals(Object o1, Object o2)
	{
		// Two nulls count as equal, so MultiKeys with nulls in the same positions match.
		if (o1 == null)
			return o2 == null;
		else
			return o1.equals(o2);
	}

	public static final class JoinInfo
	{
		public JoinInfo(String primary, String secondary)
		{
			this.primary = primary;
			this.secondary = secondary;
		}

		public final String primary;
		public final String secondary;
	}

	protected final IDataSource m_SecondarySource;
	protected final List<JoinInfo> m_Keys = new ArrayList<JoinInfo>();
	protected DataSchema m_OutputSchema;

	protected Prefix m_Prefix = Prefix.EMPTY;
	protected String m_ZeroAction = KEEP;
	protected String m_MultipleAction = REPEAT;
	protected Set<String> m_DiscardSet = Collections.emptySet();

	/**
	 * Interned so that identity comparison against the interned values from the setters works.
	 */
	public static final String KEEP = "Keep".intern();
	static final String REPEAT = "Repeat".intern();
	public static final String DISCARD = "Discard".intern();

	public static final class MultiKey
	{
		public MultiKey(Object[] data)
		{
			m_Data = data;
			buildHashCode();
		}

		public Object[] getData()
		{
			return m_Data;
		}

		private final Object[] m_Data;

		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof MultiKey))
			{
				return false;
			}
			MultiKey key = (MultiKey) o;
			if (m_Data.length == key.m_Data.length)
			{
				for (int i = 0; i < m_Data.length; i++)
				{
					if (!safeEquals(m_Data[i], key.m_Data[i]))
					{
						return false;
					}
				}
				return true;
			}
			else
			{
				return false;
			}
		}

		@Override
		public int hashCode()
		{
			return m_HashCode;
		}

		private void buildHashCode()
		{
			// The hash is the XOR of the element hashes over a fixed starting value. Nulls add
			// nothing and order does not matter, so (a, b) and (b, a) share a hash and are told
			// apart only by equals. An empty array hashes to the starting value.
			m_HashCode = 0x55555555;
			for (int i = 0; i < m_Data.length; i++)
			{
				if (m_Data[i] != null)
				{
					m_HashCode ^= m_Data[i].hashCode();
				}
			}
		}

		private int m_HashCode;
	}

	/**
	 * A single shared instance stands for a null single-column key, so a null primary value finds
	 * the secondary rows whose key is null.
	 */
	private static final class NullKey
	{
		public NullKey()
		{
		}

		@Override
		public boolean equals(Object o)
		{
			return (o instanceof NullKey);
		}
	}

	public static final NullKey NULL_KEY = new NullKey();
}
