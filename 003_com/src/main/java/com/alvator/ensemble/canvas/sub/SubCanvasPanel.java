/*
 * Shows a sub-ensemble diagram inside the current DSPanel as a panel holding a tool bar above a
 * scrollable DiagramCanvas. The constructor reuses the SubGO's diagram or seeds a new one with an
 * InputGO and an OutputGO. It binds the diagram to the composite data source, sets editability
 * from the source's ISecurity, and listens to the command manager so that every diagram change
 * marks the data source dirty. Cut and copy go through XmlUtil but hold the Input and Output GOs,
 * and data stores when the option forbids them, out of the selection. Dropped data source files
 * become DataSourceGOs, and the zoom combo and close button act on the diagram and the owning
 * DSPanel.
 */
package com.alvator.ensemble.canvas.sub;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.ISecurity;
import com.alvator.arch.IViewModel;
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
import com.alvator.ensemble.canvas.DataSourceGO;
import com.alvator.ensemble.canvas.DataStoreGO;
import com.alvator.ensemble.canvas.EnsembleKeyTool;
import com.alvator.ensemble.canvas.ICanvasPanel;
import com.alvator.ensemble.canvas.action.CanvasPrintAction;
import com.alvator.ensemble.ds.DSPanel;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.SwingUtil;
import com.alvator.util.StringUtil;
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

/**
 * A panel used to display a sub-process canvas within the DSPanel.
 */
public class SubCanvasPanel implements ICanvasPanel, ChangeListener {
	/**
	 * The <code>DataSource</code> for the sub-diagram.  It is marked
	 * dirty whenever the sub-diagram changes.
	 */
	private CompositeDataSource m_DataSource;
	/**
	 * The <code>SubGO</code> which holds this sub-diagram.
	 */
	private SubGO m_SubGO;
	/**
	 * The main display containers.
	 * <p>
	 * The <code>m_Panel</code> contains a tool bar and the canvas itself.
	 */
	private JPanel m_Panel;
	/**
	 * Filled by buildToolBar, which must run after m_Canvas exists because ToolBarBuilder and
	 * CanvasPrintAction are given the canvas or this panel.
	 */
	private JToolBar m_ToolBar;

	/**
	 * Constructor.  A new sub-diagram object will be created if there
	 * isn't already a sub-diagram associated with the provided "Sub" GO.
	 */
	public SubCanvasPanel(CompositeDataSource ds, SubGO sgo) {
		m_DataSource = ds;
		m_SubGO = sgo;

		// Created before the canvas so it can be handed to setCanvasContext, and so drop and paste
		// failures have somewhere to report warnings.
		m_Context = new EnsembleContext();

		m_Panel = new JPanel(new BorderLayout());
		m_ToolBar = SwingFactory.newToolBar();
		m_Panel.add(m_ToolBar, BorderLayout.NORTH);

		//-- Build the diagram
		m_Diagram = m_SubGO.getSubDiagram();
		// A SubGO without a diagram gets a fresh one seeded with the two fixed GOs: InputGO at
		// (50,50) and OutputGO at (400,50). It is stored back on the SubGO so later panels for the
		// same SubGO reuse it rather than seeding again.
		if (m_Diagram == null) {
			m_Diagram = new SubCompositeDiagram(ds, "SubEnsemble", new SubEnsemblePolicy());
			InputGO go = new InputGO();
			go.setPoint(new Point(50,50));
			m_Diagram.connectTo(go, RelType.Owns);
			OutputGO output = new OutputGO();
			output.setPoint(new Point(400,50));
			m_Diagram.connectTo(output, RelType.Owns);
			m_SubGO.setSubDiagram(m_Diagram);
		}
		// Runs for reused diagrams too, so the diagram always points at the data source this panel
		// was opened with.
		m_Diagram.setDataSource(ds);
		ISecurity sec = ds.getAdapter(ISecurity.class);
		// Must come before buildToolBar, because CutAction and PasteAction read isEditable once in
		// their constructors to set their enabled state.
		m_Diagram.setEditable(!sec.isReadOnly());
		// Each command change calls stateChanged, which sets the data source dirty.
		m_Diagram.getCommandManager().addChangeListener(this);
		m_Canvas = new DiagramCanvas(new EnsembleKeyTool(this), m_Diagram);
		m_Canvas.setCanvasContext(m_Context);
		m_Panel.add(scroll(m_Canvas));
		buildToolBar();

		//-- Handle Drop Datatype
		SwingUtil.setupDropTarget(m_Canvas, m_DTL);
	}

	/**
	 * Returns the diagram.
	 */
	public Diagram getDiagram() {
		return m_Diagram;
	}

