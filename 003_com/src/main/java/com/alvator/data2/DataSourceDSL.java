/*
 * Resolves a data source by name for ParameterUtil. Only a wrapped CompositeDataSource is
 * searched, and any other source, or a name that source does not find, gives null.
 */
package com.alvator.data2;

import com.alvator.data2.datasource.composite.CompositeDataSource;

public class DataSourceDSL implements ParameterUtil.DSLookup {
  public DataSourceDSL(IDataSource ds) {
    m_DataSource = ds;
  }

  @Override
  public IDataSource getDataSource(String name) throws DataException {
    if (m_DataSource instanceof CompositeDataSource) {
      var csrc = (CompositeDataSource) m_DataSource;
      IDataSource ds = csrc.getDataSource(name);
      if (ds != null) {
        return ds;
      }
    }
    return null;
  }

  ///////////////////////////////////////////////////////////////////////////////
  private final IDataSource m_DataSource;
}
