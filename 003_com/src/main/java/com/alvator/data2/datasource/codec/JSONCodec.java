/*
 * Converts a JSON file data store's single URL setting between a namespaced json element and the
 * JSON_URL node property.
 */
package com.alvator.data2.datasource.codec;

import com.alvator.canvas.graph.Node;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.data2.datasource.composite.DataStoreCodec;
import org.jdom2.Element;

public class JSONCodec implements DataStoreCodec
{
    @Override
    public DataStore buildDataStore(Element e)
    {
        DataStore store = new DataStore("JSON File");
        Element json = e.getChild("json", Data2Constants.NS_DATASOURCE);
        // No json child leaves JSON_URL unset, while an empty url attribute sets it to an empty
        // string.
        if (json != null)
            store.setProperty("JSON_URL", json.getAttributeValue("url"));
        return store;
    }

    @Override
    public Element buildElement(Node go)
    {
        Element json = new Element("json", Data2Constants.NS_DATASOURCE);
        // An unset property is saved as an empty url attribute.
        json.setAttribute("url", notNull(go.getUserProperty("JSON_URL")));
        return json;
    }

    private String notNull(String s)
    {
        if (s == null)
            return "";
        return s;
    }
}
