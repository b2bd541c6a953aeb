/*
 * Collects the distinct values of one column from a record stream into a set. As a data listener,
 * startData empties the set and processRecord adds the value at the fixed column index, returning
 * true for every record. The group callbacks and endData do nothing. Once the stream has ended,
 * getSet holds the collected values.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.IDataSource;

import java.util.HashSet;
import java.util.Set;

public class SetExtractor implements DataListener
//===============================================
{

private Set<Object> m_Set;
private int m_ColIdx;

public SetExtractor(int idx)
{
  // The default is a HashSet, so equal values are stored once and null cells add a single null
  // element.
  this(idx, new HashSet<Object>());
}

public SetExtractor(int idx, Set<Object> set)
{
  assert idx >= 0;
  m_ColIdx = idx;
  // The supplied set is used directly, so the caller sees it filled by processRecord and cleared
  // by startData.
  m_Set = set;
}

public Set<Object> getSet()
{
  return m_Set;
}

public void startData(IDataSource src) throws DataException
//----------------------------------------------------------
{
  m_Set.clear();
}

public void startGroup(DataGroup group) throws DataException
//----------------------------------------------------------
{
}

public boolean processRecord(DataRecord record) throws DataException
//------------------------------------------------------------------
{
  m_Set.add(record.getData(m_ColIdx));
  return true;
}

public void endGroup(DataGroup group) throws DataException
//--------------------------------------------------------
{
}

public void endData(IDataSource src) throws DataException
//--------------------------------------------------------
{
}

} // class
