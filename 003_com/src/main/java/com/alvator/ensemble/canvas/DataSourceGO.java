/*
 * Represents a data source box on the canvas with a single "data" output. The box is bound to a
 * named data source through its "DataSource" user property. That name is resolved through
 * DataSourceManager to get the source and its schema, and columns in the node's discard set are
 * removed before later boxes see them. Parameters are stored as owned ParameterNode children, and
 * their values feed an ArgumentMap. The popup menu adds an item that opens the named repository
 * file in the view model.
 */
package com.alvator.ensemble.canvas;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IViewModel;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;
import com.alvator.canvas.graph.Relationship;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.SchemaBuilder;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.images.Icons;
import com.alvator.ensemble.wizard.datasource.DataSourceGOWizard;
import com.alvator.i18n.I18NBypass;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class DataSourceGO extends InOutGO {
	public DataSourceGO() {
		m_Outs.add(new Out("data", 0.5));
		m_Text = I18N.ENSEMBLE.getString("DataSourceGO.InitialText"); //$NON-NLS-1$
	}

	/**
	 * Starts from the data source's own schema and drops the columns GOUtil returns for the
	 * "DataSource_Discard" property; returns null when no data source resolves.
	 */
	public DataSchema getSchema() {
		DataSchema schema = getOriginalSchema();
		if (schema == null)
			return null;

		SchemaBuilder sb = new SchemaBuilder(schema);
		Set<String> discardSet = GOUtil.getDiscardSet(this, "DataSource_Discard");
		sb.discard(discardSet);

		return sb.getSchema();
	}

	public JPopupMenu getPopupMenu(Point pt) {
		JPopupMenu pm = super.getPopupMenu(pt);

		pm.addSeparator();

		JMenuItem mi = I18NBypass.newMenuItem(I18N.ENSEMBLE.getString("DataSourceGO.OpenDS")); //$NON-NLS-1$
		mi.addActionListener(new OpenDataSourceListener());
		// Enabled only when the name resolves to a data source, so the item is disabled for an
		// unset or unknown name.
		mi.setEnabled(getDataSource() != null);
		pm.add(mi);

		return pm;
	}

	private class OpenDataSourceListener implements ActionListener {
		/**
		 * Looks the name up as a repository file rather than through DataSourceManager; when no
		 * file matches, the click does nothing.
		 */
		public void actionPerformed(ActionEvent e) {
			String dsName = getDSName();
			if (dsName != null) {
				Repository r = Elixir.get(Repository.class);
				FileObject fo = r.getFile(dsName);
				if (fo != null) {
					IViewModel vm = Elixir.get(IViewModel.class);
					vm.openFile(fo);
				}
			}
		}
	}

	public String getDSName() {
		return getUserProperty("DataSource");
	}

	public DataSchema getOriginalSchema() {
		IDataSource ds = getDataSource();
		if (ds != null)
			return ds.getSchema();
		return null;
	}

	public IDataSource getDataSource() {
		String dsName = getDSName();
		if (dsName != null) {
			DataSourceManager dsm = Elixir.get(DataSourceManager.class);

			// A DataException from the lookup leads to the same null result as an unset name.
			try {
				return dsm.getDataSource(dsm, dsName);
			} catch (DataException e) {
			}
		}

		return null;
	}

	/**
	 * Passes each owned parameter's value to the map in index order, so the map collects the
	 * parameters used by every value.
	 */
	public void buildParameters(ArgumentMap map) {
		int count = getParameterCount();
		for (int i = 0; i < count; i++) {
			ParameterNode node = getParameter(i);
			map.extractParameters(node.getValue());
		}
	}

	/**
	 * Parameters are the node's outgoing Owns relationships, so this removes all of them before
	 * addParameter is called again for each entry.
	 */
	public void removeAllParameters() {
		removeOutRelationships(RelType.Owns);
	}

	public void addParameter(String name, String value) {
		ParameterNode node = new ParameterNode(name, value);
		connectTo(node, RelType.Owns);
	}

	public int getParameterCount() {
		RelCol params = getOutRelCol(RelType.Owns);
		return params.getCount();
	}

	/**
	 * Assumes each Owns relationship leads to a ParameterNode, as addParameter creates; idx runs
	 * from 0 to getParameterCount() - 1.
	 */
	public ParameterNode getParameter(int idx) {
		RelCol params = getOutRelCol(RelType.Owns);
		Relationship rel = params.getItem(idx);
		return (ParameterNode) rel.getDestination();
	}

	public void showProperties() {
		ElixirFrame f = Elixir.get(ElixirFrame.class);
		f.showWizard(new DataSourceGOWizard(this));
	}

	/**
	 * Draws a box whose right side ends in a point 10 units deep; for a rect from (0,0) to
	 * (100,40) the path runs (0,0), (90,0), (100,20), (90,40), (0,40).
	 */
	public Shape getShape() {
		GeneralPath path = new GeneralPath();
		path.moveTo(m_Rect.left, m_Rect.top);
		path.lineTo(m_Rect.right - 10, m_Rect.top);
		path.lineTo(m_Rect.right, m_Rect.verticalCenter());
		path.lineTo(m_Rect.right - 10, m_Rect.bottom);
		path.lineTo(m_Rect.left, m_Rect.bottom);
		path.closePath();
		return path;
	}

	@Override
	protected Point namePoint() {
		// Moves the label 5 units left; if the base point is the horizontal center, it then sits
		// mid-way across the body left of the 10-unit point.
		Point center = super.namePoint();
		center.x -= 5;
		return center;
	}

	public static Icon getIcon() {
		return Icons.DATASOURCE;
	}
}
