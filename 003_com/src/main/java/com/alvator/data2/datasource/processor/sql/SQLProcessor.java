/*
 * Processor that runs SQL scripts as data passes through it. `pushTo` wraps the downstream
 * listener in an `SQLDataListener` and asks the parent to push into that wrapper, so the scripts
 * run around each forwarded event. `loadFrom` and `saveTo` map the five scripts to and from an
 * `sql` element with one child per script; neither writes nor reads a connector node. `m_Node`
 * must be set, by `loadFrom` or `setProcessorNode`, before `pushTo` runs.
 */
package com.alvator.data2.datasource.processor.sql;

import com.alvator.arch.IAdaptable;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.processor.BasicProcessor;
import com.alvator.data2.datasource.processor.ProcessorNode;
import org.jdom2.Element;
import com.alvator.util.StringUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class SQLProcessor extends BasicProcessor {
  public ProcessorNode getProcessorNode() {
    return m_Node;
  }

  public void loadFrom(Element proc) throws IOException {
    String type = proc.getAttributeValue("type");
    // A missing attribute gives null, which fails the check with "Got null".
    if(!getType().equals(type)) {
      throw new IOException("Type "+getType()+" expected. Got "+type);
    }
    Element js = proc.getChild("sql", Data2Constants.NS_DATASOURCE);
  
    // A fresh `SQLNode` replaces the old one, so any connector link on the previous node is
    // dropped.
    m_Node = new SQLNode();
    m_Node.setStartData(getScript(js, "start-data"));
    m_Node.setStartGroup(getScript(js, "start-group"));
    m_Node.setProcessRecord(getScript(js, "process-record"));
    m_Node.setEndGroup(getScript(js, "end-group"));
    m_Node.setEndData(getScript(js, "end-data"));
  }

  public void saveTo(Element proc) {
    proc.setAttribute("type", getType());
    Element js = new Element("sql", Data2Constants.NS_DATASOURCE);

    // With no node, an empty `sql` element is still written.
    if(m_Node != null) {
      setScript(js, "start-data", m_Node.getStartData());
      setScript(js, "start-group", m_Node.getStartGroup());
      setScript(js, "process-record", m_Node.getProcessRecord());
      setScript(js, "end-group", m_Node.getEndGroup());
      setScript(js, "end-data", m_Node.getEndData());
    }
    proc.addContent(js);
  }

  public void setProcessorNode(ProcessorNode node) {
    m_Node = (SQLNode) node;
  }

  public String getDescription() {
    return null;
  }
  
  public String getName() {
    return "SQL";
  }

  public List<Parameter> getParameters() {
    if(m_Node != null) {
      // Parameters from all five scripts go into one map and are returned together.
      ArgumentMap args = new ArgumentMap();
      args.extractParameters(m_Node.getStartData());
      args.extractParameters(m_Node.getStartGroup());
      args.extractParameters(m_Node.getProcessRecord());
      args.extractParameters(m_Node.getEndGroup());
      args.extractParameters(m_Node.getEndData());
      return args.getParameters();
    }
    return Collections.emptyList();
  }

  public DataSchema getSchema() {
    return getInputSchema();
  }

  public String getType() {
    return "SQL";
  }

  public void pushTo(PushContext cxt, DataListener dl) throws DataException {
    // The listener copies the scripts from the current node when it is created.
    SQLDataListener jsdl = new SQLDataListener(this, cxt, dl);
    m_Parent.pushTo(cxt, jsdl);
  }

  public <T> T getAdapter(Class<T> cls) {
    // `IAdaptable` returns this processor, `IDataSource` returns the owner, and any other class
    // returns null.
    if(cls == IAdaptable.class) {
      return cls.cast(this);
    }
    if(cls == IDataSource.class) {
      return cls.cast(m_Owner);
    }
    return null;
  }

  private String getScript(Element js, String name) {
    Element child = js.getChild(name, Data2Constants.NS_DATASOURCE);
    // A missing child yields null, which `setScript` produces for empty scripts.
    if(child == null) {
      return null;
    }
    return child.getText();
  }

  private void setScript(Element js, String name, String script) {
    // Null or empty scripts are omitted, so `loadFrom` reads them back as null.
    if(StringUtil.notEmpty(script)) {
      Element child = new Element(name, Data2Constants.NS_DATASOURCE);
      child.setText(script);
      js.addContent(child);
    }
  }

  private SQLNode m_Node;
}
