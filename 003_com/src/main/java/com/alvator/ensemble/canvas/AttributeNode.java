/*
 * A graph node that carries a DataAttribute and round-trips it through the generic property map
 * under the "Memento" key.
 */
package com.alvator.ensemble.canvas;

import com.alvator.canvas.graph.Node;
import com.alvator.data2.DataAttribute;

import java.util.Map;

public class AttributeNode extends Node {
  
  private DataAttribute m_DataAttribute;
  
  public AttributeNode() {
  }
  
  public AttributeNode(DataAttribute da) {
    m_DataAttribute = da;
  }
  
  public DataAttribute getDataAttribute() {
    return m_DataAttribute;
  }
  
  public Map<String,String> getProperties() {
    Map<String,String> map = super.getProperties();
    
    if (m_DataAttribute != null)
      map.put("Memento", m_DataAttribute.getMemento());
    
    return map;
  }
  
  /**
   * A memento that newDataAttribute cannot turn into an attribute returns null and leaves the
   * current attribute unchanged. Every other property name is passed to Node.
   */
  public void setProperty(String name, String value) {
    if (name.equals("Memento")) {
      DataAttribute da = DataAttribute.newDataAttribute(value);
      
      if (da != null)
        m_DataAttribute = da;
    }
    else
      super.setProperty(name, value);
  }
  
}
