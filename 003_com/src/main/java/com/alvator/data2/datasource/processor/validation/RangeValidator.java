/*
 * Validator that reports a "Range" error when a column's value falls outside an inclusive range. A
 * null bound leaves that side open, and null values are skipped.
 */
package com.alvator.data2.datasource.processor.validation;

import com.alvator.data2.DataRecord;

@SuppressWarnings("unchecked")
public class RangeValidator implements IValidator
{
  public RangeValidator(int idx, String name, Comparable start, Comparable stop)
  {
    m_Index = idx;
    m_Name = name;
    m_Start = start;
    m_Stop = stop;
  }

  public void validate(Validator v, DataRecord rec) 
  {
    // The value must be Comparable, and of a type its compareTo accepts for the bounds, or the
    // cast or the comparison throws.
    Comparable value = (Comparable) rec.getData(m_Index);
    if (value == null) return;
    
    // Both bounds are inclusive: with start 1 and stop 10, both 1 and 10 pass, while 0 and 11
    // fail.
    if (((m_Start != null) && (value.compareTo(m_Start) < 0)) ||
        ((m_Stop != null) && (value.compareTo(m_Stop) > 0))) {
      v.addError("Range(" + m_Name + ")", rec);
    }
  }
  
  private final int m_Index;
  private final String m_Name;
  private final Comparable m_Start;
  private final Comparable m_Stop;
}
