/*
 * Node for the validation processor, whose output schema is the input schema with two more
 * columns: a long fail count and a string of fail messages, under the two names below.
 */
package com.alvator.data2.datasource.processor.validation;

import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.datasource.processor.ProcessorNode;

public class ValidationNode extends ProcessorNode
{
  public static final String FAIL_COUNT = "elx.validation.FailCount";
  public static final String FAIL_MESSAGES = "elx.validation.FailMessages";

  @Override public String getProcessorType() {
    return "Validation";
  }

  /**
   * Starts from the incoming schema and adds the two columns to it, so every input column is kept.
   */
  @Override public DataSchema getSchema(DataSchema in) 
  {
    SchemaBuilder sb = new SchemaBuilder(in);
    sb.add(FAIL_COUNT, DataType.LONG, new DataAttributes());
    sb.add(FAIL_MESSAGES, DataType.STRING, new DataAttributes());
    return sb.getSchema();
  }
}
