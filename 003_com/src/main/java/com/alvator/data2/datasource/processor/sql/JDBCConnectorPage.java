/*
 * Wizard page where the user picks the JDBC connection for the SQL processor. `setWizard` builds
 * the connector panel and fills it from the connector the wizard's `SQLNode` already owns.
 * `doFinish` turns the panel's connector into the matching connector node, attaches it to the
 * `SQLNode`, and then finishes the `SQL.Scripts` page. Only `setWizard` creates
 * `m_ConnectorPanel`, so it must run before any other method uses the panel.
 */
package com.alvator.data2.datasource.processor.sql;

import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.jdbc.JDBCConnector;
import com.alvator.data2.datasource.jdbc.JDBCDataSource;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.processor.ProcessorWizard;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.WizardPage;
import com.alvator.wizard.datasource.jdbc.JDBCConnectorPanel;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.BorderFactory;

public class JDBCConnectorPage
    extends WizardPage implements IFinishPage {
  public static final String PAGE_NAME = "SQL";

  public JDBCConnectorPage() {
    // The second argument names the same page that `doFinish` later fetches and casts to
    // `SQLScriptsPage`.
    super(PAGE_NAME, "SQL.Scripts");
    I18N.ENSEMBLE_MAP.injectObject(null, this, "JDBCConnectorPage");
  }

  public void setWizard(IWizard wizard) {
    super.setWizard(wizard);

    // The layout is built here rather than in the constructor because the panel needs the page,
    // and the node lookup below needs `m_Wizard`.
    m_Component.setLayout(new BorderLayout());
    m_Component.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    m_ConnectorPanel = new JDBCConnectorPanel("panel", this);
    m_Component.add(m_ConnectorPanel, BorderLayout.CENTER);
    I18N.ENSEMBLE_MAP.injectComponents("DS.JDBCPage.", m_Component);
  
    // If the wizard holds no `SQLNode`, a throwaway one with no connector is used, so the panel
    // keeps its defaults. Unlike `doFinish`, this node is not stored back into the wizard.
    ProcessorNode node = ((ProcessorWizard) m_Wizard).getProcessorNode();  
    if(!(node instanceof SQLNode)) {
      node = new SQLNode();
    }
    SQLNode sql = (SQLNode) node;
    ConnectorNode cnode = sql.getConnectorNode();
    if(cnode != null) {
      // `EmptyPushContext.substitute` returns its input unchanged, so the panel shows the stored
      // values with any placeholders unresolved.
      m_ConnectorPanel.setConnector(cnode.getConnector(new EmptyPushContext()));
    }
  }

  public boolean isPageComplete() {
    // Clears any earlier error before the panel validates, because the panel may set a new one.
    // `updateMessage` then shows the result.
    setError(null);

    boolean ok = m_ConnectorPanel.isPageComplete();
    m_Wizard.getContainer().updateMessage();

    return ok;
  }

  public boolean canFlipToNextPage() {
    return isPageComplete();
  }

  public JDBCConnector getConnector() {
    return m_ConnectorPanel.getConnector();
  }

  // IFinishPage interface -----------------------------------------------------
  public void doFinish() {
    ProcessorNode node = ((ProcessorWizard) m_Wizard).getProcessorNode();  
    // Here, unlike in `setWizard`, the new node is stored in the wizard so the finished settings
    // are kept.
    if(!(node instanceof SQLNode)) {
      node = new SQLNode();
      ((ProcessorWizard) m_Wizard).setProcessorNode(node);
    }
    SQLNode sql = (SQLNode) node;
    JDBCConnector conn = m_ConnectorPanel.getConnector();
    // The connector's type selects the node class. A type that matches none of the three branches
    // leaves the current connector node in place.
    if(conn.getIntType() == JDBCDataSource.TYPE_JDBC) {
      SQLDriverNode n = new SQLDriverNode((JDBCConnector.Driver) conn);
      sql.setConnectorNode(n);
    }
    else if(conn.getIntType() == JDBCDataSource.TYPE_JNDI) {
      SQLJNDINode n = new SQLJNDINode((JDBCConnector.JNDI) conn);
      sql.setConnectorNode(n);
    }
    else if(conn.getIntType() == JDBCDataSource.TYPE_POOL) {
      SQLPoolNode n = new SQLPoolNode((JDBCConnector.Pool) conn);
      sql.setConnectorNode(n);
    }

    // The scripts page finishes after the connector is attached, so both pages write into the same
    // `SQLNode`. If the page registered under that name is not an `SQLScriptsPage`, the cast
    // throws.
    SQLScriptsPage sqlPage = (SQLScriptsPage) m_Wizard.getPage("SQL.Scripts");
    sqlPage.doFinish();
  }

  // Private data -------------------------------------------------------------
  private JDBCConnectorPanel m_ConnectorPanel;

  // Inner class --------------------------------------------------------------
  class EmptyPushContext implements PushContext {
    public String getParameter(String name) { return null; }
    public boolean isAborted() { return false; }
    public PushContext subContext(Map<String,String> props) { return null; }
    /**
     * Only `substitute` passes its input through; the lookups return null and the other methods do
     * nothing.
     */
    public String substitute(String s) { return s; }
    public void throb() {}
    public void abort() {}
    public String getValue(String n, String t) { return null; }
  }
}
