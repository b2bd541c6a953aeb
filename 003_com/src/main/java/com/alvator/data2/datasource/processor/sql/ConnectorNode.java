/*
 * Base for graph nodes that keep JDBC connection settings as user properties. Subclasses rebuild a
 * connector from those properties with context substitution and report the parameters the
 * properties use.
 */
package com.alvator.data2.datasource.processor.sql;

import com.alvator.canvas.graph.Node;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.jdbc.JDBCConnector;

public abstract class ConnectorNode extends Node {
  /**
   * Each subclass builds a new connector on every call and passes each stored property through the
   * context's substitution.
   */
  public abstract JDBCConnector getConnector(PushContext cxt);

  public abstract void buildParameters(ArgumentMap map);

  /**
   * Stores null values as empty strings.
   */
  @Override
  public void setUserProperty(String key, String value) {
    if (value != null) {
      super.setUserProperty(key, value);
    }
    else {
      super.setUserProperty(key, "");
    }
  }
}
