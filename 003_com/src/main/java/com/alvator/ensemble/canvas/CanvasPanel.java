/*
 * Builds the ensemble editing panel: a toolbar on top and a scrollable DiagramCanvas showing the
 * data source's CompositeDiagram. The constructor wires everything once, and from then on every
 * change the diagram's command manager reports reaches stateChanged, which marks the
 * CompositeDataSource dirty. The editing paths (cut, paste and data source drops) check the
 * diagram's editable flag, which comes from the source's ISecurity read-only state and is set
 * before the toolbar actions are built. Cut and copy keep the result node, and data store nodes
 * unless allowed, out of the clipboard. Dropped data source files become DataSourceGO nodes placed
 * at unzoomed coordinates.
 */
package com.alvator.ensemble.canvas;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.ISecurity;
import com.alvator.canvas.commands.CreationCmd;
import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.diagram.DiagramCanvas;
import com.alvator.canvas.diagram.ICanvasContext;
import com.alvator.canvas.diagram.SelectionManager;
import com.alvator.canvas.graph.RelType;
import com.alvator.canvas.toolbox.ToolBarBuilder;
import com.alvator.canvas.xml.XmlUtil;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.ensemble.DataSourceFileType;
import com.alvator.ensemble.EnsembleAction;
import com.alvator.ensemble.EnsembleOptions;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.action.CanvasPrintAction;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.SwingUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** CanvasPanel is the canvas for the ensemble window. It will build the panel, with a canvas
 * and toolbar. It will also handle the listening and events for drag/drop, zoom,
 * cut/copy/paste and so forth.
 */

public class CanvasPanel implements ICanvasPanel, ChangeListener {

  public CanvasPanel(CompositeDataSource ds) {
    m_DataSource = ds;

    m_Context = new EnsembleContext();
    m_Panel = new JPanel(new BorderLayout());
    m_ToolBar = SwingFactory.newToolBar();
    m_Panel.add(m_ToolBar, BorderLayout.NORTH);
    // Reuse the diagram already attached to the data source. Only when there is none is a new one
    // built, seeded with a single ResultGO at (300, 50) and stored back on the source, so later
    // panels get the same diagram.
    m_Diagram = ds.getDiagram();
    if (m_Diagram == null) {
      m_Diagram = new CompositeDiagram(ds, "Ensemble", new EnsemblePolicy());
      ResultGO go = new ResultGO();
      go.setPoint(new Point(300, 50));
      m_Diagram.connectTo(go, RelType.Owns);      
      ds.setDiagram(m_Diagram);
    }
    ISecurity sec = ds.getAdapter(ISecurity.class);
    // This must run before buildToolBar, because CutAction and PasteAction read isEditable once in
    // their constructors to set their enabled state.
    m_Diagram.setEditable(!sec.isReadOnly());
    // Registers this panel so that every change the command manager reports marks the data source
    // dirty through stateChanged.
    m_Diagram.getCommandManager().addChangeListener(this);
      
    m_Canvas = new DiagramCanvas(new EnsembleKeyTool(this), m_Diagram);
    m_Canvas.setCanvasContext(m_Context);
    m_Panel.add(scroll(m_Canvas));
    // Called only after m_Canvas exists, since ToolBarBuilder is handed the canvas.
    buildToolBar();
    // m_DTL is created by its field initializer, so it is already set when the constructor body
    // reaches this line.
    SwingUtil.setupDropTarget(m_Canvas, m_DTL);
  }

  @Override
  public Diagram getDiagram() {
    return m_Diagram;
  }

  @Override
  public void cut() {
    // A programmatic cut only beeps on a read-only diagram. Otherwise a fresh CutAction runs with
    // a null event, which its actionPerformed never reads.
    if (m_Diagram.isEditable()) {
      Action action = new CutAction();
      action.actionPerformed(null);
    } else {
      Toolkit.getDefaultToolkit().beep();
    }
  }
 
  @Override
  public void copy() {
     // Copying does not modify the diagram, so it is allowed on a read-only diagram as well.
     Action action = new CopyAction();
     action.actionPerformed(null);
  }
  
  @Override
  public void paste() {
    // Same read-only guard as cut, since pasting adds objects to the diagram.
    if (m_Diagram.isEditable()) {
      Action action = new PasteAction();
      action.actionPerformed(null);
    } else {
      Toolkit.getDefaultToolkit().beep();
    }
  }
  
  @Override
  public Component getComponent() {
    return m_Panel;
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    // The event is not inspected: any command-manager change flags the source as needing a save.
    m_DataSource.setDirty(true);
  }

