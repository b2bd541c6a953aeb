/*
 * Presents a parent data source's records with some columns dropped and the rest optionally
 * reordered. getSchema derives the reduced schema from the parent's via SchemaBuilder, and pushTo
 * wraps the downstream listener in a Discarder. When both the discard set and the order list are
 * empty, the parent schema and the parent's push pass through untouched. The Discarder builds a
 * child-to-parent column index map at startData, then copies values through it for each record. It
 * reports this source, not the parent, as the origin of the data.
 */
package com.alvator.data2.datasource.discard;

import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DiscardDataSource extends AbstractDataSource {

	public DiscardDataSource(String name, IDataSource parent) {
		m_Name = name;
		m_Parent = parent;
	}

	public IDataSource getParent() {
		return m_Parent;
	}

	public void setParent(IDataSource parent) {
		m_Parent = parent;
	}

    @Override
	public String getName() {
		return m_Name;
	}

    @Override
	public String getDescription() {
		return m_Description;
	}

    @Override
	public String getType() {
		return "Discard";
	}

    @Override
	public DataSchema getSchema() {
		if (m_Parent == null)
			return null;
		else
			return getSchema(m_Parent.getSchema(), m_DiscardSet, m_OrderList);
	}

	/**
	 * Shared by the source and by Discarder so both agree on the child schema. The empty/empty
	 * case returns the parent schema object itself, which pushTo's shortcut relies on.
	 */
	public static DataSchema getSchema(DataSchema parent, Set<String> discardSet, List<String> orderList) {
		if (discardSet.isEmpty() && orderList.isEmpty())
			return parent;
		else {
			SchemaBuilder sb = new SchemaBuilder(parent);
			sb.discard(discardSet);
			sb.order(orderList);
			return sb.getSchema();
		}
	}

    @Override
	public void pushTo(PushContext cxt, DataListener dl) throws DataException {
		// This is the same condition as the getSchema shortcut, so records arriving unwrapped
		// already match getSchema's result, and no per-record copy is made.
		if (m_DiscardSet.isEmpty() && m_OrderList.isEmpty())
			m_Parent.pushTo(cxt, dl);
		else
			m_Parent.pushTo(cxt, new Discarder(this, m_DiscardSet, m_OrderList, dl));
	}

	public Set<String> getDiscardSet() {
		return m_DiscardSet;
	}

	public void setDiscardSet(Set<String> set) {
		m_DiscardSet = set;
	}

	public List<String> getOrderList() {
		return m_OrderList;
	}

	public void setOrderList(List<String> orderList) {
		m_OrderList = orderList;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public void setDescription(String desc) {
		m_Description = desc;
	}

	/**
	 * Adapts parent events for a downstream listener. startData must run before processRecord,
	 * since the mapping and child schema are only set there.
	 */
	static public class Discarder implements DataListener2 {

		public Discarder(IDataSource owner, Set<String> discardSet, List<String> orderList, DataListener dl) {
			m_Owner = owner;
			m_DiscardSet = discardSet;
			m_OrderList = orderList;
			m_DataListener = dl;
		}

        @Override
		public <T> T getAdapter(Class<T> cls) {
			// Only IDataSource is answered, with the owning discard source; any other class yields
			// null.
			if (cls == IDataSource.class)
				return cls.cast(m_Owner);
			else
				return null;
		}

        @Override
		public void startData(IDataSource src) throws DataException {
			DataSchema parent = src.getSchema();
			// The schema is read from the source actually pushing, at start time, so the mapping
			// follows that schema rather than one cached at construction.
			m_ChildSchema = DiscardDataSource.getSchema(parent, m_DiscardSet, m_OrderList);
			m_Mapping = new int[m_ChildSchema.getColumnCount()];
			// map each remaining column to its index in the parent schema
			for (int i = 0; i < m_Mapping.length; i++)
				m_Mapping[i] = parent.getColumnIndex(m_ChildSchema.getColumnName(i));
			// Downstream is told the owner started, so it sees the discard source as its source.
			m_DataListener.startData(m_Owner);
		}

        @Override
		public void startGroup(DataGroup group) throws DataException {
			m_DataListener.startGroup(group);
		}

        @Override
		public boolean processRecord(DataRecord record) throws DataException {
			Object[] data = record.getData();
			// For example, with parent columns A,B,C and child columns A,C, the mapping is [0,2],
			// so data [1,2,3] becomes [1,3].
			Object[] outData = new Object[m_ChildSchema.getColumnCount()];
			for (int i = 0; i < m_Mapping.length; i++)
				outData[i] = data[m_Mapping[i]];
			// The listener's return value is passed back unchanged to the parent.
			return m_DataListener.processRecord(new DataRecord(m_ChildSchema, outData));
		}

        @Override
		public void endGroup(DataGroup group) throws DataException {
			m_DataListener.endGroup(group);
		}

        @Override
		public void endData(IDataSource src) throws DataException {
			// The owner is reported instead of src, mirroring startData.
			m_DataListener.endData(m_Owner);
		}

		private final IDataSource m_Owner;

		private final DataListener m_DataListener;

		private final Set<String> m_DiscardSet;

		private final List<String> m_OrderList;

		private int[] m_Mapping;

		private DataSchema m_ChildSchema;

	}

	private IDataSource m_Parent;

	private String m_Name;

	/**
	 * These start as empty immutable collections, so until setters run the source behaves as a
	 * plain pass-through. The setters store the given reference.
	 */
	private Set<String> m_DiscardSet = Collections.emptySet();

	private List<String> m_OrderList = Collections.emptyList();

	private String m_Description;

}
