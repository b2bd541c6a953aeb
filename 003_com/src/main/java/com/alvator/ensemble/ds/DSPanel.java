/*
 * Editor view for a data source file: it loads the data source and shows it as tabs, with a
 * designer canvas and a script editor added only for an editable CompositeDataSource, and a data
 * table always added. Unsaved changes are tracked by a composite dirty state that joins the data
 * source's and the script panel's, and dirty or tab changes refresh the view model. A file-change
 * listener removes the view when its file is deleted and re-fires attribute changes and renames as
 * property-change events. Canvas actions (generate, run, view) first push the script text and
 * diagram into the CompositeDataSource, then delegate to the DataTable.
 */
package com.alvator.ensemble.ds;

import com.alvator.arch.CompositeDirtyState;
import com.alvator.arch.Elixir;
import com.alvator.arch.IDirtyState;
import com.alvator.arch.IPanelView;
import com.alvator.arch.ISecurity;
import com.alvator.arch.IUINavigator;
import com.alvator.arch.IViewModel;
import com.alvator.arch.UINavigatorPath;
import com.alvator.arch.licence.LicenceUtil;
import com.alvator.arch.repository.RepositoryPresentation;
import com.alvator.data2.DataSourceDSL;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.CanvasPanel;
import com.alvator.ensemble.canvas.DataSourceGO;
import com.alvator.ensemble.canvas.DataStoreGO;
import com.alvator.ensemble.canvas.ICanvasPanel;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.canvas.ResultGO;
import com.alvator.i18n.I18NUtil;
import com.alvator.repository.ERFileObject;
import com.alvator.repository.FileAttributeEvent;
import com.alvator.repository.FileChangeAdapter;
import com.alvator.repository.FileChangeListener;
import com.alvator.repository.FileDeletedEvent;
import com.alvator.repository.FileRenameEvent;
import com.alvator.ui.ElxTabbedPane;
import com.alvator.ui.IPresentation;
import com.alvator.util.FileUtil;
import com.alvator.v2.repository.FileObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DSPanel implements IPanelView, ChangeListener, IDirtyState.Listener {

  /**
   * setDirty(false) comes last so that anything marked dirty while loading or building tabs is
   * cleared, and a freshly opened file reports canSave as false.
   */
  public DSPanel(FileObject fo) throws IOException {
    m_File = (ERFileObject) fo;
    m_File.addFileChangeListener(m_FCL);
    m_Presentation = new RepositoryPresentation();
    m_DirtyState = new CompositeDirtyState();
    m_DirtyState.addDirtyListener(this);
    m_DataSource = DSUtil.load(fo);
    m_DirtyState.add(m_DataSource.getAdapter(IDirtyState.class));
    m_Pane = new ElxTabbedPane();
    buildTabs();
    m_DirtyState.setDirty(false);
  }

  /**
   * removeAll lets this be called again. m_CanvasHolder and m_ScriptPanel stay null unless the
   * source is composite, internals are not hidden and the licence allows editing; showUINavigator
   * and save check for that null.
   */
  public void buildTabs() {
    m_Pane.removeAll();

    ISecurity sec = m_DataSource.getAdapter(ISecurity.class);
    if (m_DataSource instanceof CompositeDataSource &&
        !sec.isHideInternals() &&
        isEditable()) {
      m_CanvasHolder = new CanvasHolder();
      CanvasPanel cp = new CanvasPanel((CompositeDataSource) m_DataSource);
      m_CanvasHolder.pushCanvas(cp);
      m_Pane.addTab(I18N.ENSEMBLE.getString("DSPanel.Designer"), m_CanvasHolder);

      m_ScriptPanel = new ScriptPanel((CompositeDataSource) m_DataSource);
      m_DirtyState.add(m_ScriptPanel.getAdapter(IDirtyState.class));
      m_Pane.addTab(I18N.ENSEMBLE.getString("DSPanel.Script"),
                    m_ScriptPanel.getComponent());
    }

    m_DataTable = new DataTable(this, m_DataSource);
    m_Pane.addTab(I18N.ENSEMBLE.getString("DSPanel.Data"), m_DataTable);
  }

  /**
   * Consumes one path segment per level. For example, "Designer" followed by "X" selects the
   * canvas tab and passes "X" to the canvas holder. An unknown name, or a tab that was not built,
   * selects nothing and drops the rest of the path.
   */
  public void showUINavigator(UINavigatorPath path) {
    if (path.hasNext()) {
      String name = path.next();
      IUINavigator next = null;
      if ("Designer".equals(name) && m_CanvasHolder != null) {
        m_Pane.setSelectedComponent(m_CanvasHolder);
        next = m_CanvasHolder;
      } else if ("Script".equals(name) && m_ScriptPanel != null) {
        m_Pane.setSelectedComponent(m_ScriptPanel);
        next = m_ScriptPanel;
      } else if ("Data".equals(name)) {
        m_Pane.setSelectedComponent(m_DataTable);
        next = m_DataTable;
      }
      if (next != null && path.hasNext()) {
        next.showUINavigator(path);
      }
    }
  }

  /**
   * Only valid when the designer tab exists; m_CanvasHolder is null otherwise.
   */
  public void pushCanvas(ICanvasPanel cp) {
    m_CanvasHolder.pushCanvas(cp);
  }

  public void popCanvas() {
    m_CanvasHolder.popCanvas();
  }

  public JComponent getComponent() {
    return m_Pane;
  }

  public FileObject getFileObject() {
    return m_File;
  }

  public IDataSource getDataSource() {
    return m_DataSource;
  }

  public DataTable getDataTable() {
    return m_DataTable;
  }

  public void addPropertyChangeListener(PropertyChangeListener pcl) {
    m_Listeners.add(pcl);
  }

  public void removePropertyChangeListener(PropertyChangeListener pcl) {
    m_Listeners.remove(pcl);
  }

  public void dirtyStateChanged(IDirtyState s) {
    IViewModel model = Elixir.get(IViewModel.class);
    model.refreshView();
  }

  public void stateChanged(ChangeEvent e) {
    IViewModel model = Elixir.get(IViewModel.class);
    model.refreshView();
  }

  /**
   * Save is enabled only while the composite dirty state reports a change.
   */
  public boolean canSave() {
    return m_DirtyState.isDirty();
  }

  public boolean canSaveAs() {
    return isEditable();
  }

  public void save() throws IOException {
    if (m_ScriptPanel != null) {
      m_ScriptPanel.setCurrent(false);
    }

    DSUtil.save(m_File, m_DataSource);
    m_DirtyState.setDirty(false);
  }

  /**
   * The file listener is moved from the old file to the new one and the old file is closed before
   * switching. The data source is renamed after the new file, for example "sales.ds" becomes
   * "sales", so the saved content matches its new name.
   */
  public void saveAs(FileObject fo) throws IOException {
    if (m_ScriptPanel != null) {
      m_ScriptPanel.setCurrent(false);
    }

    m_File.removeFileChangeListener(m_FCL);
    DSUtil.close(m_File);
    m_File = (ERFileObject) fo;
    m_File.addFileChangeListener(m_FCL);
    DSUtil.setName(m_DataSource, FileUtil.getNameWithoutExtension(m_File.getName()));
    DSUtil.save(m_File, m_DataSource);
    m_DirtyState.setDirty(false);
  }

  /**
   * Like the other canvas actions, this casts to CompositeDataSource and reads m_ScriptPanel, so
   * it requires the designer tabs to exist. Any failure, including the rebuild, is reported rather
   * than thrown.
   */
  public void generate(DataStoreGO go) {
    try {
      CompositeDataSource csrc = (CompositeDataSource) m_DataSource;
      csrc.setJavaScript(m_ScriptPanel.getScript());
      csrc.rebuildFromDiagram();
      m_DataTable.generate(go);
    } catch (Exception ex) {
      Elixir.error(I18N.ENSEMBLE.getString("DSPanel.ERROR_SAVING_DATASTORE"), ex);
    }
  }

  /**
   * A null result from getDataSource(go) means the node could not be resolved, and the node's text
   * is shown in the error.
   */
  public void run(InOutGO go) {
    IDataSource src = getDataSource(go);
    if (src != null) {
      m_DataTable.run(go, src);
    } else {
      Elixir.error(I18NUtil.getString(
          I18N.ENSEMBLE,
          "DSPanel.CANT_LOCATE_DATASOURCE",
          go.getText()));
    }
  }

  /**
   * When the diagram gives no data source, a DataSourceGO falls back to the data source it carries
   * itself.
   */
  public void view(InOutGO go) {
    IDataSource src = getDataSource(go);
    if (src == null && go instanceof DataSourceGO) {
      src = ((DataSourceGO) go).getDataSource();
    }
    if (src != null) {
      m_DataTable.view(go, src, new DataSourceDSL(m_DataSource));
    } else {
      Elixir.error(I18NUtil.getString(
          I18N.ENSEMBLE,
          "DSPanel.CANT_LOCATE_DATASOURCE",
          go.getText()));
    }
  }

  public void viewDataStore(DataStoreGO go) {
    CompositeDataSource csrc = (CompositeDataSource) m_DataSource;
    csrc.rebuildFromDiagram();
    csrc.setJavaScript(m_ScriptPanel.getScript());
    m_DataTable.viewDataStore(go);
  }

  public void viewResult(ResultGO go) {
    CompositeDataSource csrc = (CompositeDataSource) m_DataSource;
    csrc.rebuildFromDiagram();
    csrc.setJavaScript(m_ScriptPanel.getScript());
    m_DataTable.viewResult(go);
  }

  /**
   * Rebuilds from the diagram with go passed in, applies the current script, then resolves go's
   * data source; may return null, which run and view report.
   */
  public IDataSource getDataSource(InOutGO go) {
    CompositeDataSource csrc = (CompositeDataSource) m_DataSource;
    csrc.rebuildFromDiagram(go);
    csrc.setJavaScript(m_ScriptPanel.getScript());

    return csrc.getDataSource(go);
  }

  public void setSelectedComponent(JComponent c) {
    m_Pane.setSelectedComponent(c);
  }

  public void setCurrent(boolean b) {
    m_Pane.setCurrent(b);
  }

  public String getName() {
    return m_File.getPath();
  }

  public Icon getIcon() {
    return m_Presentation.getIcon(m_File);
  }

  /**
   * Undoes the constructor's listener registration and file open.
   */
  public void dispose() {
    m_File.removeFileChangeListener(m_FCL);
    DSUtil.close(m_File);
  }

  /**
   * The event object is created only when at least one listener is registered.
   */
  protected void firePropertyChanged(String name, Object oldValue, Object newValue) {
    Iterator<PropertyChangeListener> it = m_Listeners.iterator();
    if (it.hasNext()) {
      PropertyChangeEvent ev = new PropertyChangeEvent(this, name, oldValue, newValue);
      while (it.hasNext()) {
        it.next().propertyChange(ev);
      }
    }
  }

  /**
   * Licence check shared by buildTabs, which decides whether to show the designer and script tabs,
   * and by canSaveAs.
   */
  static boolean isEditable() {
    return LicenceUtil.isEditable("Ensemble");
  }

  private List<PropertyChangeListener> m_Listeners =
    new ArrayList<PropertyChangeListener>();

  private ERFileObject m_File;
  private IDataSource m_DataSource;
  private ElxTabbedPane m_Pane;
  private DataTable m_DataTable;
  private CanvasHolder m_CanvasHolder;
  private ScriptPanel m_ScriptPanel;
  private IPresentation m_Presentation;

  /**
   * Keeps the view in step with the repository: deletion closes the view, attribute changes pass
   * through by name, and a rename is reported as "Filename" with old and new paths.
   */
  private class FCL extends FileChangeAdapter {
    public void fileDeleted(FileDeletedEvent ev) {
      IViewModel model = Elixir.get(IViewModel.class);
      model.removeView(DSPanel.this);
    }

    public void fileAttributeChanged(FileAttributeEvent ev) {
      firePropertyChanged(ev.getName(), ev.getOldValue(), ev.getNewValue());
    }

    public void fileRenamed(FileRenameEvent ev) {
      firePropertyChanged("Filename", ev.getOldPath(), ev.getNewPath());
    }
  }
  private FileChangeListener m_FCL = new FCL();
  /**
   * Joins the data source's and script panel's dirty states and notifies this panel, which
   * refreshes the view model on every change.
   */
  private CompositeDirtyState m_DirtyState;
}
