/*
 * Loads a data source from a repository file and offers a one-page wizard where the user picks a
 * data store, edits its parameters and then starts data generation. The page builds its combo box
 * and parameter panel in setWizard, and rebuilds the parameter panel whenever the selection
 * changes or the page becomes visible. On finish, a result store is loaded into the data table of
 * the file's open DSPanel. Other stores are generated through DSUtil when data access is the local
 * DataAccess, or are passed to the data access service along with a DSPanel otherwise. needsWizard
 * lets callers skip the dialog when there is nothing to choose.
 */
package com.alvator.ensemble.ds;

import com.alvator.arch.Elixir;
import com.alvator.arch.IViewModel;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceDSL;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.DataStoreGO;
import com.alvator.ensemble.ui.ThrobbingPushContext;
import com.alvator.ensemble.wizard.ParameterPanel;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.Wizard;
import com.alvator.v2.repository.FileObject;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;

/**
 * This is a wizard that allows a user to select properties
 * for a data run.
 */
public class DSGenerateWizard extends Wizard {

  /**
   * The data source is loaded before buildPages because MainPage.setWizard reads m_DataSource to
   * fill its combo box and parameter panel; a failed load throws IOException before any page
   * exists.
   */
  public DSGenerateWizard(FileObject fo) throws IOException {
    super(I18N.ENSEMBLE.getString("DSGenerateWizard.TITLE"));
    m_FileObject = fo;
    m_DataSource = DSUtil.load(m_FileObject);
    buildPages();
  }

  /**
   * True when the data source declares parameters or the combo offers more than one store; for
   * example, zero parameters and a single store gives false. Valid only after buildPages, since
   * the combo is created in setWizard.
   */
  public boolean needsWizard() {
    if (m_DataSource.getParameters().size() > 0) {
      return true;
    }

    if (m_MainPage.m_DataStore.getModel().getSize() > 1) {
      return true;
    }

    return false;
  }

  public void generate() throws IOException {
    m_MainPage.generate();
  }

  /**
   * Generation errors are reported inside MainPage.performFinish, so the wizard always closes with
   * true.
   */
  @Override
  public boolean performFinish() {
    super.performFinish();
    m_MainPage.performFinish();
    return true;
  }

  /**
   * The explicit setWizard call is what creates the page's controls and layout.
   */
  protected void buildPages() {
    m_MainPage = new MainPage();
    m_MainPage.setWizard(this);
    m_Pages.add(m_MainPage);
  }

