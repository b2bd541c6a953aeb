package com.alvator.ensemble.canvas.sub;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.graph.Node;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataSchema;
import com.alvator.data2.SchemaBuilder;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.DataFlowGO;
import com.alvator.ensemble.canvas.GOUtil;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.canvas.action.ViewListener;
import com.alvator.ensemble.wizard.subflow.OutputWizard;
import com.alvator.i18n.I18NBypass;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The "Output" GO.  It represents the output of a sub-ensemble and has
 * a single "out" connection point.
 * <p>
 * The diagram for which it is a member must be a
 * <code>SubCompositeDiagram</code>.
 */
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class OutputGO extends InOutGO {

	/**
	 * The constructor adds the single "out" connection point and
	 * sets the initial text.
	 */
	public OutputGO() {
		super();

		// The one connection point is an In named "out". getOutputSchema and buildParameters look
		// it up by this name.
		In in = new In("out", 0.5);
		m_Ins.add(in);

		m_Text = I18N.ENSEMBLE.getString("OutputGO.InitialText");
	}

	/**
	 * OutputGO's cannot be deleted.
	 *
	 * @param set the result set to add to.
	 */
	public void buildDeleteSet(Set<Node> set) {
		// Nothing is added, so this GO never ends up in a delete set and a delete never removes
		// it.
		return;
	}

	/**
	 * Draws the side bars and the arrow point on the left.
	 *
	 * @param g the graphics
	 */
	public void drawBox(Graphics2D g) {
		super.drawBox(g);

		g.setColor(Color.black);
		g.drawLine(m_Rect.left + 6, m_Rect.top, m_Rect.left + 6, m_Rect.bottom);
		g.drawLine(m_Rect.right - 6, m_Rect.top, m_Rect.right - 6, m_Rect.bottom);
		int vc = m_Rect.verticalCenter();
		// The two lines run from the left edge's corners to the left bar's vertical centre,
		// forming the arrow point.
		g.drawLine(m_Rect.left, m_Rect.top, m_Rect.left + 6, vc);
		g.drawLine(m_Rect.left + 6, vc, m_Rect.left, m_Rect.bottom);
	}

	/**
	 * Returns the union of the incoming schemas without the discarded
	 * columns.  If there are no incoming columns, then <code>null</code>
	 * is returned.
	 */
	public DataSchema getSchema() {
		DataSchema schema = getOutputSchema();
		// Null is passed on unchanged, which disables the view item in getPopupMenu.
		if (schema == null) {
			return null;
		} else {
			SchemaBuilder sb = new SchemaBuilder(schema);
			// Columns in the discard set stored under "Output_Discard" are removed from the
			// combined schema.
			sb.discard(GOUtil.getDiscardSet(this, "Output_Discard"));
			return sb.getSchema();
		}
	}

	private DataSchema getOutputSchema() {
		SchemaBuilder sb = new SchemaBuilder(true);
		In in = getIn("out");
		List<DataFlowGO> list = getFlowGOs(in);
		Iterator<DataFlowGO> it = list.iterator();
		while (it.hasNext()) {
			DataFlowGO go = it.next();
			// Every incoming flow's start GO must be an InOutGO, or the cast throws.
			DataSchema schema = ((InOutGO)go.getStartGO()).getSchema();
			// A source with no schema contributes nothing. No flows at all leaves the builder with
			// no columns.
			if (schema != null)
				sb.union(schema);
		}
		DataSchema ret = sb.getSchema();
		// An empty result becomes null, so callers test for null rather than for zero columns.
		if (ret.getColumnCount() == 0) {
			ret = null;
		}
		return ret;
	}

	/**
	 * Adds the parameters of every incoming flow to the argument map.
	 */
	public void buildParameters(ArgumentMap map) {
		In in = getIn("out");
		List<DataFlowGO> list = getFlowGOs(in);
		for (DataFlowGO go : list) {
			go.buildParameters(map);
		}
	}

	/**
	 * Shows the output wizard for this GO.
	 */
	public void showProperties() {
		ElixirFrame f = Elixir.get(ElixirFrame.class);
		f.showWizard(new OutputWizard(this));
	}

	/**
	 * Returns a <code>JPopupMenu</code> containing functionality
	 * for this GO.
	 * <p>
	 * The user will be able to view output data.
	 *
	 * @return a <code>JPopupMenu</code>
	 */
	public JPopupMenu getPopupMenu(Point pt) {
		JPopupMenu pm = new JPopupMenu();
		JMenuItem mi;

		mi = I18NBypass.newMenuItem(I18N.ENSEMBLE.getString("GO.PROPERTIES"));
		mi.addActionListener(new GO.ShowGOPropertiesListener());
		mi.setEnabled(isEditable());
		pm.add(mi);
		mi = I18NBypass.newMenuItem(I18N.ENSEMBLE.getString("GO.VIEW_OUTPUT"));
		mi.addActionListener(new ViewListener(this));
		mi.setEnabled(getSchema() != null);
		pm.add(mi);
		return pm;
	}
}
