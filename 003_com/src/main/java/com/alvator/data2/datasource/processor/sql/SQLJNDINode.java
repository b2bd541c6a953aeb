/*
 * Connector node for JNDI connections, holding the context factory, url, resource name, user and
 * pass as user properties. The constructor copies them from a `JNDI` connector. `getConnector`
 * builds a new `JNDI` with each value substituted through the context. `buildParameters` scans the
 * same five properties.
 */
package com.alvator.data2.datasource.processor.sql;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.jdbc.JDBCConnector;

public class SQLJNDINode extends ConnectorNode {
  public SQLJNDINode() {
  }

  /**
   * Null connector fields become empty strings through `ConnectorNode.setUserProperty`.
   */
  public SQLJNDINode(JDBCConnector.JNDI conn) {
    setUserProperty("context-factory", conn.contextFactory);
    setUserProperty("url", conn.url);
    setUserProperty("resource-name", conn.resourceName);
    setUserProperty("user", conn.user);
    setUserProperty("pass", conn.pass);
  }

  public void buildParameters(ArgumentMap map) {
    map.extractParameters(getUserProperty("context-factory"));
    map.extractParameters(getUserProperty("url"));
    map.extractParameters(getUserProperty("resource-name"));
    map.extractParameters(getUserProperty("user"));
    map.extractParameters(getUserProperty("pass"));
  }

  public JDBCConnector getConnector(PushContext cxt) {
    assert cxt != null;

    JDBCConnector.JNDI conn = new JDBCConnector.JNDI();
    conn.contextFactory = cxt.substitute(getUserProperty("context-factory"));
    conn.url = cxt.substitute(getUserProperty("url"));
    conn.resourceName = cxt.substitute(getUserProperty("resource-name"));
    conn.user = cxt.substitute(getUserProperty("user"));
    conn.pass = cxt.substitute(getUserProperty("pass"));

    return conn;
  }
}
