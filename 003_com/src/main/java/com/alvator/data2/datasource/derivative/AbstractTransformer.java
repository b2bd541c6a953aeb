package com.alvator.data2.datasource.derivative;

import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.SchemaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * This abstract class passes events from the parent
 * data source through to the set listener, while injecting derivative
 * columns on the fly.
 */
abstract class AbstractTransformer implements DataListener2 {
	public AbstractTransformer(DerivedDataSource ds, PushContext cxt, DataListener dl) {
		m_DataSource = ds;
		m_Context = cxt;
		m_DataListener = dl;
	}

	@Override
	public <T> T getAdapter(Class<T> cls) {
		if (cls == IDataSource.class) {
			return cls.cast(m_DataSource);
		}
		return null;
	}

	/**
	 * Start of a data event set.
	 */
	@Override
	public void startData(IDataSource src) throws DataException {
		// Contexts are rebuilt for every push. Clearing first stops a reused transformer from
		// keeping contexts from an earlier push.
		m_Derivatives.clear();
		for (Derivative d : m_DataSource.m_Derivatives) {
			m_Derivatives.add(d.init(m_Context));
		}

		DataSchema inSchema = src.getSchema();
		// buildSchema checks m_Derivatives, so the contexts must exist before it runs.
		m_Schema = buildSchema();
		m_ColumnCount = m_Schema.getColumnCount();
		// Downstream listeners see the derived source, not the src that was passed in.
		m_DataListener.startData(m_DataSource);

		// Contexts are started after m_Schema is built, because they resolve column indexes
		// against the output schema.
		for (DerivativeContext d : m_Derivatives) {
			d.startData(m_Context, inSchema, m_Schema);
		}
	}

	/**
	 * Start of a group event.
	 */
	@Override
	public void startGroup(DataGroup group) throws DataException {
		m_DataListener.startGroup(group);
	}


	/**
	 * Process an incoming record.
	 */
	@Override
	abstract public boolean processRecord(DataRecord rec)
		throws DataException;

	/**
	 * End of a group event.
	 */
	@Override
	public void endGroup(DataGroup group) throws DataException {
		m_DataListener.endGroup(group);
	}

	/**
	 * End of a data set event.
	 */
	@Override
	public void endData(IDataSource src) throws DataException {
		// Contexts end before the downstream endData and are then dropped.
		for (DerivativeContext d : m_Derivatives) {
			d.endData();
		}
		m_DataListener.endData(m_DataSource);
		m_Derivatives.clear();
	}

	// Support method - build schema from the parent schema and derivatives.
	protected DataSchema buildSchema() {
		// The schema comes from the data source's parent, not from the src given to startData.
		m_ParentSchema = m_DataSource.m_Parent.getSchema();

		// With no derivatives the parent schema is returned unchanged, and m_ParentLookup and
		// m_InOrderLookup are not updated.
		if (m_Derivatives.size() == 0) {
			return m_ParentSchema;
		}

		// Get the column offsets into the parent schema for the
		// portion of the original schema that we keep, then
		// append the derivative columns.

		int parentPos = 0;
		List<Integer> lookup = new ArrayList<Integer>();
		SchemaBuilder sb = new SchemaBuilder(m_ParentSchema.isCaseSensitive());

		// Pick up the original columns.
		int count = m_ParentSchema.getColumnCount();
		for (int i=0; i<count; i++) {
			String name = m_ParentSchema.getColumnName(i);
			DataType type = m_ParentSchema.getColumnType(i);
			DataAttributes attr = m_ParentSchema.getAttributes(i);

			// Discard names are matched against unprefixed parent names. Kept columns are renamed
			// through the prefix.
			if (!m_DataSource.m_DiscardSet.contains(name)) {
				sb.add(m_DataSource.m_Prefix.apply(name), type, attr);
				// The lookup maps output position to parent position. For example, parent columns
				// A, B, C with B discarded give [0, 2].
				lookup.add(new Integer(parentPos));
			}
			++parentPos;
		}

		m_ParentLookup = new int[lookup.size()];
		// This stays true only when every kept column keeps its parent position. Discarding only
		// trailing columns keeps it true; [0, 2] makes it false.
		m_InOrderLookup = true;
		for (int i=0; i<m_ParentLookup.length; i++) {
			m_ParentLookup[i] = lookup.get(i);
			m_InOrderLookup &= (m_ParentLookup[i] == i);
		}

		// Pick up derived columns.
		for (Derivative d : m_DataSource.m_Derivatives) {
			int colCount = d.getColumnCount();
			for (int j=0; j<colCount; j++) {
				String name = d.getColumnName(j);
				DataType type = d.getColumnType(j);
				SchemaItem item = new SchemaItem(name, type);
				sb.add(item);
			}
		}

		return sb.getSchema();
	}

	protected final DerivedDataSource m_DataSource;
	protected final PushContext m_Context;
	protected final DataListener m_DataListener;

	// Properties used during push.
	protected List<DerivativeContext> m_Derivatives = new ArrayList<DerivativeContext>();
	protected int m_ColumnCount;
	protected DataSchema m_ParentSchema;
	protected DataSchema m_Schema;
	protected int[] m_ParentLookup;
	protected boolean m_InOrderLookup;
}
