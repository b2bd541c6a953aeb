/*
 * Represents a data store box that writes the data arriving on its single "save" input, configured
 * by type-specific user properties. Schema and parameters come from the one upstream flow, when
 * exactly one is connected. The store's own properties are added to the parameters by a prefix
 * taken from DataStoreRegistry. Its popup menu holds generate, view, properties and delete items;
 * generate and view pass this node and the current DSPanel to the registered IDataAccess.
 */
package com.alvator.ensemble.canvas;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IViewModel;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.graph.Node;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.datasource.composite.DataStoreRegistry;
import com.alvator.ensemble.EnsembleAction;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.images.Icons;
import com.alvator.ensemble.ds.DSPanel;
import com.alvator.ensemble.ds.IDataAccess;
import com.alvator.ensemble.wizard.datastore.DataStoreWizard;
import com.alvator.i18n.I18NBypass;

import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.GeneralPath;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class DataStoreGO extends InOutGO {
	public DataStoreGO() {
		m_Ins.add(new In("save", 0.5));
		m_Text = I18N.ENSEMBLE.getString("DataStoreGO.InitialText"); //$NON-NLS-1$
		// Fills in default properties so each new store starts with type "None" and a value for
		// every setting key.
		initNode(this);
	}

	/**
	 * Static so that any Node, not only this class, can be given the same default store settings.
	 */
	public static void initNode(Node node) {
		node.setUserProperty("DataStore_Type", "None");
		node.setUserProperty("CSV_URL", ""); //$NON-NLS-1$
		node.setUserProperty("Excel_URL", ""); //$NON-NLS-1$
		node.setUserProperty("Excel_SheetName", ""); //$NON-NLS-1$
		node.setUserProperty("XML_URL", ""); //$NON-NLS-1$
		node.setUserProperty("CSV_Separator", "Comma");
		node.setUserProperty("CSV_Qualifier", "None");
		node.setUserProperty("CSV_Append", "No");
		node.setUserProperty("Excel_FirstRowHeader", "Yes");
		node.setUserProperty("Excel_SheetGroupLevel", "0");
		node.setUserProperty("JDBC_Password", ""); //$NON-NLS-1$
		node.setUserProperty("JDBC_TableName", ""); //$NON-NLS-1$
		node.setUserProperty("JDBC_URL", ""); //$NON-NLS-1$
		node.setUserProperty("JDBC_User", ""); //$NON-NLS-1$
		node.setUserProperty("JDBC_AutoCommit", "No");
		node.setUserProperty("XML_XSLT", ""); //$NON-NLS-1$
	}

	public String getTagName() {
		return "datastore"; //$NON-NLS-1$
	}

	public void buildParameters(ArgumentMap map) {
		In in = getIn("save");
		List<DataFlowGO> list = getFlowGOs(in);
		// Upstream parameters count only when exactly one flow feeds "save"; with none or several,
		// only this node's properties are scanned.
		if (list.size() == 1) {
			DataFlowGO go = list.get(0);
			go.buildParameters(map);
		}

		String type = getType();
		// Custom Java stores take their prefix from the "Java_ClassName" property instead of the
		// type label.
		if ("Custom Java DataStore".equals(type))
			type = getUserProperty("Java_ClassName");
		String prefix = DataStoreRegistry.getPrefix(type);
		Map<String, String> props = getUserProperties();
		for (Iterator<String> it = props.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			// For instance, a prefix of "Excel_" would scan Excel_URL and Excel_FirstRowHeader,
			// while excludeKey skips Excel_SheetName.
			if (key.startsWith(prefix) && !excludeKey(key)) {
				String value = props.get(key);
				map.extractParameters(value);
			}
		}
	}

	/**
	 * Keys that return true here are never scanned for parameters even when they carry the store's
	 * prefix; only "Excel_SheetName" is excluded.
	 */
	protected boolean excludeKey(String s) {
		if ("Excel_SheetName".equals(s))
			return true;
		return false;
	}

	/**
	 * Uses the incoming schema with the columns of the "DataStore_Discard" set removed; returns
	 * null while the save input lacks exactly one flow.
	 */
	public DataSchema getSchema() {
		DataSchema schema = getSaveSchema();
		if (schema == null)
			return null;

		SchemaBuilder sb = new SchemaBuilder(schema);
		sb.discard(GOUtil.getDiscardSet(this, "DataStore_Discard"));

		return sb.getSchema();
	}

	public DataSchema getSaveSchema() {
		In in = getIn("save");
		List<DataFlowGO> list = getFlowGOs(in);
		if (list.size() == 1) {
			DataFlowGO go = list.get(0);
			// Takes the schema of the box where the single flow starts, which must be an InOutGO
			// for the cast to succeed.
			return ((InOutGO) go.getStartGO()).getSchema();
		}

		return null;
	}

	public void showProperties() {
		ElixirFrame f = Elixir.get(ElixirFrame.class);
		f.showWizard(new DataStoreWizard(this));
	}

	public JPopupMenu getPopupMenu(Point pt) {
		super.getPopupMenu(pt);
		
		// A new menu is built here, so only the four items added below appear.
		JPopupMenu pm = new JPopupMenu();
				
		pm.add(new JMenuItem(new GenerateAction()));
		pm.add(new JMenuItem(new ViewAction()));
		
		JMenuItem mi = I18NBypass.newMenuItem(I18N.ENSEMBLE.getString("GO.PROPERTIES")); //$NON-NLS-1$
		mi.addActionListener(new GO.ShowGOPropertiesListener());
		// Properties and delete follow isEditable(), while generate and view depend on whether a
		// schema is available.
		mi.setEnabled(isEditable());
		pm.add(mi);

		mi = I18NBypass.newMenuItem(I18N.ENSEMBLE.getString("GO.DELETE_GRAPHIC")); //$NON-NLS-1$
		mi.addActionListener(new GO.DeleteGOListener());
		mi.setEnabled(isEditable());
		pm.add(mi);

		return pm;
	}
	
	protected class GenerateAction extends EnsembleAction {
		public GenerateAction() {
			super("DataStoreGO.GENERATE"); //$NON-NLS-1$
			// Enablement is computed once, when the action is created, which happens each time the
			// popup menu is built.
			setEnabled(getSchema() != null);
		}

		public void actionPerformed(ActionEvent e) {
			ElixirFrame f = Elixir.get(ElixirFrame.class);

			try {
				// Runs on the calling event thread; the finally block restores the arrow cursor
				// whether generation succeeds or throws.
				f.setWaitCursor();

				IViewModel em = Elixir.get(IViewModel.class);
				// Assumes the current view is a DSPanel; any other view makes this cast throw
				// ClassCastException, which is not caught here.
				DSPanel ds = (DSPanel) em.getCurrentView();
				IDataAccess access = Elixir.get(IDataAccess.class);

				access.generateData(ds, DataStoreGO.this);
			} catch (DataException ex) {
				Elixir.error(I18N.ENSEMBLE.getString("Error.Reading.Data"), ex); //$NON-NLS-1$
			} finally {
				f.setArrowCursor();
			}
		}
	}

	protected class ViewAction extends EnsembleAction implements Runnable {
		public ViewAction() {
			super("GO.VIEW"); //$NON-NLS-1$
			setEnabled(getSchema() != null);
		}

		public void actionPerformed(ActionEvent e) {
			// Deferring to a later event lets the current action event finish before the wait
			// cursor is set and the data is read.
			SwingUtilities.invokeLater(this);
		}
		
		public void run() {
			ElixirFrame f = Elixir.get(ElixirFrame.class);

			try {
				f.setWaitCursor();
				
				IViewModel em = Elixir.get(IViewModel.class);
				DSPanel ds = (DSPanel) em.getCurrentView();
				IDataAccess access = Elixir.get(IDataAccess.class);

				// Data errors are reported through Elixir.error inside the outer try, so the
				// cursor is reset in every case.
				try {
					access.viewData(ds, DataStoreGO.this);
				} catch (DataException ex) {
					Elixir.error(I18N.ENSEMBLE.getString("Error.Reading.Data"), ex); //$NON-NLS-1$
				}
			} finally {
				f.setArrowCursor();
			}
		}
	}

	/**
	 * Holds the store type label, which is "None" after initNode until setType changes it.
	 */
	public String getType() {
		return getUserProperty("DataStore_Type");
	}

	public void setType(String type) {
		setUserProperty("DataStore_Type", type);
	}

	/**
	 * Draws a rectangle whose left side is notched 10 units inward at mid-height; for a rect from
	 * (0,0) to (100,40) the path runs (0,0), (100,0), (100,40), (0,40), (10,20).
	 */
	public Shape getShape() {
		GeneralPath path = new GeneralPath();
		path.moveTo(m_Rect.left, m_Rect.top);
		path.lineTo(m_Rect.right, m_Rect.top);
		path.lineTo(m_Rect.right, m_Rect.bottom);
		path.lineTo(m_Rect.left, m_Rect.bottom);
		path.lineTo(m_Rect.left + 10, m_Rect.verticalCenter());
		path.closePath();
		return path;
	}

	public static Icon getIcon() {
		return Icons.DATASTORE;
	}
}
