/*
 * Keeps a record only when its value in the tested column is greater than the stored test value.
 * It rejects the record if the column was not resolved, no test value is set, or the cell is null
 * or not Comparable.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.DataRecord;

public class MoreThanFilter extends ComparatorFilter
//=================================================
{

public static final String TYPE = "More Than";

public MoreThanFilter(String name, String value)
{
   super(name, value);
}

public String getType()
{
  return TYPE;
}

public boolean accept( DataRecord record )
//----------------------------------------
{
  if (m_Index < 0 ||  m_Test == null) {
    return false;
  }

  Object data = record.getData( m_Index );
  if (data == null) {
    return false;
  } else if (!(data instanceof Comparable)) {
    return false;
  } else {
    data = ensureNumberIsDouble((Comparable) data);
    // The test value is the receiver, so a result below zero means test < data; an equal value is
    // rejected.
    return m_Test.compareTo(data) < 0;
  }

}

} // class
