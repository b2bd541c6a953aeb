/*
 * Stores per-column DataAttributes keyed by column name and applies them to a schema passing
 * through a processor. getSchema copies the input schema column by column and swaps in the stored
 * attributes wherever a name matches. loadFrom and saveTo move the map to and from XML child
 * elements.
 */
package com.alvator.data2.datasource.processor.attributes;

import com.alvator.data2.Data2Constants;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataSchema;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.SchemaItem;
import com.alvator.data2.datasource.processor.ProcessorNode;
import org.jdom2.Element;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributesNode extends ProcessorNode
{
    public AttributesNode()
    {
    }
    
    public AttributesNode(Element e)
    {
        loadFrom(e);
    }
    
    @Override
    public String getProcessorType()
    {
        return "Attributes";
    }
    
    @Override
    public DataSchema getSchema(DataSchema in)
    {
        // Keeps the input's case-sensitivity flag; the map lookup below still compares names
        // exactly.
        SchemaBuilder sb = new SchemaBuilder(in.isCaseSensitive());
        
        int count = in.getColumnCount();
        // Column order, count and types are preserved; for input columns a and b with only b in
        // the map, the output is a unchanged and b with its original type but the stored
        // attributes.
        for (int i = 0; i < count; ++i) {
            SchemaItem si = in.getColumn(i);
            DataAttributes das = m_Attributes.get(si.name);
            if (das != null) {
                SchemaItem newItem = new SchemaItem(si.name, si.type, das);
                sb.add(newItem);
            }
            else
                sb.add(si);
        }
        
        return sb.getSchema();
    }
    
    public void putAttributes(String name, DataAttributes das)
    {
        m_Attributes.put(name, das);
    }
    
    @Override
    public void readXMLAnnotations(Element e)
    {
        loadFrom(e);
    }

    @Override
    public void writeXMLAnnotations(Element e)
    {
        saveTo(e);
    }
    
    public void saveTo(Element e)
    {
        for (Map.Entry<String, DataAttributes> entry : m_Attributes.entrySet()) {
            // Empty attribute sets are skipped, so such a column leaves no element behind.
            if (!entry.getValue().isEmpty()) {
                Element das = entry.getValue().getElement();
                das.setAttribute("name", entry.getKey());
                e.addContent(das);
            }
        }
    }
    
    public void loadFrom(Element e)
    {
        // Clearing first makes a reload replace earlier entries instead of merging; if two
        // elements share a name, the later one wins.
        m_Attributes.clear();
        
        List<Element> attributeElements = e.getChildren("attributes", Data2Constants.NS_DATASOURCE);
        for (Element das : attributeElements) {
            String name = das.getAttributeValue("name");
            m_Attributes.put(name, new DataAttributes(das));
        }
    }
    
    /**
     * HashMap iteration order is unspecified, so saveTo may write the elements in any order.
     */
    private Map<String, DataAttributes> m_Attributes = new HashMap<>();
}
