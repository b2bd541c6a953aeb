/*
 * Graph node for a map-field processor that renames input columns to reference-source column names
 * and takes their types from the reference schema. The map and the reference source name are kept
 * in user properties. The output schema is held in an owned SchemaNode and cached in
 * m_CachedSchema. inferSchema builds that output schema from an input schema, a node's map and a
 * reference schema, and setSchema then replaces the owned SchemaNode and the cache together.
 */
package com.alvator.data2.datasource.processor.map;

import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.canvas.SchemaNode;
import com.alvator.ensemble.wizard.processor.ProcessorWizard;
import com.alvator.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 *  Processor node that maps source fields onto fields of a reference data source.
 */
public class MapFieldNode extends ProcessorNode
{
    /**
     * Filled lazily from the owned SchemaNode; setSchema keeps it and the graph in step.
     */
    private DataSchema          m_CachedSchema;

    protected IDataSource     m_SourceDataSource;
    
    public          MapFieldNode()
    {
    }
    @Override
    public String   getProcessorType()
    {
        return "MapField";
    }
    @Override
    public DataSchema   getSchema(DataSchema in)
    {
        // "in" is not used: the mapped schema renames and retypes columns.
        return getSchema();
    }
    public void     setMap(Map<String, String> map)
    {
        // Stored as a single string; getMap parses it back by splitting on commas and then
        // splitting each entry into a key and a value.
        setUserProperty("map-fields", StringUtil.toString(map));
    }
    public Map<String, String> getMap()
    {
        String                  val = getUserProperty("map-fields");
        HashMap<String, String> map = new HashMap<>();
        
        
        // No stored map gives an empty, modifiable map, never null.
        if (val == null)
        {
            return map;
        }
        String[]            values = StringUtil.arrayOfSubstrings(val, ',');
        String[]            keyValue;
        
        for (int i = 0; i < values.length; i++)
        {
            keyValue = StringUtil.keyAndValue(values[i]);
            // A repeated key keeps the last value read.
            map.put(keyValue[0], keyValue[1]);
        }
        return map;
    }
    public void     setReferenceDataSource(String ds)
    {
        setUserProperty("ref-ds", ds);
    }
    public String   getReferenceDataSource()
    {
        return getUserProperty("ref-ds");
    }
    public DataSchema       getSchema()
    {
        // A null cache triggers a graph lookup on every call until a SchemaNode is found, so a
        // node without one returns null each time.
        if (m_CachedSchema == null)
        {
            extractCachedSchema();
        }
        return m_CachedSchema;
    }
    public void             setSchema(DataSchema schema)
    {
        // purge the current schema node if we have one.
        SchemaNode      node;
        
        // Only one SchemaNode is disconnected, because getNode returns the first match.
        node = (SchemaNode) getNode(SchemaNode.class);
        if (node != null)
        {
            node.disconnect();
        }
        if (schema != null)
        {
            node = new SchemaNode(schema);            
            connectTo(node, RelType.Owns);
        }
        // The cache is set directly, so getSchema returns the new schema without a lookup; null
        // clears both the graph link and the cache.
        m_CachedSchema = schema;
    }
    
    /*
     *  PRIVATE SCOPE
     */    
    private void    extractCachedSchema()
    {
        SchemaNode      n;
        
        n = (SchemaNode) getNode(SchemaNode.class);
        if (n != null)
        {
            m_CachedSchema = n.getSchema();
        }
    }
    private Node    getNode(Class<SchemaNode> cls)
    {
        RelCol      rc = getOutRelCol(RelType.Owns);

        for (Node n : rc.getTargetElements())
        {
            // Exact class match, so subclasses of SchemaNode are not found.
            if (n.getClass().equals(cls))
            {
                return n;
            }
        }
        return null;
    }
    public static DataSchema inferSchema(ProcessorWizard pwiz, MapFieldNode node,
                                DataSchema schema, DataSchema refSchema)
    {
        SchemaBuilder   sb;

        sb = new SchemaBuilder(schema);
        // Now apply map if it exists.
        Map<String, String>  map = node.getMap();
        Set<String>         keys = map.keySet();
        // rename the column to the map value and set the type to the refschema
        for (String key : keys)
        {
            String              val = map.get(key);

            sb.rename(key, val);
            // The index comes from the input schema by the original column name, and the type from
            // the reference schema by the mapped name. Example: map {amt=Amount}, with amt at
            // index 2 of the input and Amount of type T in the reference, gives column 2 named
            // Amount with type T.
            int sourceidx = schema.getColumnIndex(key);
            int refidx = refSchema.getColumnIndex(val);
            DataType dt = refSchema.getColumnType(refidx);
            sb.setDataType(sourceidx, dt);
        }
        return sb.getSchema();
    }
}
