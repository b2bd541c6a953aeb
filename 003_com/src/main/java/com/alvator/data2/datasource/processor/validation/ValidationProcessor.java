/*
 * Processor that runs each record through a Validator and forwards the result, and reports a
 * schema extended by the node's fail-count and fail-messages columns. pushTo wraps the downstream
 * listener in a DL2 and asks the parent to push into it. DL2 builds the Validator from the source
 * at startData, then forwards whatever the Validator returns for each record. The node carries no
 * settings: saving writes only the type, and loading creates a fresh node.
 */
package com.alvator.data2.datasource.processor.validation;

import com.alvator.arch.IAdaptable;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.processor.BasicProcessor;
import com.alvator.data2.datasource.processor.ProcessorNode;
import org.jdom2.Element;

import java.io.IOException;

import org.apache.log4j.Logger;

public class ValidationProcessor extends BasicProcessor
{
  @Override public String getName() {
    return "Validation";
  }

  @Override public String getDescription() {
    return null;
  }

  @Override public String getType() {
    return "Validation";
  }

  /**
   * Takes the parent's schema and adds the node's two columns; m_Node must first be set by
   * setProcessorNode or loadFrom.
   */
  @Override public DataSchema getSchema() {
    return m_Node.getSchema(super.getSchema());
  }
  
  @Override public void pushTo(PushContext cxt, DataListener dl) throws DataException
  {
    m_Parent.pushTo(cxt, new DL2(cxt, dl));
  }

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
   * Unlike the trim processor, this does not check the type attribute.
   */
  @Override public void loadFrom(Element proc) throws IOException 
  {
    m_Node = new ValidationNode();
  }
  
  @Override public void saveTo(Element proc)
  {
    proc.setAttribute("type", getType());
  }
  
  @Override public void setProcessorNode(ProcessorNode node) {
    m_Node = (ValidationNode) node;
  }
  
  @Override public ProcessorNode getProcessorNode() {
    return m_Node;
  }

  /**
   * Runs each record through the validator before passing it on.
   */
  private class DL2 implements DataListener2
  {
    public DL2(PushContext cxt, DataListener dl) {
      m_DataListener = dl;
    }

    @Override public <T> T getAdapter(Class<T> cls) {
      if (cls == IAdaptable.class) {
        return cls.cast(this);
      }
      if (cls == IDataSource.class) {
        // Answers IDataSource with the processor's owner, not with this listener or the processor.
        return cls.cast(ValidationProcessor.this.getOwner());
      }
      return null;
    }

    @Override public void startData(IDataSource src) throws DataException
    {
      // Built anew from the source on each run, so the validator follows the schema of this push.
      m_Validator = Validator.build(src);
      // Downstream sees this processor as the source, whose schema includes the added columns.
      m_DataListener.startData(ValidationProcessor.this);
    }

    @Override public void endData(IDataSource src) throws DataException 
    {
      m_DataListener.endData(ValidationProcessor.this);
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
      // The record forwarded is the one the validator returns, and the downstream result is passed
      // back unchanged.
      DataRecord output = m_Validator.validate(record);
      return m_DataListener.processRecord(output);
    }
    
    private DataListener m_DataListener;
    private Validator m_Validator;
  }
  
  private ValidationNode m_Node;
  
  static final Logger m_Log = Logger.getLogger(ValidationProcessor.class);
}
