/*
 * Converts a binary data store's URL and compress settings between a namespaced binary element and
 * the Binary_ user properties of a graph node.
 */
package com.alvator.data2.datasource.codec;

import com.alvator.canvas.graph.Node;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.data2.datasource.composite.DataStoreCodec;
import org.jdom2.Element;

public class BinaryCodec implements DataStoreCodec
{
    @Override
    public DataStore buildDataStore(Element e)
    {
        DataStore store = new DataStore("Binary");
        Element xml = e.getChild("binary", Data2Constants.NS_DATASOURCE);
        // With no binary child the store is returned with only its type name and no Binary_
        // properties.
        if (xml != null)
        {
            store.setProperty("Binary_URL", xml.getAttributeValue("url"));
            store.setProperty("Binary_Compress", xml.getAttributeValue("compress"));
        }
        return store;
    }

    @Override
    public Element buildElement(Node go)
    {
        Element xml = new Element("binary", Data2Constants.NS_DATASOURCE);
        // notNull writes an absent property as an empty attribute, so a save and reload turns an
        // unset value into an empty string.
        xml.setAttribute("url", notNull(go.getUserProperty("Binary_URL")));
        xml.setAttribute("compress", notNull(go.getUserProperty("Binary_Compress")));
        return xml;
    }

    private String notNull(String s)
    {
        if (s == null)
            return "";
        return s;
    }
}
