/*
 * Selects records by their position in the stream. setSchema resets a counter, each accept call
 * reads the counter and then advances it, and a bit set decides whether that position is selected.
 * The name sets the mode: 'Discard' inverts the selection, and any other name keeps it. Rows
 * arrive either as a bit set or as text listing integers and ranges, and getValue writes them back
 * as a comma list of single positions.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;
import com.alvator.util.BitSetIterator;
import com.alvator.util.StrBuffer;

import java.util.BitSet;

import javax.print.attribute.SetOfIntegerSyntax;

public class SelectionFilter implements Filter
//============================================
{

/**
 * Sets one bit per listed row; duplicates collapse into one bit, and a negative entry makes BitSet
 * throw.
 */
public static BitSet build( int[] rows ) {
  BitSet rowSet = new BitSet();
  for (int i = 0; i < rows.length; i++) {
    rowSet.set( rows[i] );
  }
  return rowSet;
}

public static final String TYPE = "Selection";
public static final String KEEP = "Keep";
public static final String DISCARD = "Discard";

protected BitSet m_Rows;

protected int m_CurrentIndex;

protected boolean m_Discard;

public SelectionFilter(String name, String rows)
//----------------------------------------------
{
  // Any name other than Discard, including null, gives keep mode, because equals is called on the
  // constant.
  m_Discard = DISCARD.equals(name);
  m_Rows = new BitSet();
  // rows is parsed as a set of integer ranges, each [low, high] inclusive
  IntSet intSet = new IntSet( rows );
  // SetOfIntegerSyntax turns the text into sorted, merged ranges: '1-3,7' gives {1,3} and {7,7},
  // which sets bits 1, 2, 3 and 7.
  int[][] members = intSet.getMembers();
  for (int i = 0; i < members.length; i++) {
    int[] range = members[i];
    for (int j = range[0]; j <= range[1]; j++) {
      m_Rows.set(j);
    }
  }
}

public SelectionFilter(String name, BitSet rows)
//----------------------------------------------
{
  m_Discard = DISCARD.equals(name);
  // The given bit set is stored as is, so later changes made by the caller alter the selection.
  m_Rows = rows;
}

public BitSet getRows()
{
  return m_Rows;
}

public void setRows(BitSet rows)
{
  m_Rows = rows;
}

/**
 * Ranges are expanded, so bits {1,2,3,7} are written as '1,2,3,7'.
 */
public String getRowsString()
{
  StrBuffer sb = new StrBuffer();
  BitSetIterator it = new BitSetIterator(m_Rows);
  while (it.hasNext()) {
    sb.append(it.next());
    if (it.hasNext()) {
      sb.append(",");
    }
  }
  return sb.toString();
}

public String getName()
{
  return m_Discard ? DISCARD : KEEP;
}

public String getType()
{
  return TYPE;
}

public String getValue()
{
  return getRowsString();
}

public void buildParameters(ArgumentMap map)
{
  // no parameters
}

public void setSchema(PushContext cxt, DataSchema schema) throws DataException
//-----------------------------------------------------
{
  // Because the counter is reset only here, each pass over the data must bind the schema first, or
  // positions carry on from the previous pass.
  m_CurrentIndex = 0;
}

public boolean accept( DataRecord record )
//----------------------------------------
{
  // records are matched by their position in the stream
  boolean present = m_Rows.get(m_CurrentIndex);
  // The counter advances for every record, selected or not, so positions count all records this
  // filter has seen.
  m_CurrentIndex++;
  // With rows {0,2} in discard mode, records 1 and 3 pass; in keep mode, records 0 and 2 pass.
  return m_Discard ? !present : present;
}

/**
 * A subclass that makes the protected parsing constructor of SetOfIntegerSyntax usable here.
 */
protected class IntSet extends SetOfIntegerSyntax
{
  public IntSet( String members ) { super( members ); }
}


} // class
