/*
 * Loads and saves a JavaScript processor's definition as XML and runs it over upstream data.
 * loadFrom reads five optional script texts and an optional schema from a javascript child element
 * into a new JavaScriptNode, and saveTo writes the same children back. setProcessorNode is the
 * other way to set the node, and both paths leave m_Schema equal to the node's schema. pushTo
 * reads no records itself: it asks the parent source to push into a JSDataListener built around
 * this processor and the caller's listener. newRecordInstance needs the schema to be set first.
 */
package com.alvator.data2.datasource.processor.javascript;

import com.alvator.arch.IAdaptable;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.DataSourceDefinition;
import com.alvator.data2.datasource.processor.BasicProcessor;
import com.alvator.data2.datasource.processor.ProcessorNode;
import org.jdom2.Element;
import com.alvator.util.StringUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class JavaScriptProcessor extends BasicProcessor
{
    /**
     * Holds the five script texts and the schema; null until loadFrom or setProcessorNode runs.
     */
    private JavaScriptNode m_Node;
    /**
     * Kept equal to the node's schema; sizes every record built by newRecordInstance.
     */
    private DataSchema      m_Schema;
    
    public            JavaScriptProcessor()
    {
    }
    public ProcessorNode    getProcessorNode()
    {
        return m_Node;
    }
    public void         loadFrom(Element proc)
            throws IOException
    {
        String type = proc.getAttributeValue("type");
        // The type attribute must match getType exactly, so an element of another processor type,
        // or one with no type attribute, is rejected before any of its content is read.
        if (!getType().equals(type))
        {
            throw new IOException("Type " + getType() + " expected. Got " 
                + type);
        }
        Element js = proc.getChild("javascript", Data2Constants.NS_DATASOURCE);
        // Each load replaces the node outright; script sections missing from the element are
        // stored as null rather than kept from an earlier load.
        m_Node = new JavaScriptNode();
        m_Node.setStartData(getScript(js, "start-data"));
        m_Node.setStartGroup(getScript(js, "start-group"));
        m_Node.setProcessRecord(getScript(js, "process-record"));
        m_Node.setEndGroup(getScript(js, "end-group"));
        m_Node.setEndData(getScript(js, "end-data"));
        m_Schema = readSchema(js);
        m_Node.setSchema(m_Schema);
    }
    @Override
    public void         saveTo(Element proc)
    {
        proc.setAttribute("type", getType());
        Element js = new Element("javascript", Data2Constants.NS_DATASOURCE);        
        if (m_Node != null)
        {
            setScript(js, "start-data", m_Node.getStartData());
            setScript(js, "start-group", m_Node.getStartGroup());
            setScript(js, "process-record", m_Node.getProcessRecord());
            setScript(js, "end-group", m_Node.getEndGroup());
            setScript(js, "end-data", m_Node.getEndData());
        }
        if (m_Schema != null)
        {
            writeSchema(js, m_Schema);
        }
        proc.addContent(js);
    }
    @Override
    public void         setProcessorNode(ProcessorNode node)
    {
        // Any node that is not a JavaScriptNode throws ClassCastException here; taking the schema
        // from the node keeps getSchema and newRecordInstance in step with it.
        m_Node = (JavaScriptNode) node;
        m_Schema = m_Node.getSchema();
    }
    @Override
    public String       getDescription()
    {
        return null;
    }
    @Override
    public String       getName()
    {
        return "JavaScriptProcessor";
    }
    @Override
    public List<Parameter>  getParameters()
    {
        if (m_Node != null)
        {
            // Parameters referenced in each of the five scripts are collected, from start-data to
            // end-data, into one ArgumentMap, whose list is returned.
            ArgumentMap     args = new ArgumentMap();
            
            args.extractParameters(m_Node.getStartData());
            args.extractParameters(m_Node.getStartGroup());
            args.extractParameters(m_Node.getProcessRecord());
            args.extractParameters(m_Node.getEndGroup());
            args.extractParameters(m_Node.getEndData());
            return args.getParameters();
        }
        // With no node loaded there are no scripts, so there are no parameters.
        return Collections.emptyList();
    }
    @Override
    public DataSchema   getSchema()
    {
        return m_Schema;
    }
    @Override
    public String       getType()
    {
        return "JavaScript";
    }
    @Override
    public void         pushTo(PushContext cxt, DataListener dl)
            throws DataException
    {
        JSDataListener      jsdl;
        
        // The wrapper receives the parent's records in place of dl; the caller's listener only
        // gets what the wrapper passes on.
        jsdl = new JSDataListener(this, cxt, dl);
        m_Parent.pushTo(cxt, jsdl);
    }
    public DataRecord   newRecordInstance()
    {
        // One slot per schema column, each starting null; a three-column schema gives {null, null,
        // null}. m_Schema must be set, or getColumnCount is called on null.
        Object[]    values = new Object[m_Schema.getColumnCount()];
        
        return new DataRecord(m_Schema, values);
    }
    @Override
    public <T> T        getAdapter(Class<T> cls)
    {
        // Classes are compared exactly: IAdaptable yields this processor, IDataSource yields the
        // owning source, and any other class, subtypes included, yields null.
        if (cls == IAdaptable.class)
        {
            return cls.cast(this);
        }
        if (cls == IDataSource.class)
        {
            return cls.cast(m_Owner);
        }
        return null;
    }

    /*
     *  PRIVATE SCOPE
     */
    private DataSchema      readSchema(Element js)
    {
        Element     schema;
        
        schema = js.getChild("schema", Data2Constants.NS_DATASOURCE);
        // A missing schema child leaves the processor with no schema at all rather than an empty
        // one.
        if (schema != null)
        {
            return DataSourceDefinition.loadSchema(schema);
        }
        return null;
    }
    private void            writeSchema(Element js, DataSchema schema)
    {
        DataSourceDefinition.saveSchema(schema, js);
    }
    private String      getScript(Element js, String name)
    {
        Element     child;
        
        child = js.getChild(name, Data2Constants.NS_DATASOURCE);
        if (child == null)
        {
            return null;
        }
        // The text is returned as stored, line breaks included.
        return child.getText();
    }
    private void        setScript(Element js, String name, String script)
    {
        Element     child;
        
        // Null or empty scripts get no child element, so a later loadFrom reads them back as null.
        if (StringUtil.notEmpty(script))
        {
            child = new Element(name, Data2Constants.NS_DATASOURCE);
            child.setText(script);
            js.addContent(child);
        }
    }
}