  /**
   * Listeners go straight to the diagram's command manager, so callers hear the same change events
   * this panel uses for its dirty flag. Removal needs the same listener instance.
   */
  public void addChangeListener(ChangeListener cl) {
    m_Diagram.getCommandManager().addChangeListener(cl);
  }
  
  public void removeChangeListener(ChangeListener cl) {
    m_Diagram.getCommandManager().removeChangeListener(cl);
  }

  /** Construct the toolbar for the canvas: the standard canvas tools from
   * ToolBarBuilder, followed by a zoom selector, cut/copy/paste and print.
   */
  protected void buildToolBar() {
    new ToolBarBuilder(m_ToolBar, m_Canvas);
    m_ToolBar.addSeparator();
    m_ToolBar.add(new JLabel(I18N.ENSEMBLE.getString("CanvasPanel.ZOOM")));
    m_Zoom = new JComboBox<>(ZOOM_LABELS);
    Dimension sz = m_Zoom.getPreferredSize();
    // Widen the combo 20 pixels beyond its preferred size and cap its maximum there, so the
    // toolbar layout cannot stretch it.
    sz.width += 20;
    m_Zoom.setPreferredSize(sz);
    m_Zoom.setMaximumSize(sz);
    // Index 1 is "100%" in ZOOM_LABELS. It is selected before the item listener is added, so it
    // triggers no zoom change.
    m_Zoom.setSelectedIndex(1);
    m_ToolBar.add(m_Zoom);
    m_Zoom.addItemListener(new ZoomListener());      
    m_ToolBar.add(new CutAction());
    m_ToolBar.add(new CopyAction());
    m_ToolBar.add(new PasteAction());
    m_ToolBar.add(new CanvasPrintAction(this));
  }

  /**
   * Adds one node for a dragged data source file. The display text is the file name without a
   * trailing ".ds" (for example "sales.ds" becomes "sales"), and the repository path is kept in
   * the "DataSource" user property. pt must already be in unzoomed diagram coordinates.
   */
  protected void dropDataSource(FileObject fo, Point pt) {
    DataSourceGO go = new DataSourceGO();
    String name = fo.getName();
    if (name.endsWith(".ds")) {
      name = name.substring(0, name.length() - 3);
    }
    go.setText(name);
    String ds = fo.getPath();
    go.setUserProperty("DataSource", ds);

    go.setPoint(pt);
    m_Diagram.connectTo(go, RelType.Owns);
    // The node is attached with connectTo and then wrapped in a CreationCmd passed to doCommand,
    // so the creation goes through the diagram's command handling.
    CreationCmd cmd = new CreationCmd(m_Canvas, null, go);
    m_Diagram.doCommand(cmd);    
  }
  
  private JScrollPane scroll(JComponent c) {
    JScrollPane pane = new JScrollPane(c);
    pane.setBorder(null);
    return pane;
  }

  private class ZoomListener implements ItemListener {
    @Override
    public void itemStateChanged(ItemEvent e) {
      // Reads the combo's current index rather than the event item. ZOOM_PERCENTS is indexed in
      // step with ZOOM_LABELS, so "200%" at index 2 gives 200.
      int zoomPercent = ZOOM_PERCENTS[m_Zoom.getSelectedIndex()];
      m_Diagram.setZoomPercent(zoomPercent);
    }
  }

  private class DTL implements DropTargetListener {
    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
      // dragEnter, dragOver and drop share one test: the diagram must be editable and the data
      // must offer the data source file flavor.
      if (m_Diagram.isEditable() && dtde.isDataFlavorSupported(DataSourceFileType.DATASOURCE_FLAVOR)) {
        dtde.acceptDrag(dtde.getDropAction());
      } else {
        dtde.rejectDrag();
      }
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
      if (m_Diagram.isEditable() && dtde.isDataFlavorSupported(DataSourceFileType.DATASOURCE_FLAVOR)) {
        dtde.acceptDrag(dtde.getDropAction());
      } else {
        dtde.rejectDrag();
      }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
      Transferable t = dtde.getTransferable();

