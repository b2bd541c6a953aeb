/*
 * Pipeline processor that forwards its parent's data stream unchanged and alters only the schema
 * it reports. pushTo has the parent push into a DL2 wrapper, which relays every group and record
 * to the downstream listener. getSchema applies the held AttributesNode to the parent's schema.
 * The node comes either from loadFrom, which reads it from XML after checking the type attribute,
 * or from setProcessorNode, and it must be set before getSchema or saveTo are called.
 */
package com.alvator.data2.datasource.processor.attributes;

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

public class AttributesProcessor extends BasicProcessor
{
    @Override
    public String getName()
    {
        return "Attributes";
    }
    
    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public String getType()
    {
        return "Attributes";
    }

    @Override
    public void pushTo(PushContext cxt, DataListener dl) throws DataException
    {
        // A new wrapper is created for each push, so every call binds its own downstream listener.
        m_Parent.pushTo(cxt, new DL2(cxt, dl));
    }

    @Override
    public <T> T getAdapter(Class<T> cls)
    {
        if (cls == IAdaptable.class) return cls.cast(this);
        if (cls == IDataSource.class) return cls.cast(this);
        return null;
    }
    
    @Override
    public void loadFrom(Element proc) throws IOException
    {
        String type = proc.getAttributeValue("type");
        // Rejects elements written for another processor type; a missing type attribute fails too,
        // because equals(null) returns false.
        if (!getType().equals(type)) throw new IOException("Type " + getType() + " expected. Got " + type);
        
        m_Node = new AttributesNode(proc);
    }

    @Override
    public void saveTo(Element proc)
    {
        proc.setAttribute("type", getType());
        
        m_Node.saveTo(proc);
    }

    @Override
    public void setProcessorNode(ProcessorNode node)
    {
        // A node of any other class makes this cast throw ClassCastException.
        m_Node = (AttributesNode)node;
    }

    @Override
    public ProcessorNode getProcessorNode()
    {
        return m_Node;
    }

    public AttributesNode getAttributesNode()
    {
        return m_Node;
    }

    @Override
    public DataSchema getSchema()
    {
        // super.getSchema supplies the unmodified upstream schema, which the node then rewrites
        // column by column.
        return m_Node.getSchema(super.getSchema());
    }

    // Passes data through unchanged, reporting this processor as the data source
    private class DL2 implements DataListener2
    {
        public DL2(PushContext cxt, DataListener dl)
        {
            m_DataListener = dl;
        }
        
        @Override
        public <T> T getAdapter(Class<T> cls)
        {
            if (cls == IAdaptable.class) return cls.cast(this);
            // For IDataSource this returns getOwner() rather than the processor itself, whereas
            // startData and endData below pass the processor.
            if (cls == IDataSource.class) return cls.cast(AttributesProcessor.this.getOwner());
            return null;
        }

        @Override
        public void startData(IDataSource src) throws DataException
        {
            // The source given by the parent is replaced, so downstream listeners see this
            // processor, whose getSchema reports the changed attributes.
            m_DataListener.startData(AttributesProcessor.this);
        }

        @Override
        public void startGroup(DataGroup group) throws DataException
        {
            m_DataListener.startGroup(group);
        }

        @Override
        public boolean processRecord(DataRecord record) throws DataException
        {
            // Records are not copied or altered, and the downstream result is returned as is.
            return m_DataListener.processRecord(record);
        }

        @Override
        public void endGroup(DataGroup group) throws DataException
        {
            m_DataListener.endGroup(group);
        }

        @Override
        public void endData(IDataSource src) throws DataException
        {
            m_DataListener.endData(AttributesProcessor.this);
        }

        private DataListener m_DataListener;
    }

    private AttributesNode m_Node;
    static final Logger m_Log = Logger.getLogger(AttributesProcessor.class);
}
