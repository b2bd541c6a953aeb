package com.alvator.data2.datasource.filter;

import java.util.Iterator;

/**
 * A filter that holds other filters.
 */
public interface ICompositeFilter
{
   void addFilter(Filter f);

   Iterator<Filter> getFilters();
}
