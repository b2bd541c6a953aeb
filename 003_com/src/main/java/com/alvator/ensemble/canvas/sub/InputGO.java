package com.alvator.ensemble.canvas.sub;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IViewModel;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.Relationship;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.DataFlowGO;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.ds.DSPanel;
import com.alvator.ensemble.ds.IDataAccess;
import com.alvator.ensemble.wizard.subflow.InputWizard;
import com.alvator.i18n.I18NBypass;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The "Input" GO.  It represents the input of a sub-ensemble and has
 * a single "input" connection point.
 * <p>
 * The diagram for which it is a member must be a
 * <code>SubCompositeDiagram</code>.
 */
public class InputGO extends InOutGO {
	/**
	 * The constructor does not take a <code>DataSchema</code>.
	 * Instead, the schema is taken from the owning
	 * <code>SubCompositeDiagram</code> when it is requested.
	 */
	public InputGO() {
		super();

		// The one connection point is an Out named "input". Data enters the sub-ensemble here and
		// flows out into the sub-diagram. getOutFlows and setOutFlows look the point up by this
		// name.
		Out out = new Out("input", 0.5);
		out.setWidthToMatchLabel("secondary");
		m_Outs.add(out);

		m_Text = I18N.ENSEMBLE.getString("InputGO.InitialText");
	}

	/**
	 * InputGO's cannot be deleted.
	 *
	 * @param set the result set to add to.
	 */
	public void buildDeleteSet(Set<Node> set) {
		// Nothing is added, so this GO never ends up in a delete set and a delete never removes
		// it.
		return;
	}

	/**
	 * Draws the side bars and the arrow point on the right.
	 *
	 * @param g the graphics
	 */
	public void drawBox(Graphics2D g) {
		super.drawBox(g);

		g.setColor(Color.black);
		// Vertical bars sit 6 pixels inside the left and right edges.
		g.drawLine(m_Rect.left + 6, m_Rect.top, m_Rect.left + 6, m_Rect.bottom);
		g.drawLine(m_Rect.right - 6, m_Rect.top, m_Rect.right - 6, m_Rect.bottom);
		int vc = m_Rect.verticalCenter();
		// The two lines run from the right bar's ends to the right edge's vertical centre, forming
		// the arrow point.
		g.drawLine(m_Rect.right - 6, m_Rect.top, m_Rect.right, vc);
		g.drawLine(m_Rect.right, vc, m_Rect.right - 6, m_Rect.bottom);
	}

	/**
	 * Returns the input schema of the owning sub diagram.
	 */
	public DataSchema getSchema() {
		// The cast throws ClassCastException if this GO sits in any other kind of diagram. A null
		// schema here disables the view item in getPopupMenu.
		return ((SubCompositeDiagram)getDiagram()).getInputSchema();
	}

	/**
	 * Adds the input parameters of the owning <code>SubGO</code> to the
	 * argument map.
	 */
	public void buildParameters(ArgumentMap map) {
		((SubCompositeDiagram)getDiagram()).getSubGO().buildInputParameters(map);
	}

	/**
	 * Shows the input wizard for this GO.
	 */
	public void showProperties() {
		ElixirFrame f = Elixir.get(ElixirFrame.class);
		f.showWizard(new InputWizard(this));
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
		mi.addActionListener(new ViewAction());
		// Viewing needs a schema, so the item stays disabled while there is none.
		mi.setEnabled(getSchema() != null);
		pm.add(mi);
		return pm;
	}

	/**
	 * Returns all of the out <code>DataFlowGO</code>s.
	 *
	 * @return an array of <code>DataFlowGO</code>.
	 */
	public DataFlowGO[] getOutFlows() {
		InOutGO.Out out = getOut("input");
		List<DataFlowGO> flows = getFlowGOs(out);
		// The array is sized exactly, so toArray fills it in place. No flows gives an empty array,
		// not null.
		DataFlowGO[] ret = new DataFlowGO[flows.size()];
		flows.toArray(ret);
		return ret;
	}

	/**
	 * Reorders the flows.  Note that the list passed in must have
	 * the same elements as the flows -- use with caution.
	 *
	 * @param flows the reordered array.
	 */
	public void setOutFlows(DataFlowGO[] flows) {
		// Only relationships to flows starting at the "input" point are collected. Flows from
		// other points are ignored.
		Map<DataFlowGO,Relationship> map = new HashMap<DataFlowGO,Relationship>();
		InOutGO.Out out = getOut("input");
		for (Relationship r : getOutRelationships()) {
			Node n = r.getDestination();
			if (n instanceof DataFlowGO) {
				DataFlowGO go = (DataFlowGO)n;
				if (go.getStartIO() == out) {
					map.put(go, r);
				}
			}
		}

		// Each relationship is disconnected and reconnected in the order of the given array, so
		// the resulting flow order follows that array.
		for (int i = 0; i < flows.length; i++) {
			Relationship r = map.get(flows[i]);
			r.disconnect();
			try {
				r.reconnect();
			} catch (Exception e) {}
		}
	}

	/**
	 * Action which can be invoked from the popup menu to view the
	 * data of the owning <code>SubGO</code>'s input.
	 */
	protected class ViewAction implements ActionListener {

		public void actionPerformed(ActionEvent ev) {
			ElixirFrame f = Elixir.get(ElixirFrame.class);
			try {
				// The finally block restores the arrow cursor even when reading the data fails.
				f.setWaitCursor();
				IViewModel em = Elixir.get(IViewModel.class);
				DSPanel panel = (DSPanel)em.getCurrentView();

				SubCompositeDiagram diagram = (SubCompositeDiagram)getDiagram();
				SubGO go = diagram.getSubGO();
				// The data shown is the owning SubGO's incoming data. If that GO has no In,
				// nothing is shown.
				InOutGO in = go.getIn();
				if (in != null) {
					IDataAccess access = Elixir.get(IDataAccess.class);
					access.viewData(panel, in);
				}
			} catch (DataException ex) {
				Elixir.error(I18N.ENSEMBLE.getString("Error.Reading.Data"));

			} finally {
				f.setArrowCursor();
			}
		}
	}
}
