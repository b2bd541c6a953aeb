/*
 * A canvas node that stands for a nested sub-flow, with one input port "in", one output port
 * "out", and a SubCompositeDiagram it owns through an Owns relationship. Its schema is the output
 * schema of that nested diagram. Its input schema and upstream node come from the single flow into
 * "in". Double-clicking it or choosing View Diagram pushes a SubCanvasPanel for the nested diagram
 * onto the current DSPanel. Parameter building is delegated to the nested diagram's output node
 * and to the incoming flows.
 */
package com.alvator.ensemble.canvas.sub;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IViewModel;
import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.corego.INestedDiagramHolder;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;
import com.alvator.canvas.graph.Relationship;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.DataFlowGO;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.canvas.images.Icons;
import com.alvator.ensemble.ds.DSPanel;
import com.alvator.ensemble.ds.IDataAccess;
import com.alvator.ensemble.wizard.subflow.SubFlowWizard;
import com.alvator.i18n.I18NBypass;

import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class SubGO extends InOutGO implements INestedDiagramHolder {

public SubGO() {
	super();
	// Both ports are created with 0.5 as their placement value, and the in port is widened to fit
	// the label "data".
	In in = new In("in", 0.5);
	in.setWidthToMatchLabel("data");
	m_Ins.add(in);
	m_Outs.add(new Out("out", 0.5));
	m_Text = I18N.ENSEMBLE.getString("SubFlowGO.InitialText");
}

@Override
public void doDoubleClick(Point pt) {
	openDiagram();
}

@Override
public void showProperties() {
	ElixirFrame f = Elixir.get(ElixirFrame.class);
	f.showWizard(new SubFlowWizard(this));
}

@Override
public JPopupMenu getPopupMenu(Point pt) {
	// Properties and Delete are enabled only while the node is editable, View Output only when
	// getSchema finds a schema, and View Diagram is always enabled.
	JPopupMenu pm = new JPopupMenu();

	JMenuItem mi = I18NBypass.newMenuItem(
		I18N.ENSEMBLE.getString("GO.PROPERTIES"));
	mi.addActionListener(new GO.ShowGOPropertiesListener());
	mi.setEnabled(isEditable());
	pm.add(mi);

	mi = I18NBypass.newMenuItem(
		I18N.ENSEMBLE.getString("SubGO.VIEW_DIAGRAM"));
	mi.addActionListener(new ViewDiagramListener());
	pm.add(mi);

	mi = I18NBypass.newMenuItem(
		I18N.ENSEMBLE.getString("GO.VIEW_OUTPUT"));
	mi.addActionListener(new ViewListener());
	mi.setEnabled(getSchema() != null);
	pm.add(mi);

	mi = I18NBypass.newMenuItem(
		I18N.ENSEMBLE.getString("GO.DELETE_GRAPHIC"));
	mi.addActionListener(new GO.DeleteGOListener());
	mi.setEnabled(isEditable());
	pm.add(mi);
	return pm;
}

@Override
public Diagram getNestedDiagram() {
	return getSubDiagram();
}

public SubCompositeDiagram getSubDiagram() {
	// The diagram is found lazily by scanning outgoing Owns relationships for the first
	// SubCompositeDiagram and is then cached. When none is found, the field stays null and the
	// scan repeats on the next call.
	if (m_Diagram == null) {
		RelCol rc = getOutRelCol(RelType.Owns);
		for (Node n : rc.getTargetElements()) {
			if (n instanceof SubCompositeDiagram) {
				m_Diagram = (SubCompositeDiagram)n;
				return m_Diagram;
			}
		}
	}
	return m_Diagram;
}

public void setSubDiagram(SubCompositeDiagram d) {
	m_Diagram = d;
	// The Owns link lets getSubDiagram find the diagram again and lets the diagram find this node
	// through its incoming Owns relationships.
	connectTo(m_Diagram, RelType.Owns);
}

/**
 * Returns the flows ending at the "in" port as a plain array, the same form that setInFlows takes
 * back.
 */
public Object[] getInFlows() {
	In in = getIn("in");
	List<DataFlowGO> flows = getFlowGOs(in);
	Object[] ret = new Object[flows.size()];
	flows.toArray(ret);
	return ret;
}

public InOutGO getIn() {
	In in = getIn("in");
	List<DataFlowGO> gos = getFlowGOs(in);
	// The upstream node is returned only when exactly one flow enters "in"; with no flow or
	// several flows the result is null.
	if (gos.size() == 1) {
		DataFlowGO in2 = gos.get(0);
		return (InOutGO)in2.getStartGO();
	}
	return null;
}

public void setInFlows(Object[] flows) {
	// Maps each flow attached to the "in" port to the relationship from this node to it, so the
	// flows passed in can be matched to their relationships.
	Map<DataFlowGO, Relationship> map = 
		new HashMap<DataFlowGO, Relationship>();
	In in = getIn("in");
	for (Relationship r : getOutRelationships()) {
		Node n = r.getDestination();
		if (n instanceof DataFlowGO) {
			DataFlowGO go = (DataFlowGO)n;
			if (go.getStopIO() == in) {
				map.put(go, r);
			}
		}
	}
	// reconnect in the given order
	for (int i = 0; i < flows.length; i++) {
		DataFlowGO flow = (DataFlowGO)flows[i];
		Relationship r = map.get(flow);
		// Relationships are disconnected and reconnected one at a time in array order, so the last
		// flow in the array is the last one reconnected.
		r.disconnect();
		try {
			r.reconnect();
		}
		catch (Exception e) {
		}
	}
}

@Override
public void buildParameters(ArgumentMap map) {
	// The parameters of this node are those of the OutputGO in the nested diagram.
	getSubDiagram().getOutput().buildParameters(map);
}

public void buildInputParameters(ArgumentMap map) {
	In in = getIn("in");
	// Each incoming flow adds its own parameters to the same map, in the order that getFlowGOs
	// returns them.
	Iterator<DataFlowGO> it = getFlowGOs(in).iterator();
	while (it.hasNext()) {
		DataFlowGO go = it.next();
		go.buildParameters(map);
	}
}

public DataSchema getInputSchema() {
	In in = getIn("in");
	List<DataFlowGO> list = getFlowGOs(in);
	// Follows the same single-flow rule as getIn: the result is the schema of the start node of
	// the only flow into "in", and null otherwise.
	if (list.size() == 1) {
		DataFlowGO go = list.get(0);
		return ((InOutGO)go.getStartGO()).getSchema();
	}
	return null;
}

@Override
public DataSchema getSchema() {
	SubCompositeDiagram diagram = getSubDiagram();
	if (diagram != null) {
		return diagram.getOutputSchema();
	}
	return null;
}

protected void openDiagram() {
	IViewModel em = Elixir.get(IViewModel.class);
	// Casts the current view to DSPanel and its data source to CompositeDataSource, then pushes
	// the new canvas on top of that panel.
	DSPanel ds = (DSPanel)em.getCurrentView();
	SubCanvasPanel cp = new SubCanvasPanel(
		(CompositeDataSource)ds.getDataSource(), this);
	ds.pushCanvas(cp);
}

@Override
protected Shape getShape() {
	// Draws two mirrored bracket shapes. For a rect 90 pixels high, h is 30. The left shape is a
	// 10-pixel bar from left+10 to left+20 over the full height, joined to a tab from left to
	// left+10 between top+30 and bottom-30. The right shape mirrors this from the right edge.
	int h = m_Rect.height() / 3;
	GeneralPath path = new GeneralPath();
	path.moveTo(m_Rect.left + 10, m_Rect.top);
	path.lineTo(m_Rect.left + 20, m_Rect.top);
	path.lineTo(m_Rect.left + 20, m_Rect.bottom);
	path.lineTo(m_Rect.left + 10, m_Rect.bottom);
	path.lineTo(m_Rect.left + 10, m_Rect.bottom - h);
	path.lineTo(m_Rect.left, m_Rect.bottom - h);
	path.lineTo(m_Rect.left, m_Rect.top + h);
	path.lineTo(m_Rect.left + 10, m_Rect.top + h);
	path.closePath();

	path.moveTo(m_Rect.right - 10, m_Rect.top);
	path.lineTo(m_Rect.right - 20, m_Rect.top);
	path.lineTo(m_Rect.right - 20, m_Rect.bottom);
	path.lineTo(m_Rect.right - 10, m_Rect.bottom);
	path.lineTo(m_Rect.right - 10, m_Rect.bottom - h);
	path.lineTo(m_Rect.right, m_Rect.bottom - h);
	path.lineTo(m_Rect.right, m_Rect.top + h);
	path.lineTo(m_Rect.right - 10, m_Rect.top + h);
	path.closePath();

	return path;
}

public static Icon getIcon() {
	return Icons.SUB;
}

private class ViewDiagramListener implements ActionListener {

@Override
public void actionPerformed(ActionEvent ev) {
	openDiagram();
}

}

private class ViewListener implements ActionListener {

@Override
public void actionPerformed(ActionEvent ev) {
	ElixirFrame f = Elixir.get(ElixirFrame.class);
	try {
		// The cursor is reset in finally, so it returns to an arrow even when reading the data
		// throws.
		f.setWaitCursor();
		IViewModel em = Elixir.get(IViewModel.class);
		DSPanel ds = (DSPanel)em.getCurrentView();
		IDataAccess access = Elixir.get(IDataAccess.class);
		access.viewData(ds, SubGO.this);
	}
	catch (DataException ex) {
		// A DataException is shown as a localized error message and is not passed on.
		Elixir.error(I18N.ENSEMBLE.getString("Error.Reading.Data"));
	}
	finally {
		f.setArrowCursor();
	}
}

}

/**
 * Holds the cached nested diagram, set by setSubDiagram or by the first successful lookup in
 * getSubDiagram.
 */
private SubCompositeDiagram m_Diagram;

}