	/**
	 * Cuts selected anagrams from the current diagram and places
	 * them in the clipboard.
	 * If not allowed then the system will beep.
	 */
	public void cut() {
		// Cut removes GOs, so on a read-only diagram the request only beeps.
		if (m_Diagram.isEditable()) {
			Action a = new CutAction();
			a.actionPerformed(null);
		}
		else {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/**
	 * Copies selected anagrams from the current diagram and places
	 * them in the clipboard.
	 */
	public void copy() {
		// Copying does not modify the diagram, so it is allowed on a read-only diagram as well.
		Action a = new CopyAction();
		a.actionPerformed(null);
	}

	/**
	 * Pastes data from the clipboard onto the current diagram.
	 */
	public void paste() {
		// Paste adds GOs, so it is refused with a beep on a read-only diagram, as cut is.
		if (m_Diagram.isEditable()) {
			Action a = new PasteAction();
			a.actionPerformed(null);
		}
		else {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	public Component getComponent() {
		return m_Panel;
	}

    /**
     * Indicate that some change has occurred to the diagram.  Simply put,
     * we set the dirty bit in the data source.
     */
    public void stateChanged(ChangeEvent e) {
        m_DataSource.setDirty(true);
    }

	protected void buildToolBar() {
		// An empty or missing SubGO text falls back to the localized default title for the tool
		// bar label.
		String title = m_SubGO.getText();
		if (StringUtil.isEmpty(title)) {
			title = I18N.ENSEMBLE.getString("SubCanvasPanel.DefaultTitle");
		}
		m_ToolBar.add(new JLabel(title));
		m_ToolBar.addSeparator();

		new ToolBarBuilder(m_ToolBar, m_Canvas);

		m_ToolBar.addSeparator();
		m_ToolBar.add( new JLabel(I18N.ENSEMBLE.getString("CanvasPanel.ZOOM")) );
		m_Zoom = new JComboBox<String>(ZOOM_LABELS);
		Dimension sz = m_Zoom.getPreferredSize();
		sz.width += 20;
		m_Zoom.setPreferredSize(sz);
		m_Zoom.setMaximumSize(sz);
		// Index 1 selects "100%", matching ZOOM_PERCENTS[1]. The listener is attached only
		// afterwards, so this initial selection does not call setZoomPercent.
		m_Zoom.setSelectedIndex(1);
		m_ToolBar.add(m_Zoom);
		m_Zoom.addItemListener(new ZoomListener());

		m_ToolBar.add(new CutAction());
		m_ToolBar.add(new CopyAction());
		m_ToolBar.add(new PasteAction());
		m_ToolBar.add(new CanvasPrintAction(this));

		m_ToolBar.addSeparator();
		m_ToolBar.add(new CloseAction());
	}

	protected void dropDataSource(FileObject fo, Point pt) {
		DataSourceGO go = new DataSourceGO();
		String name = fo.getName();
		// A ".ds" suffix is stripped for the label. For example, "orders.ds" becomes "orders",
		// while "orders.csv" is kept whole. The full repository path is still stored in the
		// "DataSource" user property.
		if (name.endsWith(".ds")) {
			name = name.substring(0, name.length() - 3);
		}
		go.setText(name);

		String path = fo.getPath();
		go.setUserProperty("DataSource", path);

		go.setPoint(pt);
		m_Diagram.connectTo(go, RelType.Owns);

		// The GO is already connected to the diagram. The creation command is then run through the
		// diagram's doCommand with no owner (null).
		CreationCmd cmd = new CreationCmd(m_Canvas, null, go);
		m_Diagram.doCommand(cmd);
	}

    private JScrollPane scroll(JComponent c) {
        JScrollPane pane = new JScrollPane(c);
        pane.setBorder(null);
        return pane;
    }

	/**
	 * Although declared here, this field initializer runs before the constructor body, so m_DTL is
	 * non-null when setupDropTarget uses it.
	 */
	private DTL m_DTL = new DTL();

	// internal classes

	private class ZoomListener implements ItemListener {

		public void itemStateChanged(ItemEvent e) {
			// ZOOM_PERCENTS is indexed in parallel with ZOOM_LABELS. Selecting "200%" (index 2)
			// sets a zoom of 200.
			int zoomPercent = ZOOM_PERCENTS[m_Zoom.getSelectedIndex()];
			m_Diagram.setZoomPercent(zoomPercent);
		}
	}

	private class DTL implements DropTargetListener {

		/**
		 * Drags are accepted only while the diagram is editable and the transfer carries the data
		 * source flavor. Every other drag is rejected here and again in dragOver.
		 */
		public void dragEnter(DropTargetDragEvent dtde) {
			if (m_Diagram.isEditable() &&
					dtde.isDataFlavorSupported(DataSourceFileType.DATASOURCE_FLAVOR))
				dtde.acceptDrag(dtde.getDropAction());
			else
				dtde.rejectDrag();
		}

		public void dragOver(DropTargetDragEvent dtde) {
			if (m_Diagram.isEditable() &&
					dtde.isDataFlavorSupported(DataSourceFileType.DATASOURCE_FLAVOR))
				dtde.acceptDrag(dtde.getDropAction());
			else
				dtde.rejectDrag();
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
		}

		public void drop(DropTargetDropEvent dtde) {
			Transferable t = dtde.getTransferable();
			if (m_Diagram.isEditable() &&
					t.isDataFlavorSupported(DataSourceFileType.DATASOURCE_FLAVOR))
			try {
				dtde.acceptDrop(dtde.getDropAction());
				String path = (String)t.getTransferData(DataSourceFileType.DATASOURCE_FLAVOR);
				Repository r = Elixir.get(Repository.class);
				FileObject fo = r.getFile(path);
				// The drop location is in zoomed pixels; the diagram works unzoomed.
				Point pt = dtde.getLocation();
				int zoom = m_Diagram.getZoomPercent();
				// For example, a drop at (300,100) while the zoom is 200 places the GO at
				// (150,50).
				dropDataSource(fo, new Point(pt.x * 100 / zoom, pt.y * 100 / zoom));
				dtde.dropComplete(true);
				// A successful drop returns here and skips the rejection. Any exception above
				// completes the drop as failed and is reported.
				return;
			} catch (Exception e) {
				dtde.dropComplete(false);
				m_Context.displayWarning(String.valueOf(e));
				return;
			}
			// Reached only when the diagram is read-only or the flavor is unsupported.
			dtde.rejectDrop();
			dtde.dropComplete(false);
		}

		public void dragExit(DropTargetEvent dte) {
		}
	}

	private class EnsembleContext implements ICanvasContext {

		public void diagramOpened() {
		}

		public void diagramChanged(int state) {
		}

		/**
		 * Drop and paste failures are routed to Elixir.warn.
		 */
		public void displayWarning(String s) {
			Elixir.warn(s);
		}

		public JFrame getFrame() {
			ElixirFrame f = Elixir.get(ElixirFrame.class);
			return f.getFrame();
		}
	}

	private class CutAction extends EnsembleAction {

		public CutAction() {
			super("CanvasPanel.Cut");

			// The enabled state is fixed at construction, so these actions reflect the diagram's
			// editability when the tool bar was built.
			setEnabled( m_Diagram.isEditable() );
		}

		public void actionPerformed(ActionEvent ev) {
			boolean allowDataStores = EnsembleOptions.allowDataStores();
			SelectionManager sm = m_Diagram.getSelectionManager();
			GO[] ds = sm.getSelections();
			List<GO> restricted = new ArrayList<GO>();
			for (int i = 0; i < ds.length; i++) {
				boolean allow = true;
				// InputGO and OutputGO are always held back. DataStoreGOs are held back only when
				// EnsembleOptions forbids data stores.
				if (ds[i] instanceof InputGO) {
					allow = false;
				}
				if (ds[i] instanceof OutputGO) {
					allow = false;
				}
				else {
					if (!allowDataStores) {
						if (ds[i] instanceof DataStoreGO)
							allow = false;
					}
				}
				if (!allow) {
					restricted.add(ds[i]);
					// Held-back GOs are deselected before the cut and reselected afterwards. As a
					// result they stay on the diagram and remain selected for the user.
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

		public CopyAction() {
			super("CanvasPanel.Copy");
		}

		public void actionPerformed(ActionEvent ev) {
			boolean allowDataStores = EnsembleOptions.allowDataStores();
			SelectionManager sm = m_Diagram.getSelectionManager();
			GO[] ds = sm.getSelections();
			List<GO> restricted = new ArrayList<GO> ();
			for (int i = 0; i < ds.length; i++) {
				boolean allow = true;
				if (ds[i] instanceof InputGO) {
					allow = false;
				}
				if (ds[i] instanceof OutputGO) {
					allow = false;
				}
				else {
					if (!allowDataStores) {
						if (ds[i] instanceof DataStoreGO)
							allow = false;
					}
				}
				if (!allow) {
					restricted.add(ds[i]);
					sm.removeSelection(ds[i]);
				}
			}
			// Copy uses the same exclusion rules as cut, so the clipboard never receives the fixed
			// Input or Output GOs.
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

			setEnabled( m_Diagram.isEditable() );
		}

		public void actionPerformed(ActionEvent ev) {
			try {
				// Any Throwable from parsing or inserting clipboard content is reported as a
				// warning with the localized prefix, instead of being propagated.
				XmlUtil.pasteFromClipboard(m_Diagram);
				m_Canvas.requestFocus();
			} catch (Throwable t) {
				m_Context.displayWarning( I18N.ENSEMBLE.getString("CanvasPanel.CANT_PASTE") +
						" " + t);
			}
		}
	}

	private class CloseAction extends EnsembleAction {

		public CloseAction() {
			super("SubCanvasPanel.Close");
		}

		@Override
		public void actionPerformed(ActionEvent ev) {
			IViewModel em = Elixir.get(IViewModel.class);
			// Assumes the current view is the DSPanel that pushed this canvas. popCanvas returns
			// that panel to its previous canvas.
			DSPanel panel = (DSPanel)em.getCurrentView();
			panel.popCanvas();
		}
	}

	EnsembleContext m_Context;
	JComboBox<String> m_Zoom;
	SubCompositeDiagram m_Diagram;
	DiagramCanvas m_Canvas;
	/**
	 * Labels and percents share indexes and must stay the same length and order.
	 */
	private final static String[] ZOOM_LABELS = { "50%", "100%", "200%", "400%" };
	final static int[] ZOOM_PERCENTS = { 50, 100, 200, 400 };
}
