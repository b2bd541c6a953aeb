/*
 * Keeps an ordered list of child filters and hands parameter collection and schema binding to each
 * child in insertion order. The rule that combines the children's answers in accept is left to
 * subclasses. A child can itself be a composite, so these calls recurse through a tree.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CompositeFilter implements Filter, ICompositeFilter {

  public CompositeFilter() {
  }

  public void addFilter(Filter f) {
    m_Filters.add(f);
  }

  public abstract String getName();

  public abstract String getType();

  public String getValue() {
    // Composites carry no condition text, so serializers must handle them before asking for a
    // value, as FilteredDefinition.getItem does.
    throw new UnsupportedOperationException("Composite Filters don't have a value");
  }

  public void buildParameters(ArgumentMap map) {
    for (Filter f : m_Filters) {
      f.buildParameters(map);
    }
  }

  public void setSchema(PushContext cxt, DataSchema schema) throws DataException {
    for (Filter f : m_Filters) {
      f.setSchema(cxt, schema);
    }
  }

  public Iterator<Filter> getFilters() {
    return m_Filters.iterator();
  }

  public abstract boolean accept(DataRecord rec);

	 /*
		 Protected Members
	 */

  protected List<Filter> m_Filters = new ArrayList<Filter>();
}
