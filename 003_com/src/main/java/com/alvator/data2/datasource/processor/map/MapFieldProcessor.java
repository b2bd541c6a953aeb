/*
 * Processor that renames fields by a map held in a MapFieldNode, stored in XML as a "map-field"
 * element with one "map" child per pair and an optional "schema" child. loadFrom and
 * setProcessorNode set m_Node and m_Schema; pushTo needs m_Node set and reads the parent's table,
 * emitting each record under the output schema. The output schema is m_Schema when present,
 * otherwise the input schema with each mapped column renamed.
 */
package com.alvator.data2.datasource.processor.map;

import com.alvator.arch.IAdaptable;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataTable;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.datasource.DataSourceDefinition;
import com.alvator.data2.datasource.processor.BasicProcessor;
import com.alvator.data2.datasource.processor.ProcessorNode;
import org.jdom2.Element;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Renames fields by a source-to-target name map. Values are converted where a target column's type
 * in m_Schema differs from the input column's type; without m_Schema, the input types are kept.
 */
public class MapFieldProcessor extends BasicProcessor
{

    /**
     * Used as both name and type, so loadFrom accepts only elements whose type attribute is
     * exactly this value.
     */
    public static String NAME = "MapField";
 
    public MapFieldProcessor()
    {
    }

    @Override
    public ProcessorNode getProcessorNode()
    {
        return m_Node;
    }

    /**
     * The ref-ds attribute is read in the datasource namespace first and falls back to the
     * unqualified attribute, which is the form saveTo writes. Duplicate "from" values keep the
     * last "to".
     */
    @Override
    public void loadFrom(Element proc)
    throws IOException
    {
        String type = proc.getAttributeValue("type");
        if (getType().equals(type) == false)
            throw new IOException("Type " + getType() + " expected. Got " + type);
        
        
        Element id = proc.getChild("map-field", Data2Constants.NS_DATASOURCE);
        String refdsName = id.getAttributeValue("ref-ds", Data2Constants.NS_DATASOURCE, id.getAttributeValue("ref-ds"));
        Map<String, String> maps = new HashMap<String, String>();
         
        for (Iterator<Element> it =  id.getChildren("map", Data2Constants.NS_DATASOURCE).iterator(); it.hasNext(); ) {
            Element e = it.next();
            String from = e.getAttributeValue("from");
            String to = e.getAttributeValue("to");
            maps.put(from, to);
        }
       
        m_Node = new MapFieldNode();
        m_Node.setReferenceDataSource(refdsName);
        m_Node.setMap(maps);
        
        m_Schema = readSchema(id);
        m_Node.setSchema(m_Schema);
    }

    /**
     * Mirrors loadFrom: ref-ds only when set, one "map" element per pair in map iteration order,
     * and the schema child only when m_Schema is set.
     */
    @Override
    public void saveTo(Element proc)
    {
        proc.setAttribute("type", getType());
        
        Element id = new Element("map-field", Data2Constants.NS_DATASOURCE);
        if (m_Node != null) {
            String ds = m_Node.getReferenceDataSource();
            if (ds != null)
                id.setAttribute("ref-ds", ds);
            
            String mapName = "map";            
            id.removeChildren(mapName, Data2Constants.NS_DATASOURCE);
            Map<String, String> map = m_Node.getMap();
            Set<String> keys = map.keySet();
            for (String key : keys) {
                Element e = new Element(mapName, Data2Constants.NS_DATASOURCE);
                e.setAttribute("from", key);
                e.setAttribute("to", map.get(key));             
                id.addContent(e);
            }
        }
        
        if (m_Schema != null)
            writeSchema(id, m_Schema);
        proc.addContent(id);
    }

    /**
     * The node's schema replaces m_Schema, so a node without one switches getSchema and pushTo to
     * the derived, renamed schema.
     */
    @Override
    public void setProcessorNode(ProcessorNode node) 
    {
        m_Node = (MapFieldNode)node;
        m_Schema = m_Node.getSchema();        
    }

