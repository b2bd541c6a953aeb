/*
 * Pass-through processor that logs every event of a data push without changing the data. pushTo
 * has the parent push into a DL2 wrapper. The wrapper logs start, group, record and end events
 * with the node's name and a per-push serial id, then forwards each event to the real listener
 * with this processor as the source. The name and inspection string come from a DebugNode, which
 * the wizard sets or loadFrom reads from a debug child element in the datasource namespace. saveTo
 * writes that same element.
 */
package com.alvator.data2.datasource.processor.debug;

import com.alvator.arch.IAdaptable;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.processor.BasicProcessor;
import com.alvator.data2.datasource.processor.ProcessorNode;
import org.jdom2.Element;
import com.alvator.util.StringUtil;

import java.io.IOException;

import org.apache.log4j.Logger;

public class DebugProcessor extends BasicProcessor {
  public DebugProcessor() {
  }

  public String getName() {
    return "Debug";
  }

  public String getDescription() {
    return null;
  }

  public String getType() {
    return "Debug";
  }

  public void pushTo(PushContext cxt, DataListener dl) throws DataException {
    // Each push takes a new serial id, so interleaved pushes can be told apart in the log.
    m_Parent.pushTo(cxt, new DL2(cxt, dl, getSerialId()));
  }

  public <T> T getAdapter(Class<T> cls) {
    if (cls == IAdaptable.class)
      return cls.cast(this);
    else if (cls == IDataSource.class)
      return cls.cast(this);
    return null;
  }

  public void loadFrom(Element proc) throws IOException {
    String type = proc.getAttributeValue("type");

    if (!getType().equals(type))
      throw new IOException("Type " + getType() + " expected. Got " + type);

    // A debug child element must be present; without it id is null and reading its attributes
    // throws a NullPointerException.
    Element id = proc.getChild("debug", Data2Constants.NS_DATASOURCE);
    String name = id.getAttributeValue("name");
    String inspect = id.getAttributeValue("inspect");
    m_Node = new DebugNode(name, inspect);
  }

  public void saveTo(Element proc) {
    proc.setAttribute("type", getType());

    Element id = new Element("debug", Data2Constants.NS_DATASOURCE);

    // With no node, the debug element is still written but with no attributes, so a later loadFrom
    // reads null for both name and inspect.
    if(m_Node != null) {
      id.setAttribute("name", m_Node.getName());
      id.setAttribute("inspect", m_Node.getInspectionString());
    }

    proc.addContent(id);
  }

  public void setProcessorNode(ProcessorNode node) {
    m_Node = (DebugNode)node;
  }

  public ProcessorNode getProcessorNode() {
    return m_Node;
  }

  public DebugNode getDebugNode() {
    return m_Node;
  }

  /**
   * Increments a counter shared by all instances under the class lock, so ids are unique across
   * processors; the first call returns 1.
   */
  public int getSerialId() {
    synchronized (DebugProcessor.class) {
      return ++m_SerialId;
    }
  }

  static final Logger m_Log = Logger.getLogger(DebugProcessor.class);

  private DebugNode m_Node;

  /**
   * Listener wrapper for one push, holding that push's context, the downstream listener and its
   * own record count.
   */
  private class DL2 implements DataListener2 {
    public DL2(PushContext cxt, DataListener dl, int serialId) {
      m_Context = cxt;
      m_DataListener = dl;
      m_InstanceId = serialId;
    }

    public void startData(IDataSource src) throws DataException {
      m_Log.info(info("startData"));

      // The inspection string is logged only when non-empty, after the push context has
      // substituted it.
      String inspect = getDebugNode().getInspectionString();
      if( StringUtil.notEmpty(inspect) )
        m_Log.info(info("inspect: " + m_Context.substitute(inspect)));

      // Passes this processor, not the incoming src, downstream as the source.
      m_DataListener.startData(DebugProcessor.this);
    }

    public void startGroup(DataGroup group) throws DataException {
      m_Log.info(info("startGroup"));

      m_DataListener.startGroup(group);
    }

    public boolean processRecord(DataRecord record) throws DataException {
      // Counting before logging makes the first record show as processRecord(1); the downstream
      // return value is passed back unchanged.
      m_RecordCount++;

      m_Log.info(info("processRecord(" + m_RecordCount + ")"));

      return m_DataListener.processRecord(record);
    }

    public void endGroup(DataGroup group) throws DataException {
      m_Log.info(info("endGroup"));

      m_DataListener.endGroup(group);
    }

    public void endData(IDataSource src) throws DataException {
      m_Log.info(info("endData - total records: " + m_RecordCount));

      m_DataListener.endData(DebugProcessor.this);
    }

    /**
     * Asked for IDataSource, the wrapper answers with getOwner() rather than itself.
     */
    public <T> T getAdapter(Class<T> cls) {
      if (cls == IAdaptable.class)
        return cls.cast(this);
      else if (cls == IDataSource.class)
        return cls.cast(getOwner());

      return null;
    }

    /**
     * Builds the log prefix as name:id - msg, so a node named src on push 3 logs "src:3 -
     * startData".
     */
    private String info(String msg) {
      return getDebugNode().getName() + ":" + m_InstanceId + " - " + msg;
    }

    private PushContext m_Context;
    private DataListener m_DataListener;
    private int m_RecordCount;

    private final int m_InstanceId;
  }

  /**
   * Shared by every DebugProcessor and read or written only inside getSerialId under the class
   * lock.
   */
  private static int m_SerialId;
}
