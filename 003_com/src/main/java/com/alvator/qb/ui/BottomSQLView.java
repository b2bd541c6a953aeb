/*
 * Shows the SQL generated from a QBModel in a wrapping text area and keeps it current. The
 * constructor picks an SQL factory for the model's driver dialect, registers as a model listener
 * and renders the first statement. Every later model property change re-renders the text, and a
 * "driver" change first replaces the factory.
 */
package com.alvator.qb.ui;

import com.alvator.data2.output.sql.Dialect;
import com.alvator.qb.model.QBModel;
import com.alvator.qb.sqlfactory.BasicSQLFactory;
import com.alvator.qb.sqlfactory.ISQLFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextArea;

class BottomSQLView extends JTextArea implements PropertyChangeListener {
  private QBModel m_Model;
  private ISQLFactory m_SQLFactory;
  private String m_Error;

  public BottomSQLView(QBModel model) {
    super("", 4, 4);

    setLineWrap(true);
    setWrapStyleWord(true);

    this.m_Model = model;
    loadFactory();

    this.m_Model.addPropertyChangeListener(this);
    buildStatement();
  }

  /**
   * Maps the model's driver key to a dialect name. If no dialect exists under that name, the
   * default dialect's properties configure the new factory instead.
   */
  private void loadFactory() {
    String key = this.m_Model.getDriverKey();
    String dialectName = Dialect.getDriverDialect(key);

    Dialect dialect = Dialect.getInstance(dialectName);
    if (dialect == null)
      dialect = Dialect.getInstance(Dialect.getDefaultDialect());
    this.m_SQLFactory = new BasicSQLFactory(this.m_Model, dialect.getProperties());
  }

  public ISQLFactory getFactory() {
    return this.m_SQLFactory;
  }

  /**
   * Moves the listener registration to the new model and rebuilds the factory. The text is not
   * regenerated here, only on the next change event or buildStatement call.
   */
  public void setModel(QBModel model) {
    if (this.m_Model != null)
      this.m_Model.removePropertyChangeListener(this);
    this.m_Model = model;
    loadFactory();
    this.m_Model.addPropertyChangeListener(this);
  }

  public void buildStatement() {
    if (this.m_SQLFactory == null)
      setText(this.m_Error);
    else
      setText(this.m_SQLFactory.buildStatement());
  }

  public void propertyChange(PropertyChangeEvent ev) {
    // The factory is reloaded before the rebuild so that the statement uses the new driver's
    // dialect.
    if (ev.getPropertyName().equals("driver"))
      loadFactory();
    buildStatement();
  }

  /**
   * Returns whatever the area currently shows, including any text typed into it.
   */
  public String getSQLString() {
    return getText();
  }
}
