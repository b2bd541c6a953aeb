/*
 * Listener that buffers pushed records into a DataTable with a tree of GroupNodes. startData
 * pushes a root node. Each startGroup pushes a child that records the index of its first record,
 * and endGroup pops it and records its last index. endData builds the table, spans the root over
 * all records, attaches the tree and passes itself back to the data source. Group calls must nest,
 * with each startGroup closed before endData.
 */
package com.alvator.data2.grouping;

import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataTable;
import com.alvator.data2.GroupNode;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class GroupBuilder implements DataListener2
{
	public GroupBuilder(GroupDataSource2 src,PushContext cxt,DataListener dl)
	{
		m_DataSource=src;
		m_PushContext=cxt;
		m_DataListener=dl;
	}
	public PushContext getPushContext()
	{
		return m_PushContext;
	}
	public DataListener getDataListener()
	{
		return m_DataListener;
	}
	public DataTable getTable()
	{
		return m_Table;
	}	
	@Override
	public <T> T getAdapter(Class<T> cls)
	{
		// Only IDataSource is adapted; every other class gives null.
		if (cls==IDataSource.class)
			return cls.cast(m_DataSource);
		return null;
	}
	@Override
	public void startData(IDataSource src) throws DataException
	{
		m_Groups.push(new GroupNode());
	}
	@Override
	public void startGroup(DataGroup group) throws DataException
	{
		GroupNode parent=m_Groups.peek();
		GroupNode newGroup=new GroupNode(parent,group.getName());
		// The start is the count buffered so far, so with 3 records already held the group starts
		// at index 3.
		newGroup.setStart(m_Records.size());
		m_Groups.push(newGroup);
	}
	@Override
	public boolean processRecord(DataRecord record) throws DataException
	{
		m_Records.add(record);
		return true;
	}
	@Override
	public void endGroup(DataGroup group) throws DataException
	{
		GroupNode gn=m_Groups.pop();
		// A group that received no records ends with stop one below start.
		gn.setStop(m_Records.size()-1);
	}
	@Override
	public void endData(IDataSource src) throws DataException
	{
		DataRecord[] recs=new DataRecord[m_Records.size()];
		m_Records.toArray(recs);
		m_Table=new DataTable("",src.getSchema(),recs);
		GroupNode root=m_Groups.pop();
		root.setStart(0);
		// With no records at all the root gets start 0 and stop -1.
		root.setStop(recs.length-1);
		m_Table.setGroups(root);
		m_DataSource.proceed(this);
	}
	private List<DataRecord> m_Records=new ArrayList<DataRecord>();
	private Stack<GroupNode> m_Groups=new Stack<GroupNode>();
	private GroupDataSource2 m_DataSource;
	private DataTable m_Table;
	private PushContext m_PushContext;
	private DataListener m_DataListener;
}
