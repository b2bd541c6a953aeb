/*
 * Accepts a record only if every child filter accepts it, stopping at the first rejection; an
 * empty list accepts all.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.DataRecord;

public class AndFilter extends CompositeFilter {

  public String getName() {
    return "And";
  }

  public String getType() {
    return "And";
  }

  public boolean accept(DataRecord rec) {
    for (Filter f : m_Filters) {
      if (! f.accept(rec)) {
        return false;
      }
    }
    return true;
  }
}
