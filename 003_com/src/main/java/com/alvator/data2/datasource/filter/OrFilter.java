/*
 * Accepts a record as soon as one child filter in the inherited list accepts it, and stops
 * checking there.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.DataRecord;

public class OrFilter extends CompositeFilter
//==========================================
{

@Override
public String getName()
//----------------------
{
  return "Or";
}

@Override
public String getType()
//----------------------
{
  return "Or";
}

public boolean accept(DataRecord record)
//--------------------------------------
{
  for (Filter f : m_Filters) {
    if (f.accept(record)) {
      return true;
    }
  }
  // Reached only when no child accepted, so an empty filter list rejects every record.
  return false;
}

} // class
