/*
 * Maps a CSV data store's URL, separator, qualifier and append settings between a namespaced csv
 * element and CSV_ node properties; buildElement writes each attribute that buildDataStore later
 * reads back under the same key.
 */
package com.alvator.data2.datasource.codec;

import com.alvator.canvas.graph.Node;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.data2.datasource.composite.DataStoreCodec;
import org.jdom2.Element;

public class CSVCodec implements DataStoreCodec
{
    @Override
    public DataStore buildDataStore(Element e)
    {
        DataStore store = new DataStore("CSV File");
        Element csv = e.getChild("csv", Data2Constants.NS_DATASOURCE);
        // Without a csv child the returned store has only its type name and no CSV_ properties.
        if (csv != null)
        {
            store.setProperty("CSV_URL", csv.getAttributeValue("url"));
            store.setProperty("CSV_Separator", csv.getAttributeValue("separator"));
            store.setProperty("CSV_Qualifier", csv.getAttributeValue("qualifier"));
            store.setProperty("CSV_Append", csv.getAttributeValue("append"));
        }
        return store;
    }

    @Override
    public Element buildElement(Node go)
    {
        Element csv = new Element("csv", Data2Constants.NS_DATASOURCE);
        // notNull turns an unset property into an empty attribute, so all four attributes are
        // always written and each reloads as an empty string.
        csv.setAttribute("url", notNull(go.getUserProperty("CSV_URL")));
        csv.setAttribute("separator", notNull(go.getUserProperty("CSV_Separator")));
        csv.setAttribute("qualifier", notNull(go.getUserProperty("CSV_Qualifier")));
        csv.setAttribute("append", notNull(go.getUserProperty("CSV_Append")));
        return csv;
    }

    private String notNull(String s)
    {
        if (s == null)
            return "";
        return s;
    }
}
