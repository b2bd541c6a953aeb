/*
 * A processor node that stores its five stage scripts as user properties keyed by the stage names.
 * It keeps its output schema as an owned SchemaNode in the graph. getSchema reads that child once
 * and caches the result, while setSchema replaces both the child and the cache. The output schema
 * does not depend on the input schema given to getSchema(DataSchema).
 */
package com.alvator.data2.datasource.processor.javascript;

import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.canvas.SchemaNode;

public class JavaScriptNode extends ProcessorNode
{
    public static final String START_DATA = "startData";

    public static final String START_GROUP = "startGroup";

    public static final String PROCESS_RECORD = "processRecord";

    public static final String END_GROUP = "endGroup";

    public static final String END_DATA = "endData";

    /**
     * Null means not yet read or no SchemaNode found; in either case each getSchema call searches
     * the owned children again.
     */
    private DataSchema m_CachedSchema;

    public String getStartData()
    {
        return getUserProperty(START_DATA);
    }

    public void setStartData(String startData)
    {
        setUserProperty(START_DATA, startData);
    }

    public String getStartGroup()
    {
        return getUserProperty(START_GROUP);
    }

    public void setStartGroup(String startGroup)
    {
        setUserProperty(START_GROUP, startGroup);
    }

    public String getProcessRecord()
    {
        return getUserProperty(PROCESS_RECORD);
    }

    public void setProcessRecord(String processRecord)
    {
        setUserProperty(PROCESS_RECORD, processRecord);
    }

    public String getEndGroup()
    {
        return getUserProperty(END_GROUP);
    }

    public void setEndGroup(String endGroup)
    {
        setUserProperty(END_GROUP, endGroup);
    }

    public String getEndData()
    {
        return getUserProperty(END_DATA);
    }

    public void setEndData(String endData)
    {
        setUserProperty(END_DATA, endData);
    }

    public String getProcessorType()
    {
        return "JavaScript";
    }

    public DataSchema getSchema(DataSchema in)
    {
        return getSchema();
    }

    public DataSchema getSchema()
    {
        if (m_CachedSchema == null) {
            extractCachedSchema();
        }
        return m_CachedSchema;
    }

    public void setSchema(DataSchema schema)
    {
        // The old SchemaNode is disconnected before a new one is attached. Passing null just
        // removes it and clears the cache.
        SchemaNode node = (SchemaNode) getNode(SchemaNode.class);

        if (node != null) {
            node.disconnect();
        }
        if (schema != null) {
            node = new SchemaNode(schema);
            connectTo(node, RelType.Owns);
        }
        m_CachedSchema = schema;
    }

    private void extractCachedSchema()
    {
        SchemaNode n = (SchemaNode) getNode(SchemaNode.class);
        if (n != null) {
            m_CachedSchema = n.getSchema();
        }
    }
    
    private Node getNode(Class<?> cls)
    {
        RelCol rc = getOutRelCol(RelType.Owns);
        for (Node n : rc.getTargetElements()) {
            // Only an exact class match counts, so a subclass of cls is skipped, and the first
            // match in the Owns relations is returned.
            if (n.getClass().equals(cls)) {
                return n;
            }
        }
        return null;
    }
}