      // Any exception after acceptDrop, from the transfer data through dropDataSource, is shown
      // as a warning and completes the drop as failed.
      if (m_Diagram.isEditable() && t.isDataFlavorSupported(DataSourceFileType.DATASOURCE_FLAVOR)) {
        try  {
          dtde.acceptDrop(dtde.getDropAction());

          // The transfer data for this flavor is a repository path string, which the Repository
          // service resolves to a FileObject.
          String path = (String)t.getTransferData(DataSourceFileType.DATASOURCE_FLAVOR);
          Repository r = Elixir.get(Repository.class);
          FileObject fo = r.getFile(path);

          // The drop location is in zoomed pixels; the diagram works unzoomed.
          Point pt = dtde.getLocation();
          int zoom = m_Diagram.getZoomPercent();
          // At 200% zoom, a drop at (400, 100) becomes (200, 50). Integer division truncates any
          // remainder.
          dropDataSource(fo, new Point(pt.x * 100 / zoom, pt.y * 100 / zoom));

          dtde.dropComplete(true);
          return;
        } catch (Exception e) {
          dtde.dropComplete(false);
          m_Context.displayWarning(e.toString());
          return;
        }
      }
      // Reached only when the diagram is read-only or the flavor is unsupported.
      dtde.rejectDrop();
      dtde.dropComplete(false);
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }
  }

  /**
   * The open and change notifications do nothing here. Warnings and the owning frame both come
   * from Elixir services.
   */
  private class EnsembleContext implements ICanvasContext {

    @Override
    public void diagramOpened() {
    }

    @Override
    public void diagramChanged(int state) {
    }

    @Override
    public void displayWarning(String s) {
      Elixir.warn(s);
    }

    @Override
    public JFrame getFrame() {
      ElixirFrame frame = Elixir.get(ElixirFrame.class);
      return frame.getFrame();
    }
  }

  private class CutAction extends EnsembleAction {
    public CutAction() {
      super("CanvasPanel.Cut");
      setEnabled(m_Diagram.isEditable());
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
      // The result node never goes to the clipboard, and neither do data store nodes unless
      // EnsembleOptions allows them. These nodes are deselected before the cut and reselected
      // afterwards, so they stay in the diagram and in the user's selection.
      boolean allowDataStores = EnsembleOptions.allowDataStores();
      SelectionManager sm = m_Diagram.getSelectionManager();
      GO[] ds = sm.getSelections();
      List<GO> restricted = new ArrayList<>();
      for (int i = 0; i < ds.length; i++) {
        boolean allow = true;
        if (ds[i] instanceof ResultGO) {
          allow = false;
        } else if (!allowDataStores && ds[i] instanceof DataStoreGO) {
          allow = false;
        }
        if (!allow) {
          restricted.add(ds[i]);
          sm.removeSelection(ds[i]);
        }
      }
      XmlUtil.cutToClipboard(m_Diagram);

      Iterator<GO> it = restricted.iterator();
      while (it.hasNext()) {
        sm.addSelection(it.next());
      }
      m_Canvas.requestFocus();
    }
  }

  private class CopyAction extends EnsembleAction {
    public CopyAction()
    {
      super("CanvasPanel.Copy");
    }
  
    @Override
    public void actionPerformed(ActionEvent ev)
    {
      // Same filtering as CutAction: excluded nodes are deselected only for the duration of the
      // clipboard copy, then selected again.
      boolean allowDataStores = EnsembleOptions.allowDataStores();
      SelectionManager sm = m_Diagram.getSelectionManager();
      GO[] ds = sm.getSelections();
      List<GO> restricted = new ArrayList<>();
      for (int i = 0; i < ds.length; i++) {
        boolean allow = true;
        if (ds[i] instanceof ResultGO) {
          allow = false;
        } else if (!allowDataStores && ds[i] instanceof DataStoreGO) {
          allow = false;
        }
        if (!allow) {
          restricted.add(ds[i]);
          sm.removeSelection(ds[i]);
        }
      }
      XmlUtil.copyToClipboard(m_Diagram);

      Iterator<GO> it = restricted.iterator();
      while (it.hasNext()) {
        sm.addSelection(it.next());
      }
      m_Canvas.requestFocus();
    }
  }
  
  private class PasteAction extends EnsembleAction {
    public PasteAction() {
      super("CanvasPanel.Paste");
      // The enabled state is fixed at construction from the editable flag and is not updated
      // later.
      setEnabled(m_Diagram.isEditable());
    }
  
    @Override
    public void actionPerformed(ActionEvent ev) {
      try {
        XmlUtil.pasteFromClipboard(m_Diagram);
        m_Canvas.requestFocus();
      } catch (Throwable t) {
        m_Context.displayWarning(I18N.ENSEMBLE.getString("CanvasPanel.CANT_PASTE") + " " + t);
      }
    }
  }

  private DTL m_DTL = new DTL();
  EnsembleContext m_Context;
  JComboBox m_Zoom;
  CompositeDiagram m_Diagram;
  DiagramCanvas m_Canvas;
  private CompositeDataSource m_DataSource;
  private JPanel m_Panel;
  private JToolBar m_ToolBar;
  /**
   * ZOOM_LABELS and ZOOM_PERCENTS are parallel arrays looked up by the same index, so both must
   * keep the same length and order.
   */
  private static final String[] ZOOM_LABELS = { "50%", "100%", "200%", "400%" };
  static final int[] ZOOM_PERCENTS = { 50, 100, 200, 400 };
}
