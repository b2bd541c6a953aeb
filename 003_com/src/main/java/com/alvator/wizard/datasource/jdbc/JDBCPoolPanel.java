/*
 * Panel for choosing a connection pool stored in the repository: a path field, plus a dots button
 * that opens a repository chooser. init loads the path from a TYPE_POOL connector, and getPool
 * returns the field text. Both strip a leading "repository:" prefix, so the value is a plain
 * repository path. validatePath and showValidPath colour the text red when the path does not
 * resolve to a repository file, and black when it does.
 */
package com.alvator.wizard.datasource.jdbc;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.RepositoryChooser;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.data2.datasource.jdbc.JDBCConnector;
import com.alvator.data2.datasource.jdbc.JDBCDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

public class JDBCPoolPanel extends JDBCDefinitionPanel implements ActionListener {
  
  private JTextField m_Pool;
  private JButton m_Dots;

  ////////////// C O N S T R U C T O R /////////////////////////
  public JDBCPoolPanel(FieldWatcher fw) {
    super.addLabel("pool-label");

    m_Pool = new JTextField();
    super.add("pool", m_Pool);
    // Passes this panel as the button's listener, which leads clicks to actionPerformed.
    JButton dots = SwingFactory.newDotsButton(this);
    m_Dots = dots;
    super.add("dots", dots);
    
    if (fw != null) {
      m_Pool.getDocument().addDocumentListener(fw);
    }
    
    // The pool field and the dots button share the top row. The field spans from 10 right of its
    // label up to the button, and the button takes the field's height.
    m_Layout.stickTop("pool");
    m_Layout.putRight("pool", "pool-label", 10);
    m_Layout.stickTop("dots");
    m_Layout.stickRight("dots");
    m_Layout.setHeight("dots", "pool");
    m_Layout.putLeft("pool", "dots");
  }
  
  public void actionPerformed(ActionEvent e) {
    ElixirFrame f = Elixir.get(ElixirFrame.class);
    RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
    // Only connection pool files are offered, and folders cannot be picked.
    FileType fileType = re.getFileType("application/x-repository-connection-pool");
    RepositoryChooser ch = new RepositoryChooser(f.getFrame(), 
                                                     I18N.ENSEMBLE.getString("DS.JDBCPage.POOL_TITLE"), 
                                                     fileType);
    ch.setCanSelectFolders(false);
    
    // A non-empty path that resolves to a file is preselected; an empty or unknown path opens the
    // chooser with no selection.
    String path = m_Pool.getText();
    if (!StringUtil.isEmpty(path)) {
      FileObject fo = re.getRepository().getFile(path);
      if (fo != null) {
        ch.setSelection(fo);
      }
    }

    ch.setLocationRelativeTo(this);
    f.showModal(ch);
    // A confirmed choice is marked valid directly, without calling validatePath.
    if (ch.isOk()) {
      FileObject fo = ch.getSelection();
      m_Pool.setText(fo.getPath());
      showValidPath(true);
    }
  }
  
  public void init(JDBCConnector absconn) {
    if (absconn.getIntType() == JDBCDataSource.TYPE_POOL) {
      JDBCConnector.Pool conn = (JDBCConnector.Pool) absconn;
      String poolName = conn.pool;
      // The prefix is 11 characters long, so substring(11) keeps the rest. For example,
      // "repository:/pools/main" becomes "/pools/main". A null name is passed to setText as it is.
      if (poolName != null && poolName.startsWith("repository:")) {
        poolName = poolName.substring(11); 
      }
      m_Pool.setText(poolName);
    }
  }

  /**
   * Unlike init(JDBCConnector), this checks the path at once and colours the field.
   */
  public void init(String poolName, long timeout) {
    m_Pool.setText(poolName);
    validatePath();
  }
  
  public void showValidPath(boolean bool) {
    if (bool) {
      m_Pool.setForeground(Color.BLACK);
    }
    else {
      m_Pool.setForeground(Color.RED);
    }
  }

  public void validatePath() {
    Repository re = Elixir.get(Repository.class);
    // The lookup goes through the Repository service; a null result turns the text red.
    if (re.getFile(m_Pool.getText()) == null) { 
      showValidPath(false);
    }
    else {
      showValidPath(true);
    }
  }

  public void setEnabled(boolean writable) {
    m_Pool.setEnabled(writable);
    m_Dots.setEnabled(writable);
  }
  
  /**
   * Reads the live field, so a prefix typed by the user is removed here as well.
   */
  public String getPool() {
    String poolName = m_Pool.getText();
    if (poolName.startsWith("repository:")) {
      poolName = poolName.substring(11);
    }
    return poolName;
  }
  
  public void addDocumentListener(DocumentListener dl) {
    m_Pool.getDocument().addDocumentListener(dl);
  }
}
