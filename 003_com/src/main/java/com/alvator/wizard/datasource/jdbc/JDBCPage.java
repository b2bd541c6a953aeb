/*
 * First page of the JDBC data source wizard. It holds the name, the description and a
 * JDBCConnectorPanel for the connection, and it decides which page comes next. setVisible loads
 * these from the wizard's data source on the first show and applies the secured read-only and
 * hide-internals flags on every call. doFinish writes this page's fields, then calls doFinish on
 * the properties page (when used) and on the SQL, schema and options pages, each looked up by name
 * through the wizard. The connector type chosen in the panel decides whether the properties page
 * is visited and whether it is finished.
 */
package com.alvator.wizard.datasource.jdbc;

import com.alvator.data2.datasource.jdbc.JDBCConnector;
import com.alvator.data2.datasource.jdbc.JDBCDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.wizard.datasource.DSFirstPage;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.util.Properties;

public class JDBCPage extends DSFirstPage implements IFinishPage {
  public static final String PAGE_NAME = "JDBC";
  
  private JDBCConnectorPanel m_ConnectorPanel;
  
  /**
   * Set after the first load from the data source, so showing the page again does not discard
   * edits.
   */
  private boolean m_Initialized;
  
  ///////////////// C O N S T R U C T O R ///////////////////////////
  public JDBCPage() {
    super(PAGE_NAME, "<dynamic>");
    I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.JDBCPage");
  }
  
  /////////////////////////// P U B L I C ///////////////////////////////////////
  @Override
  public void setWizard(IWizard wizard) {
    super.setWizard(wizard);
    
    m_ConnectorPanel = new JDBCConnectorPanel("panel", this);
    m_Component.add(m_ConnectorPanel);

    I18N.ENSEMBLE_MAP.injectComponents("DS.JDBCPage.", m_Component);
    
    super.putRight("DSFirstPage.name", "DSFirstPage.name-label,DSFirstPage.desc-label", 10);
    super.putBelow("panel", "DSFirstPage.desc", 5);
    super.stickLeft("panel");
    super.stickRight("panel");
    super.stickBottom("panel");
  }
  
  public void setVisible(boolean b) {
    super.setVisible(b);
    
    IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
    JDBCDataSource ds = (JDBCDataSource) wizard.getDataSource();
    if (b && !m_Initialized) {
      m_Name.setText(ds.getName());
      m_Description.setText(ds.getDescription());
      m_ConnectorPanel.setConnector(ds.getConnector());
      m_Initialized = true;
    }
    updateComponentStatus(wizard);
  }
  
  /**
   * With hide-internals set, the whole connector panel is hidden, not only disabled.
   */
  private void updateComponentStatus(IDataSourceWizard wizard) {
    boolean writable = !wizard.isSecuredReadOnly();
    boolean showInternals = !wizard.isSecuredHideInternals();
    m_Name.setEnabled(writable);
    m_Description.setEnabled(writable);
    m_ConnectorPanel.setEnabled(writable);
    m_ConnectorPanel.setVisible(showInternals);
  }

  public void doFinish() {
    IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
    JDBCDataSource ds = (JDBCDataSource) wizard.getDataSource();
    doFinish(ds, false);
  }

  /**
   * A notUpdateSchema of true skips only the schema page; every other page is still written. The
   * properties page finishes before the connector is read from the panel.
   */
  protected void doFinish(JDBCDataSource ds, boolean notUpdateSchema) {
    ds.setName(m_Name.getText());
    ds.setDescription(m_Description.getText());
    
    if (hasJDBCProperties()) {
      JDBCPropertiesPage pp = (JDBCPropertiesPage) m_Wizard.getPage(JDBCPropertiesPage.PAGE_NAME());
      pp.doFinish();
    }
    ds.setConnector(m_ConnectorPanel.getConnector());
    JDBCSQLPage sql = (JDBCSQLPage) m_Wizard.getPage("JDBCSQL");
    sql.doFinish(ds);
    if (!notUpdateSchema) {
      JDBCSchemaPage schema = (JDBCSchemaPage) m_Wizard.getPage("JDBCSchema");
      schema.doFinish(ds);
    }
    JDBCOptionsPage options = (JDBCOptionsPage) m_Wizard.getPage("JDBCOptions");
    options.doFinish(ds);
  }
  
  /**
   * Needs both the superclass's page check and the connector panel to be complete. updateMessage
   * runs on every query, so the container's message tracks the current state.
   */
  public boolean canFlipToNextPage() {
    boolean ok = super.isPageComplete();
    if (ok) {
      ok = m_ConnectorPanel.isPageComplete();
    }
    m_Wizard.getContainer().updateMessage();
    return ok && super.canFlipToNextPage();
  }
  
  /**
   * With hide-internals on, Next goes straight to "Security" and skips the properties, SQL, schema
   * and options pages. Otherwise, connector type 1 or 2 leads to the properties page, and any
   * other type leads to "JDBCSQL".
   */
  public IWizardPage getNextPage() {
    boolean hideInternals = ((IDataSourceWizard) m_Wizard).isSecuredHideInternals();
    
    if (hideInternals) {
      return m_Wizard.getPage("Security");
    }
    
    if (hasJDBCProperties()) {
      return m_Wizard.getPage(JDBCPropertiesPage.PAGE_NAME());
    }
    return m_Wizard.getPage("JDBCSQL");
  }
  
  public void setJDBCProperties(Properties props) {
    m_ConnectorPanel.setJDBCProperties(props);
  }
  
  public Properties getJDBCProperties() {
    return m_ConnectorPanel.getJDBCProperties();
  }
  
  /**
   * Always false. For navigation, canFlipToNextPage uses super.isPageComplete instead.
   */
  @Override
  public boolean isPageComplete() {
    return false;
  }

  public JDBCConnector getConnector() {
    return m_ConnectorPanel.getConnector();
  }
  
  /**
   * Only connector types 1 and 2 use the separate properties page. Both getNextPage and doFinish
   * depend on this test.
   */
  protected boolean hasJDBCProperties() {
    int ctype = m_ConnectorPanel.getType();
    return ctype == 1 || ctype == 2;
  }
}
