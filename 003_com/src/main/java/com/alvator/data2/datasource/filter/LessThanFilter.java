/*
 * Accepts records whose cell is strictly less than the parsed test value. Unresolved columns and
 * empty or non-comparable cells are rejected.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.DataRecord;

public class LessThanFilter extends ComparatorFilter {

  public static final String TYPE = "Less Than";

  public LessThanFilter(String name, String value) {
    super(name, value);
  }

  public String getType() {
    return TYPE;
  }

  public boolean accept(DataRecord rec) {
    if (m_Index < 0 || m_Test == null) {
      return false;
    }
    Object data = rec.getData(m_Index);

    if (data == null) {
      return false;
    }

    if (! (data instanceof Comparable)) {
      return false;
    }
    data = ensureNumberIsDouble((Comparable) data);

    // test.compareTo(cell) > 0 means cell < test; for test 10.0, a cell of 9.5 passes and 10.0
    // fails.
    return m_Test.compareTo(data) > 0;
  }
}
