/*
 * Processor node for the debug step that keeps a display name and an inspection string as user
 * properties and returns its input schema unchanged.
 */
package com.alvator.data2.datasource.processor.debug;

import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.canvas.DataStoreGO;

public class DebugNode extends ProcessorNode {
  public DebugNode() {
  }

  public DebugNode(String name, String inspect) {
      setName(name);
      setInspectionString(inspect);
      // Registers the node with the canvas data store only after both properties are set.
      DataStoreGO.initNode(this);
  }

  public String getProcessorType() {
    return "Debug";
  }

  public DataSchema getSchema(DataSchema in) {
    return in;
  }

  public String getName() {
    return getUserProperty("Name");
  }

  public void setName(String name) {
    setUserProperty("Name", name);
  }

  public String getInspectionString() {
    return getUserProperty("InspectionString");
  }

  public void setInspectionString(String s) {
    setUserProperty("InspectionString", s);
  }
}
