/*
 * Converts a direct JDBC data store between a namespaced jdbc element and JDBC_ node properties:
 * driver, URL, user, password, table and dialect, the append, exists, auto-commit and
 * update-insert settings, and an error-store URL. buildElement writes every attribute and
 * buildDataStore reads the same names back into the store, so one round trip keeps each value,
 * with unset values returning as empty strings.
 */
package com.alvator.data2.datasource.codec;

import com.alvator.canvas.graph.Node;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.data2.datasource.composite.DataStoreCodec;
import org.jdom2.Element;

public class JDBCCodec implements DataStoreCodec
{
    @Override
    public DataStore buildDataStore(Element e)
    {
        DataStore store = new DataStore("JDBC");
        Element jdbc = e.getChild("jdbc", Data2Constants.NS_DATASOURCE);
        // With no jdbc child the store carries only its type name.
        if (jdbc != null)
        {
            store.setProperty("JDBC_Append", jdbc.getAttributeValue("append"));
            store.setProperty("JDBC_Driver", jdbc.getAttributeValue("driver"));
            store.setProperty("JDBC_Dialect", jdbc.getAttributeValue("dialect"));
            store.setProperty("JDBC_Exists", jdbc.getAttributeValue("exists"));
            store.setProperty("JDBC_Password", jdbc.getAttributeValue("password"));
            store.setProperty("JDBC_TableName", jdbc.getAttributeValue("table"));
            store.setProperty("JDBC_URL", jdbc.getAttributeValue("url"));
            store.setProperty("JDBC_User", jdbc.getAttributeValue("user"));
            // These three keys are set to an empty string when their attribute is missing, unlike
            // the eight above, which pass on null.
            store.setProperty("JDBC_AutoCommit", notNull(jdbc.getAttributeValue("auto-commit")));
            store.setProperty("JDBC_UpdateInsert", notNull(jdbc.getAttributeValue("update-insert")));
            store.setProperty("JDBC_ErrorStoreURL", notNull(jdbc.getAttributeValue("error-store-url")));
        }
        return store;
    }

    @Override
    public Element buildElement(Node go)
    {
        Element jdbc = new Element("jdbc", Data2Constants.NS_DATASOURCE);
            // Each attribute goes through notNull, so an unset property yields an empty attribute
            // rather than none; the order of attributes here does not affect reading.
            jdbc.setAttribute("append", notNull(go.getUserProperty("JDBC_Append")));
            jdbc.setAttribute("driver", notNull(go.getUserProperty("JDBC_Driver")));
            jdbc.setAttribute("dialect", notNull(go.getUserProperty("JDBC_Dialect")));
            jdbc.setAttribute("exists", notNull(go.getUserProperty("JDBC_Exists")));
            jdbc.setAttribute("password", notNull(go.getUserProperty("JDBC_Password")));
            jdbc.setAttribute("table", notNull(go.getUserProperty("JDBC_TableName")));
            jdbc.setAttribute("url", notNull(go.getUserProperty("JDBC_URL")));
            jdbc.setAttribute("user", notNull(go.getUserProperty("JDBC_User")));
            jdbc.setAttribute("auto-commit", notNull(go.getUserProperty("JDBC_AutoCommit")));
            jdbc.setAttribute("update-insert", notNull(go.getUserProperty("JDBC_UpdateInsert")));
            jdbc.setAttribute("error-store-url", notNull(go.getUserProperty("JDBC_ErrorStoreURL")));
        return jdbc;
    }

    private String notNull(String s)
    {
        if (s == null)
            return "";
        return s;
    }
}
