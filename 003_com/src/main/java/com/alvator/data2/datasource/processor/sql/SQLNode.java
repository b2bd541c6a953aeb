/*
 * Processor node for the SQL processor. It keeps the five event scripts as user properties and
 * owns at most one `ConnectorNode` through an Owns relationship. `getConnectorNode` and
 * `setConnectorNode` keep the ownership to a single child. The input schema passes through
 * unchanged.
 */
package com.alvator.data2.datasource.processor.sql;

import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;
import com.alvator.canvas.graph.Relationship;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.processor.ProcessorNode;

import java.util.List;

public class SQLNode extends ProcessorNode {
  /**
   * These keys are also the names `SQLDataListener` uses for each script's first statement when it
   * logs.
   */
  public static final String START_DATA = "startData";
  public static final String START_GROUP = "startGroup";
  public static final String PROCESS_RECORD = "processRecord";
  public static final String END_GROUP = "endGroup";
  public static final String END_DATA = "endData";

  // Properties ---------------------------------------------------------------
  public String getStartData() {
    return getUserProperty(START_DATA);
  }

  public void setStartData(String startData) {
    setUserProperty(START_DATA, startData);
  }

  public String getStartGroup() {
    return getUserProperty(START_GROUP);
  }

  public void setStartGroup(String startGroup) {
    setUserProperty(START_GROUP, startGroup);
  }

  public String getProcessRecord() {
    return getUserProperty(PROCESS_RECORD);
  }

  public void setProcessRecord(String processRecord) {
    setUserProperty(PROCESS_RECORD, processRecord);
  }

  public String getEndGroup() {
    return getUserProperty(END_GROUP);
  }

  public void setEndGroup(String endGroup) {
    setUserProperty(END_GROUP, endGroup);
  }

  public String getEndData() {
    return getUserProperty(END_DATA);
  }

  public void setEndData(String endData) {
    setUserProperty(END_DATA, endData);
  }

  // Node interface -----------------------------------------------------------
  public Node[] getSubNodes() {
    // With no connector, the array holds one null element.
    return new Node[] {getConnectorNode()};
  }

  // ProcessorNode interface --------------------------------------------------
  public void buildParameters(ArgumentMap map) {
    // Only the connector's parameters are gathered here; `SQLProcessor.getParameters` scans the
    // scripts.
    ConnectorNode cn = getConnectorNode();
    if(cn != null) {
      cn.buildParameters(map);
    }
  }

  // SQLNode interface --------------------------------------------------------
  public void setConnectorNode(ConnectorNode node) {
    // Every existing Owns relationship is removed first, so `getConnectorNode` then finds exactly
    // this node.
    RelCol rc = getOutRelCol(RelType.Owns);
    for(Relationship rel : rc.elements()) {
      rel.remove();
    }
    connectTo(node, RelType.Owns);
  }

  public ConnectorNode getConnectorNode() {
    RelCol rc = getOutRelCol(RelType.Owns);
    List<Node> nodes = rc.getTargetElements();
    // No owned node returns null; more than one throws `IllegalStateException`.
    if(nodes.size() == 1) {
      return (ConnectorNode) nodes.get(0);
    }
    else if(nodes.size() > 1) {
      throw new IllegalStateException("SQLNode owns multiple children");
    }
    return null;
  }
  
  // ProcessorNode interface --------------------------------------------------
  @Override
  public String getProcessorType() {
    return "SQL";
  }

  @Override
  public DataSchema getSchema(DataSchema in) {
    // The scripts do not change records, so the output schema is the input schema.
    return in;
  }
}
