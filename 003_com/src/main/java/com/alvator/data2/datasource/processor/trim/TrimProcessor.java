/*
 * Processor that applies String.trim to every string column of each record passed through it.
 * pushTo wraps the downstream listener in a Trimmer and asks the parent source to push into it, so
 * data flows from the parent through the Trimmer to the downstream listener. At startData the
 * Trimmer notes which columns are strings, and processRecord then trims those columns before
 * forwarding the record. The node carries no settings, so saving writes only the type and loading
 * only checks it.
 */
package com.alvator.data2.datasource.processor.trim;

import com.alvator.arch.IAdaptable;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.processor.BasicProcessor;
import com.alvator.data2.datasource.processor.ProcessorNode;
import org.jdom2.Element;
import com.alvator.util.BitSetIterator;

import java.io.IOException;
import java.util.BitSet;

import org.apache.log4j.Logger;

public class TrimProcessor extends BasicProcessor
{
  @Override public String getName() {
    return "Trim";
  }
  
  @Override public String getDescription() {
    return null;
  }

  @Override public String getType() {
    return "Trim";
  }
  
  @Override public void pushTo(PushContext cxt, DataListener dl) throws DataException
  {
    m_Parent.pushTo(cxt, new Trimmer(dl));
  }

  /**
   * Answers for IAdaptable and IDataSource with the processor itself; any other class gives null.
   */
  @Override public <T> T getAdapter(Class<T> cls) {
    if (cls == IAdaptable.class) {
      return cls.cast(this);
    }
    if (cls == IDataSource.class) {
      return cls.cast(this);
    }
    return null;
  }

  /**
   * Rejects any element whose type attribute is not "Trim", including a missing attribute, which
   * reads as null and fails the equals check.
   */
  @Override public void loadFrom(Element proc) throws IOException 
  {
    String type = proc.getAttributeValue("type");
    if (!getType().equals(type)) {
      throw new IOException("Type " + getType() + " expected. Got " + type);
    }
    
    m_Node = new TrimNode();
  }
  
  @Override public void saveTo(Element proc)
  {
    proc.setAttribute("type", getType());
  }
  
  @Override public void setProcessorNode(ProcessorNode node) {
    m_Node = (TrimNode) node;
  }
  
  @Override public ProcessorNode getProcessorNode() {
    return m_Node;
  }
  
  public TrimNode getTrimNode() {
    return m_Node;
  }

  /**
   * Trims the string columns of each record before passing it on.
   */
  private class Trimmer implements DataListener2
  {
    public Trimmer(DataListener dl) {
      m_DataListener = dl;
    }

    /**
     * Unlike the processor, this listener answers IDataSource with the processor's owner rather
     * than with itself.
     */
    @Override public <T> T getAdapter(Class<T> cls) {
      if (cls == IAdaptable.class) {
        return cls.cast(this);
      }
      if (cls == IDataSource.class) {
        return cls.cast(TrimProcessor.this.getOwner());
      }
      return null;
    }

    @Override public void startData(IDataSource src) throws DataException
    {
      // A fresh set on each run, so a push with a different schema does not keep string columns
      // from an earlier one.
      m_Strings = new BitSet();
      DataSchema schema = src.getSchema();
      int count = schema.getColumnCount();
      for (int i = 0; i < count; i++) {
        if (schema.getColumnType(i).getTypeId() == DataType.STRING_ID) {
          m_Strings.set(i);
        }
      }
      // Downstream sees this processor, not the parent, as the source.
      m_DataListener.startData(TrimProcessor.this);
    }

    @Override public void endData(IDataSource src) throws DataException 
    {
      m_DataListener.endData(TrimProcessor.this);
    }

    @Override public void startGroup(DataGroup group) throws DataException
    {
      m_DataListener.startGroup(group);
    }

    @Override public void endGroup(DataGroup group) throws DataException 
    {
      m_DataListener.endGroup(group);
    }

    @Override public boolean processRecord(DataRecord record) throws DataException 
    {
      Object[] data = record.getData();
      // Only the columns flagged at startData are visited; with column types string, long, string,
      // the set holds 0 and 2 and data[1] is never touched.
      for (BitSetIterator bi = new BitSetIterator(m_Strings); bi.hasNext(); ) {
        int i = bi.next();
        String s = (String) data[i];
        // Null strings are left as null.
        if (s != null) {
          // The trimmed value is written back into the data array before the same record object is
          // forwarded.
          data[i] = s.trim();
        }
      }
      // Returns the downstream listener's result unchanged.
      return m_DataListener.processRecord(record);
    }
    
    private DataListener m_DataListener;
    private BitSet m_Strings;
  }
  
  static final Logger m_Log = Logger.getLogger(TrimProcessor.class);

  private TrimNode m_Node;
}
