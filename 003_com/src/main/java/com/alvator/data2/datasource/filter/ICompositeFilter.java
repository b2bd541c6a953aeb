package com.alvator.data2.datasource.filter;

/**
 * A filter that holds other filters.
 */
public interface ICompositeFilter
{
   void addFilter(Filter f);
}
