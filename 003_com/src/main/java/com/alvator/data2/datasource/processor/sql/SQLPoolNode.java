/*
 * Connector node for pooled connections, storing the pool name and timeout as user properties.
 * `getConnector` substitutes both into a new `Pool`. Only the pool name is scanned for parameters.
 */
package com.alvator.data2.datasource.processor.sql;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.jdbc.JDBCConnector;

public class SQLPoolNode extends ConnectorNode {
  public SQLPoolNode() {
  }

  public SQLPoolNode(JDBCConnector.Pool conn) {
    setUserProperty("pool", conn.pool);
    // The timeout is stored as its decimal string, for example 30 becomes "30".
    setUserProperty("timeout", String.valueOf(conn.timeout));
  }

  public void buildParameters(ArgumentMap map) {
    map.extractParameters(getUserProperty("pool"));
  }

  public JDBCConnector getConnector(PushContext cxt) {
    assert cxt != null;

    JDBCConnector.Pool conn = new JDBCConnector.Pool();
    conn.pool = cxt.substitute(getUserProperty("pool"));
    try {
      // A substituted timeout that is not a number leaves the `Pool`'s own initial timeout in
      // place.
      conn.timeout = Long.valueOf(cxt.substitute(getUserProperty("timeout")));
    }
    catch(NumberFormatException ex) {}

    return conn;
  }
}
