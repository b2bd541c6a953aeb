/*
 * Processor node for inverting data. It holds the column to invert, a field name and the list of
 * fields to keep, and saves them as properties with the fields joined by commas. Its output schema
 * does not depend on the input. The schema is kept in a SchemaNode owned by this node and cached
 * in a field, which is filled from the owned node on first read.
 */
package com.alvator.data2.datasource.processor.invertdata;

import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.canvas.SchemaNode;
import com.alvator.util.StringUtil;

import java.util.Map;

/**
 * ProcessorNode for the Invert process.
 */
public class InvertDataNode extends ProcessorNode {
  public InvertDataNode() {
  }

  public InvertDataNode(String invertCol, String fieldName, String[] fields) {
    m_InvertColumn = invertCol;
    m_FieldName = fieldName;
    m_Fields = fields;
  }

  public String getProcessorType() {
    return "InvertData";
  }

  public String getInvertColumn() {
    return m_InvertColumn;
  }

  public String getFieldName() {
    return m_FieldName;
  }

  public String[] getFields() {
    return m_Fields;
  }

  // Save these properties.
  public Map<String,String> getProperties() {
    Map<String,String> map = super.getProperties();
    map.put("InvertColumn", m_InvertColumn);
    map.put("FieldName", m_FieldName);
    map.put("Fields", StringUtil.concat(m_Fields, ','));
    return map;
  }

  // Load these properties.
  public void setProperty(String name, String value) {
    if(name.equals("InvertColumn")) m_InvertColumn = value;
    else if(name.equals("FieldName")) m_FieldName = value;
    else if(name.equals("Fields")) m_Fields = value.split(",");
    else
      super.setProperty(name, value);
  }

  public DataSchema getSchema(DataSchema in) {
    return getSchema();
  }

  public DataSchema getSchema() {
    // A lookup happens only while the cache is null, so a node with no owned SchemaNode repeats
    // the lookup on every call.
    if (m_CachedSchema == null)
      extractCachedSchema();

    return m_CachedSchema;
  }

  /**
   * Any owned SchemaNode is disconnected first, so at most one is owned; a null schema only
   * removes it and clears the cache.
   */
  public void setSchema(DataSchema schema) {
    SchemaNode node = (SchemaNode)getNode(SchemaNode.class);

    if(node != null)
      node.disconnect();

    if(schema != null) {
      node = new SchemaNode(schema);
      connectTo(node, RelType.Owns);
    }

    m_CachedSchema = schema;
  }

  private void extractCachedSchema() {
    SchemaNode n = (SchemaNode)getNode(SchemaNode.class);
    if(n != null) m_CachedSchema = n.getSchema();
  }

  private Node getNode(Class<SchemaNode> cls) {
    RelCol rc = this.getOutRelCol(RelType.Owns);

    for(Node n : rc.getTargetElements())
      if(n.getClass().equals(cls)) return n;

    return null;
  }

  private String m_InvertColumn;
  private String m_FieldName;
  private String[] m_Fields;    // field names to keep

  private DataSchema m_CachedSchema;
}
