/*
 * Processor node that holds the duplicate-removal settings as user properties: whether the input
 * arrives sorted, and the test column names stored as one comma-joined string. Its output schema
 * is its input schema, unchanged.
 */
package com.alvator.data2.datasource.processor.remdup;

import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.canvas.DataStoreGO;
import com.alvator.util.StringUtil;

public class DuplicateNode extends ProcessorNode
{
  public DuplicateNode()
  {}

  public DuplicateNode(boolean inputSorted, String[] tests)
  {
      setInputSorted(inputSorted);
      setTests(tests);
      DataStoreGO.initNode(this);
  }

  public String getProcessorType()
  {return "RemoveDuplicates";}

  public DataSchema getSchema(DataSchema in)
  {return in;}

  public boolean isInputSorted()
  {return isUserProperty("InputSorted");}

  public void setInputSorted(boolean b)
  {setUserProperty("InputSorted", b);}

  public String[] getTests()
  {
      // Splits on commas, so a column name that contains a comma comes back as two names.
      String s = getUserProperty("Tests");
      return s.split(",");
  }

  public void setTests(String[] tests)
  {
      String s = StringUtil.concat(tests, ',');
      setUserProperty("Tests", s);
  }
}