  private class MainPage extends RelativeLayoutWizardPage
    implements ItemListener {

    private JComboBox m_DataStore;
    private ParameterPanel m_Properties;

    public MainPage() {
      super("Generate", "Target");
      I18N.ENSEMBLE_MAP.injectObject(null, this,
                                     "DSGenerateWizard.MainPage");
    }

    /**
     * Controls are named by keys ("datastore-name", "datastore", "properties") that the layout
     * calls and the I18N injection refer to. The label sits at the left, vertically centred on the
     * combo. The combo is at the top, stretched to the right edge, 10 px right of the label. The
     * scroll pane sits 10 px below the combo and fills the rest; it has no horizontal scrollbar,
     * so parameter rows must fit the width.
     */
    @Override
    public void setWizard(IWizard newWizard) {
      super.setWizard(newWizard);

      m_DataStore = SwingFactory.newComboBox("datastore",
                  DataTable.getDataStores(m_DataSource));
      m_DataStore.setRenderer(new ComboBoxRenderer());
      m_DataStore.addItemListener(this);
      m_Properties = new ParameterPanel(new DataSourceDSL(m_DataSource));

      m_Component.add(SwingFactory.newLabel("datastore-name"));
      m_Component.add(m_DataStore);
      
      JScrollPane pane =
        SwingFactory.newScrollPane("properties", m_Properties,
          ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      m_Component.add(pane);
      
      stickLeft("datastore-name");
      
      vCenter("datastore-name", "datastore");
      
      stickTop("datastore");
      stickRight("datastore");
      putRight("datastore", "datastore-name", 10);

      putBelow("properties", "datastore", 10);
      stickLeft("properties");
      stickRight("properties");
      stickBottom("properties");
      
      I18N.ENSEMBLE_MAP.injectComponents("DSGenerateWizard.MainPage.",
                                         m_Component);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
      buildProperties();
    }

    /**
     * Rebuilding on show keeps the parameter panel in step with the current selection each time
     * the page appears.
     */
    @Override
    public void setVisible(boolean visible) {
      if (visible) {
        buildProperties();
      }
    }

    public void performFinish() {
      try {
        generate();
      } catch (IOException ex) {
        Elixir.error(I18N.ENSEMBLE.getString("DSGenerateWizard.GENERATION_ERROR"), ex);
      }
    }

    @Override
    public boolean canFlipToNextPage() {
      return false;
    }

    @Override
    public boolean isPageComplete() {
      return true;
    }

    /**
     * A result store shows the data source's own parameters; any other store shows the store's
     * parameters.
     */
    @SuppressWarnings("deprecation")
    private void buildProperties() {
      DataStore ds = (DataStore) m_DataStore.getSelectedItem();
      if (ds.isResult()) {
        m_Properties.setParameters(m_DataSource.getParameters());
      } else {
        m_Properties.setParameters(ds.getParameters());
      }
      m_Properties.repaint();
    }

    @SuppressWarnings("deprecation")
    public void generate() throws IOException {
      DataStore ds = (DataStore) m_DataStore.getSelectedItem();
      ThrobbingPushContext cxt = new ThrobbingPushContext();
      m_Properties.populateContext(cxt);
      IDataAccess access = Elixir.get(IDataAccess.class);
      // Only the DataAccess implementation counts as local; any other registered IDataAccess takes
      // the remote branch.
      boolean local = (access instanceof DataAccess); // For local
      final IViewModel model = Elixir.get(IViewModel.class);
      if (ds.isResult()) {
        // The callback looks up the file's DSPanel and, if one exists, switches its table to the
        // chosen store, loads it with the context and selects the table tab; with no view it does
        // nothing.
        model.openFile(m_FileObject, new Runnable() {
          public void run() {
            DSPanel dsPanel = (DSPanel) model.getView(m_FileObject);
            if (dsPanel != null) {
              DataTable table = dsPanel.getDataTable();
              table.setCurrentDataStore(ds);
              table.load(cxt);
              table.updateDecorations();
              dsPanel.setSelectedComponent(table);
            }
          }
        });
      } else {
        CompositeDataSource src = (CompositeDataSource) m_DataSource;
        try {
          if (local) { // Local data access
            DSUtil.generate(src, cxt, ds);
          } else { // Remote data access
            DSPanel dsPanel = (DSPanel) model.getView(m_FileObject);

            // Remote generation needs a DSPanel, so a fresh one is built from the file when no
            // view is open; that panel is not registered with the view model here.
            if (dsPanel == null) { // Not loaded yet
              dsPanel = new DSPanel(m_FileObject);
            }

            DataStoreGO dsGo = src.getDataStoreGo(ds);
            assert (dsGo != null);
            access.generateData(dsPanel, dsGo);
          }
        } catch (DataException ex) {
          Elixir.error(I18N.ENSEMBLE.getString("DSGenerateWizard.GENERATION_ERROR"), ex);
        }
      }

    }

  }

  /**
   * Shows each entry's toString in the list's colours and font, with the same text as tooltip so
   * long names stay readable in a narrow combo.
   */
  static class ComboBoxRenderer extends JLabel
      implements ListCellRenderer {

    public ComboBoxRenderer() {
      setOpaque(true);
      setHorizontalAlignment(LEFT);
      setVerticalAlignment(CENTER);
    }

    public Component getListCellRendererComponent(
                      JList list,
                      Object value,
                      int index,
                      boolean isSelected,
                      boolean cellHasFocus) {

      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      } else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }

      String text = value.toString();

      setText(text);
      setFont(list.getFont());
      setToolTipText(text);

      return this;
    }

  }

  /**
   * Package-visible so the inner MainPage can read the file and data source loaded by the
   * constructor.
   */
  FileObject m_FileObject;
  IDataSource m_DataSource;

  private MainPage m_MainPage;
}
