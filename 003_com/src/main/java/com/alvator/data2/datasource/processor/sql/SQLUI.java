/*
 * Describes the SQL processor to the UI through its localized name, path and description, the
 * "SQL" type key and a default SQLNode. It also supplies two wizard pages: a JDBC connector page
 * followed by the scripts page.
 */
package com.alvator.data2.datasource.processor.sql;

import com.alvator.data2.datasource.processor.IProcessorUI;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.IWizardPage;

import java.util.ArrayList;
import java.util.List;

public class SQLUI implements IProcessorUI
{
  @Override public String getName() {
    return I18N.ENSEMBLE.getString("SQLProcessor.NAME");
  }
  
  @Override public String toString() {
    return getName();
  }

  @Override public String getPath() {
    return I18N.ENSEMBLE.getString("SQLProcessor.PATH");
  }
  
  @Override public String getType() {
    return "SQL";
  }

  @Override public String getDescription() {
    return I18N.ENSEMBLE.getString("SQLProcessor.DESCRIPTION");
  }

  /**
   * Returns a new list on each call but the same two page objects, created once per SQLUI, always
   * with the connector page first and the scripts page second.
   */
  @Override
  public List<IWizardPage> getWizardPages() {
    List<IWizardPage> ret = new ArrayList<>();
    ret.add(m_Page1);
    ret.add(m_Page2);
    return ret;
  }

  @Override
  public ProcessorNode getDefaultNode() {
    return new SQLNode();
  }

  private JDBCConnectorPage m_Page1 = new JDBCConnectorPage();
  private SQLScriptsPage m_Page2 = new SQLScriptsPage();
}
