/*
 * Panel for a direct JDBC connection: a driver class field, a URL field, a suggestions button, and
 * a Properties object carried alongside them. init fills the fields either from a connector of
 * TYPE_JDBC or from plain strings. suggest fills them from a modal driver-suggestions dialog. The
 * getters return the current text and properties. An optional FieldWatcher is told of every edit
 * to the two fields.
 */
package com.alvator.wizard.datasource.jdbc;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.data2.datasource.jdbc.IJDBCDrivers;
import com.alvator.data2.datasource.jdbc.JDBCConnector;
import com.alvator.data2.datasource.jdbc.JDBCDataSource;
import com.alvator.data2.datasource.jdbc.JDBCDriver;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.util.CodeBlock;

import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JTextField;

public class JDBCPanel extends JDBCDefinitionPanel {
  private JButton m_Suggestions;
  private JTextField m_Driver;
  private JTextField m_URL;
  private Properties m_Properties;
  
  ////////////////// C O N S T R U C T O R ////////////////////////
  public JDBCPanel(FieldWatcher fw) {
    // Driver registry; here it is only handed the driver field through showAvailability.
    IJDBCDrivers drivers = Elixir.get(IJDBCDrivers.class);

    m_Suggestions = SwingFactory.newButton("suggestions", new CodeBlock(this, "suggest"));
    super.add(m_Suggestions);

    m_Driver = super.addField("driver");
    drivers.showAvailability(m_Driver);
    m_URL = super.addField("url");
    
    // A null watcher is allowed; edits are then not reported.
    if (fw != null) {
      m_Driver.getDocument().addDocumentListener(fw);
      m_URL.getDocument().addDocumentListener(fw);
    }
    
    // Starts non-null so that setJDBCProperties(null) has an object to clear.
    m_Properties = new Properties();

    m_Layout.stickTop("suggestions");
    m_Layout.hCenter("suggestions");
    m_Layout.putBelow("driver", "suggestions", 5);
    m_Layout.putRight("driver", "driver-label,url-label", 10);
    m_Layout.alignBelow("url", "driver");
  }
  
  public void init(JDBCConnector absconn) {
    // Any other connector type leaves the fields and properties unchanged.
    if (absconn.getIntType() == JDBCDataSource.TYPE_JDBC) {
      JDBCConnector.Driver conn = (JDBCConnector.Driver) absconn;
      m_Driver.setText(conn.driver);
      m_URL.setText(conn.url);
      // A connector without properties gets a fresh empty set, so m_Properties stays non-null.
      if (conn.properties != null){
        m_Properties = conn.properties;
      }
      else {
        m_Properties = new Properties();
      }
    }
  }

  /**
   * Leaves m_Properties as it is.
   */
  public void init(String driver, String url) {
    m_Driver.setText(driver);
    m_URL.setText(url);
  }
  
  public void setEnabled(boolean writable) {
    m_Suggestions.setEnabled(writable);
    m_Driver.setEnabled(writable);
    m_URL.setEnabled(writable);
  }
  
  public String getDriver() {
    return m_Driver.getText();
  }
  
  public String getURL() {
    return m_URL.getText();
  }
  
  /**
   * A null argument empties the current object in place rather than replacing it, so any other
   * holder of that reference also sees it emptied.
   */
  public void setJDBCProperties(Properties props) {
    if (props != null) {
      m_Properties = props;
    }
    else { 
      m_Properties.clear();
    }
  }
  
  /**
   * Returns the held object itself, not a copy.
   */
  public Properties getJDBCProperties() {
    return m_Properties;
  }
  
  /**
   * The fields change only when the dialog is confirmed and returns a driver; cancelling keeps the
   * typed values.
   */
  public void suggest() {
    ElixirFrame f = Elixir.get(ElixirFrame.class);

    JDBCDriverSuggestionsDialog dlg = new JDBCDriverSuggestionsDialog();
    dlg.setLocationRelativeTo(this);
    
    f.showModal(dlg);
    if (dlg.isOk()) {
      JDBCDriver d = dlg.getDriver();
      if (d != null) {
        m_Driver.setText(d.cls);
        m_URL.setText(d.url);
      }
    }
  }
}
