/*
 * Converts an XML file data store's URL and XSLT settings between a namespaced xml element and the
 * XML_URL and XML_XSLT node properties.
 */
package com.alvator.data2.datasource.codec;

import com.alvator.canvas.graph.Node;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.data2.datasource.composite.DataStoreCodec;
import org.jdom2.Element;

public class XMLCodec implements DataStoreCodec
{
    @Override
    public DataStore buildDataStore(Element e)
    {
        DataStore store = new DataStore("XML File");
        Element xml = e.getChild("xml", Data2Constants.NS_DATASOURCE);
        // A missing xml child leaves both properties unset.
        if (xml != null)
        {
            store.setProperty("XML_URL", xml.getAttributeValue("url"));
            store.setProperty("XML_XSLT", xml.getAttributeValue("xslt"));
        }
        return store;
    }

    @Override
    public Element buildElement(Node go)
    {
        Element xml = new Element("xml", Data2Constants.NS_DATASOURCE);
        // notNull writes an empty attribute for an unset property, so both attributes are always
        // present on save.
        xml.setAttribute("url", notNull(go.getUserProperty("XML_URL")));
        xml.setAttribute("xslt", notNull(go.getUserProperty("XML_XSLT")));
        return xml;
    }

    private String notNull(String s)
    {
        if (s == null)
            return "";
        return s;
    }
}
