package com.alvator.data2.datasource.filter;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;

/**
 * A record predicate bound to a schema before each push.
 */
public interface Filter {

  /**
   * Return the name of this filter
   *
   * @return String representation of the filter name
   */
  String getName();

  /**
   * Return the filter type
   *
   * @return String representation of the type
   */
  String getType();

  /**
   * Return the filter parameter value
   *
   * @return String representation of the value.
   */
  String getValue();

  /**
   * Adds any parameters referenced in this filter's value to the map.
   */
  void buildParameters(ArgumentMap map);

  /**
   * Must be called before accept. It resolves column indexes and substitutes parameters from the
   * push context.
   */
  void setSchema(PushContext cxt, DataSchema schema) throws DataException;

  /**
   * Returns true to keep the record.
   */
  boolean accept(DataRecord rec);
}
