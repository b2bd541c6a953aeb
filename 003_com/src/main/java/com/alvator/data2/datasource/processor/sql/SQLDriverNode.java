/*
 * Connector node for direct driver connections, holding driver, url, user and pass as user
 * properties. The constructor copies them from a `Driver` connector. `getConnector` builds a new
 * `Driver` with each property substituted through the context. `buildParameters` collects
 * parameters from the same four properties.
 */
package com.alvator.data2.datasource.processor.sql;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.jdbc.JDBCConnector;

public class SQLDriverNode extends ConnectorNode {
  public static final String USER = "user";
  public static final String PASS = "pass";

  public SQLDriverNode() {
  }

  public SQLDriverNode(JDBCConnector.Driver conn) {
    // Null fields are stored as empty strings by `ConnectorNode.setUserProperty`.
    setUserProperty("driver", conn.driver);
    setUserProperty("url", conn.url);
    setUserProperty("user", conn.user);
    setUserProperty("pass", conn.pass);
  }

  public void buildParameters(ArgumentMap map) {
    map.extractParameters(getUserProperty("driver"));
    map.extractParameters(getUserProperty("url"));
    map.extractParameters(getUserProperty("user"));
    map.extractParameters(getUserProperty("pass"));
  }

  public JDBCConnector getConnector(PushContext cxt) {
    assert cxt != null;

    JDBCConnector.Driver conn = new JDBCConnector.Driver();
    conn.driver = cxt.substitute(getUserProperty("driver"));
    conn.url = cxt.substitute(getUserProperty("url"));
    conn.user = cxt.substitute(getUserProperty("user"));
    conn.pass = cxt.substitute(getUserProperty("pass"));

    return conn;
  }
}