    @Override
    public String getDescription() 
    {
        return "Map field name";
    }

    @Override
    public String getName() 
    {
        return NAME;
    }

    @Override
    public DataSchema getSchema() 
    {
        // An explicit schema wins; with no node m_Schema is returned even if null; otherwise the
        // input schema is renamed, so input columns (a, b) with map a→x give (x, b).
        return m_Schema != null || m_Node == null ? m_Schema : mapNames(getInputSchema());
    }

    @Override
    public String getType() 
    {
       return NAME;
    }

    @Override
    public void pushTo(final PushContext cxt, final DataListener dl)
    throws DataException 
    {
        final DataTable table = DataTable.build(cxt, m_Parent, m_Owner);
        final DataSchema oldSchema = table.getSchema();
        final DataSchema schema = m_Schema != null ? m_Schema : mapNames(oldSchema);
        
        // For each mapped column, the source and target types are kept at the output index only
        // when their type ids differ; equal ids leave both null, meaning the value is copied as
        // is. Values stay by position, so output column j always takes input column j.
        DataType dtSource[] = new DataType[schema.getColumnCount()];
        DataType dtTarget[] = new DataType[schema.getColumnCount()];
        
        Map<String, String> map = m_Node.getMap(); 
        Set<String> keys = map.keySet();
        for (String key : keys) {
            String targetVal = map.get(key);
            int oldIdx = oldSchema.getColumnIndex(key);
            int idx = schema.getColumnIndex(targetVal);
            dtTarget[idx] = schema.getColumnType(idx);
            dtSource[idx] = oldSchema.getColumnType(oldIdx);
            if (dtTarget[idx].getTypeId() == dtSource[idx].getTypeId()) {
                dtTarget[idx] = null;
                dtSource[idx] = null;
            }                
        }
        
        DataRecord[] recs = table.getRecords();
        // The listener can stop the loop by returning false from processRecord, and endData is
        // still sent after an early stop.
        dl.startData(this);
        for (int i = 0; i < recs.length; i++) {
            Object[] records = recs[i].getData();
            Object[] newRecords = new Object[records.length];
            for (int j = 0; j < newRecords.length; j++) {
                if (dtTarget[j] == null)
                    newRecords[j] = records[j];
                else
                    newRecords[j] = schema.convert( dtSource[j], records[j], dtTarget[j]);
            }            
            DataRecord out = new DataRecord(schema, newRecords);                
            boolean cont = dl.processRecord(out);
            if (cont == false)
                break;
        }
        dl.endData(this);
    }

    /**
     * Adapts to itself as IAdaptable or to its owning data source as IDataSource; any other class
     * gives null.
     */
    @Override
    public <T> T getAdapter(Class<T> cls)
    {
        if (cls == IAdaptable.class)
            return cls.cast(this);
        else if (cls == IDataSource.class)
            return cls.cast(m_Owner);
        
        return null;
    }
    
    private void writeSchema(Element id, DataSchema schema)
    {
        DataSourceDefinition.saveSchema(schema, id);
    }

    /**
     * The given schema with each mapped column renamed, for a processor without a schema child.
     */
    private DataSchema mapNames(DataSchema in)
    {
        // No input schema gives no derived schema.
        if (in == null)
            return null;
        SchemaBuilder sb = new SchemaBuilder(in);
        Map<String, String> map = m_Node.getMap();
        for (String key : map.keySet())
            sb.rename(key, map.get(key));
        return sb.getSchema();
    }

    private DataSchema readSchema(Element id)
    {
        // A missing schema child leaves m_Schema null, which makes the output schema derived from
        // the input.
        Element schema = id.getChild("schema", Data2Constants.NS_DATASOURCE);
        if (schema != null)
            return DataSourceDefinition.loadSchema(schema);
        else
            return null;
    }
    private DataSchema m_Schema;
    private MapFieldNode m_Node;
}
