/*
 * Maps an Excel data store's URL, sheet group level, first-row-header flag and sheet name between
 * a namespaced excel element and Excel_ node properties; values stay as strings in both
 * directions, with no parsing here.
 */
package com.alvator.data2.datasource.codec;

import com.alvator.canvas.graph.Node;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.data2.datasource.composite.DataStoreCodec;
import org.jdom2.Element;

public class XLSCodec implements DataStoreCodec
{
    @Override
    public DataStore buildDataStore(Element e)
    {
        DataStore store = new DataStore("Excel File");
        Element xls = e.getChild("excel", Data2Constants.NS_DATASOURCE);
        // Without an excel child the store holds no Excel_ properties.
        if (xls != null)
        {
            store.setProperty("Excel_URL", xls.getAttributeValue("url"));
            store.setProperty("Excel_SheetGroupLevel", xls.getAttributeValue("sheet-group-level"));
            store.setProperty("Excel_FirstRowHeader", xls.getAttributeValue("first-row-header"));
            store.setProperty("Excel_SheetName", xls.getAttributeValue("sheet-name"));
        }
        return store;
    }

    @Override
    public Element buildElement(Node go)
    {
        Element xls = new Element("excel", Data2Constants.NS_DATASOURCE);
        // Each unset property is written as an empty attribute, so it reloads as an empty string
        // rather than staying unset.
        xls.setAttribute("url", notNull(go.getUserProperty("Excel_URL")));
        xls.setAttribute("sheet-group-level", notNull(go.getUserProperty("Excel_SheetGroupLevel")));
        xls.setAttribute("first-row-header", notNull(go.getUserProperty("Excel_FirstRowHeader")));
        xls.setAttribute("sheet-name", notNull(go.getUserProperty("Excel_SheetName")));
        return xls;
    }

    private String notNull(String s)
    {
        if (s == null)
            return "";
        return s;
    }
}
