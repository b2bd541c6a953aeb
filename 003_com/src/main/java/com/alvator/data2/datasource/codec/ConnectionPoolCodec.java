/*
 * Translates connection-pool data store settings between a namespaced connection-pool element and
 * JDBC_ node properties: file URL, dialect, table, append, exists, auto-commit, update-insert and
 * an error-store URL. Reading and writing use the same attribute names, so a store saved by
 * buildElement reloads through buildDataStore with the same keys.
 */
package com.alvator.data2.datasource.codec;

import com.alvator.canvas.graph.Node;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.data2.datasource.composite.DataStoreCodec;
import org.jdom2.Element;

public class ConnectionPoolCodec implements DataStoreCodec
{
    /**
     * Attribute name for the pool's file URL; buildElement writes the same literal rather than
     * this constant, so both must change together.
     */
    public static final String FILE_URL = "file-url";

    @Override
    public DataStore buildDataStore(Element e)
    {
        DataStore store = new DataStore("Connection Pool");
        Element pool = e.getChild("connection-pool", Data2Constants.NS_DATASOURCE);
        if (pool != null)
        {
            store.setProperty("JDBC_FileURL", pool.getAttributeValue(FILE_URL));
            store.setProperty("JDBC_Append", pool.getAttributeValue("append"));
            store.setProperty("JDBC_Dialect", pool.getAttributeValue("dialect"));
            store.setProperty("JDBC_Exists", pool.getAttributeValue("exists"));
            store.setProperty("JDBC_TableName", pool.getAttributeValue("table"));
            // Only these three settings are forced to empty strings when missing; the five above
            // pass on null when their attribute is absent.
            store.setProperty("JDBC_AutoCommit", notNull(pool.getAttributeValue("auto-commit")));
            store.setProperty("JDBC_UpdateInsert", notNull(pool.getAttributeValue("update-insert")));
            store.setProperty("JDBC_ErrorStoreURL", notNull(pool.getAttributeValue("error-store-url")));
        }
        return store;
    }

    @Override
    public Element buildElement(Node go)
    {
        Element pool = new Element("connection-pool", Data2Constants.NS_DATASOURCE);
            // Every property passes through notNull, so all eight attributes are written even when
            // unset.
            pool.setAttribute("file-url", notNull(go.getUserProperty("JDBC_FileURL")));
            pool.setAttribute("dialect", notNull(go.getUserProperty("JDBC_Dialect")));
            pool.setAttribute("append", notNull(go.getUserProperty("JDBC_Append")));
            pool.setAttribute("exists", notNull(go.getUserProperty("JDBC_Exists")));
            pool.setAttribute("table", notNull(go.getUserProperty("JDBC_TableName")));
            pool.setAttribute("auto-commit", notNull(go.getUserProperty("JDBC_AutoCommit")));
            pool.setAttribute("update-insert", notNull(go.getUserProperty("JDBC_UpdateInsert")));
            pool.setAttribute("error-store-url", notNull(go.getUserProperty("JDBC_ErrorStoreURL")));
        return pool;
    }

    private String notNull(String s)
    {
        if (s == null)
            return "";
        return s;
    }
}
