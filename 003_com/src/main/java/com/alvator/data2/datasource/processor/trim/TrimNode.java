/*
 * Node for the trim processor; trimming changes values but not columns, so the input schema is
 * returned unchanged.
 */
package com.alvator.data2.datasource.processor.trim;

import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.processor.ProcessorNode;

public class TrimNode extends ProcessorNode
{
  @Override public String getProcessorType() {
    return "Trim";
  }

  @Override public DataSchema getSchema(DataSchema in) {
    return in;
  }
}
