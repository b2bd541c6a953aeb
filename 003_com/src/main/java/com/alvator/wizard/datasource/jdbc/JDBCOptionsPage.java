/*
 * Edits the row limit, fetch size, timeout, auto-commit and read-only settings of the wizard's
 * JDBC data source. setWizard builds and lays out the controls. setVisible copies the data
 * source's values into them the first time the page is shown, and re-applies the secured read-only
 * lock on every call. doFinish writes the edited values back. The m_Initialized flag links these
 * steps: until the page has been shown once, doFinish leaves the data source untouched.
 */
package com.alvator.wizard.datasource.jdbc;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.datasource.jdbc.JDBCDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IWizard;
import com.alvator.wizard.datasource.IDataSourceWizard;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class JDBCOptionsPage extends RelativeLayoutWizardPage {
  public static final String PAGE_NAME = "JDBCOptions";
  
  private JTextField m_MaxRows;
  private JTextField m_Timeout;
  private JTextField m_FetchSize;
  private JCheckBox m_AutoCommit;
  private JCheckBox m_ReadOnly;
  
  /**
   * Set after the first load from the data source and never reset, so showing the page again keeps
   * the user's edits.
   */
  private boolean m_Initialized;
  
  //////////////////////// C O N S T R U C T O R ////////////////////////////
  public JDBCOptionsPage() {
    super(PAGE_NAME, "JDBCSchema");
    
    I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.JDBC.OptionsPage");
    
    setIcon(DatasourceIcons.DATASOURCE_IMAGE);
  }
  
  ////////////////////////// P U B L I C ////////////////////////////////////
  @Override
  public void setWizard(IWizard wizard) {
    super.setWizard(wizard);
    
    m_MaxRows = addLabelledField("max-rows");
    m_FetchSize = addLabelledField("fetch-size");
    m_Timeout = addLabelledField("timeout");
    m_AutoCommit = SwingFactory.newCheckBox("auto-commit");
    m_ReadOnly = SwingFactory.newCheckBox("read-only");
    m_Component.add(m_AutoCommit);
    m_Component.add(m_ReadOnly);
    
    I18N.ENSEMBLE_MAP.injectComponents("DS.JDBC.OptionsPage.", m_Component);
    
    // The three text fields stack under max-rows, to the right of all three labels with a gap of
    // 10. The check boxes follow 10 below the timeout label.
    super.stickTop("max-rows");
    super.putRight("max-rows", "max-rows-label,fetch-size-label,timeout-label", 10);
    super.alignBelow("fetch-size", "max-rows");
    super.alignBelow("timeout", "fetch-size");
    super.alignBelow("auto-commit", "timeout-label", 10);
    super.alignBelow("read-only", "auto-commit");
  }
  
  public void setVisible(boolean b) {
    super.setVisible(b);
    
    IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
    JDBCDataSource ds = (JDBCDataSource) wizard.getDataSource();
    // The fields load only on the first show. Hiding the page, or showing it again, does not
    // reload them.
    if (b && !m_Initialized) {
      m_MaxRows.setText(ds.getMaxRows());
      m_FetchSize.setText(ds.getFetchSize());
      m_Timeout.setText(ds.getTimeout());
      m_AutoCommit.setSelected(ds.isAutoCommit());
      m_ReadOnly.setSelected(ds.isReadOnly());
      
      m_Initialized = true;
    }
    
    // Runs on both show and hide, so the enabled state follows the wizard's secured read-only flag
    // each time.
    boolean writable = !wizard.isSecuredReadOnly();
    m_MaxRows.setEnabled(writable);
    m_Timeout.setEnabled(writable);
    m_FetchSize.setEnabled(writable);
    m_AutoCommit.setEnabled(writable);
    m_ReadOnly.setEnabled(writable);
  }
  
  public void doFinish(JDBCDataSource ds) {
    // Skipped when the page was never shown, because the fields were never loaded and would
    // overwrite the stored values.
    if (m_Initialized) {
      ds.setMaxRows(m_MaxRows.getText());
      ds.setTimeout(m_Timeout.getText());
      ds.setFetchSize(m_FetchSize.getText());
      ds.setAutoCommit(m_AutoCommit.isSelected());
      ds.setReadOnly(m_ReadOnly.isSelected());
    }
  }
  
  /**
   * Always complete, since none of these fields is validated.
   */
  public boolean isPageComplete() {
    return true;
  }
}
