/*
 * Represents a box that takes one "base" input and emits its columns, minus a discard set, plus
 * derived columns defined by owned DerivedNode children. Each derived column carries a name, type,
 * value and attributes. The values feed parameter extraction together with the upstream flow's
 * parameters. Editing goes through DerivativeWizard.
 */
package com.alvator.ensemble.canvas;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;
import com.alvator.canvas.graph.Relationship;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.SchemaItem;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.images.Icons;
import com.alvator.ensemble.wizard.derivative.DerivativeWizard;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.List;

import javax.swing.Icon;

public class DerivativeGO extends InOutGO {
	public DerivativeGO() {
		m_Ins.add(new In("base", 0.5)); //$NON-NLS-1$
		m_Outs.add(new Out("data", 0.5)); //$NON-NLS-1$
		m_Text = I18N.ENSEMBLE.getString("DerivativeGO.InitialText"); //$NON-NLS-1$
	}

	public void showProperties() {
		ElixirFrame f = Elixir.get(ElixirFrame.class);
		f.showWizard(new DerivativeWizard(this));
	}

	/**
	 * Returns the schema of the box feeding "base" only when exactly one flow is connected;
	 * otherwise null, which makes getSchema null as well.
	 */
	public DataSchema getBaseSchema() {
		In in = getIn("base");
		List<DataFlowGO> list = getFlowGOs(in);
		if (list.size() == 1) {
			DataFlowGO go = list.get(0);
			return ((InOutGO) go.getStartGO()).getSchema();
		}

		return null;
	}

	public void buildParameters(ArgumentMap map) {
		In in = getIn("base");
		List<DataFlowGO> list = getFlowGOs(in);
		if (list.size() == 1) {
			DataFlowGO go = list.get(0);
			go.buildParameters(map);
		}

		int count = getDerivativeCount();
		for (int i = 0; i < count; i++) {
			DerivedNode node = getDerivative(i);
			map.extractParameters(node.getValue());
		}
	}

	/**
	 * Derived columns are the node's outgoing Owns relationships, so this clears all of them.
	 */
	public void removeAllDerivatives() {
		removeOutRelationships(RelType.Owns);
	}

	public void addDerivative(String name, DataType type, String value, DataAttributes attrs) {
		DerivedNode node = new DerivedNode(name, type, value, attrs);
		connectTo(node, RelType.Owns);
	}

	public int getDerivativeCount() {
		RelCol derived = getOutRelCol(RelType.Owns);
		return derived.getCount();
	}

	public DerivedNode getDerivative(int idx) {
		RelCol derived = getOutRelCol(RelType.Owns);
		Relationship rel = derived.getItem(idx);
		return (DerivedNode) rel.getDestination();
	}

	/**
	 * Copies the base columns into a new builder with the same case sensitivity, removes the
	 * "Derivative_Discard" columns, then appends the derived columns. Because discarding happens
	 * before the derived columns are added, it only removes base columns. With base A, B, C,
	 * discard set {B} and one derivative D, the result is A, C, D.
	 */
	public DataSchema getSchema() {
		DataSchema base = getBaseSchema();
		if (base == null)
			return null;

		SchemaBuilder sb = new SchemaBuilder(base.isCaseSensitive());
		int baseCount = base.getColumnCount();
		for (int i = 0; i < baseCount; i++) {
			SchemaItem item = new SchemaItem(base.getColumnName(i), base.getColumnType(i), base.getAttributes(i));
			sb.add(item);
		}
		
		sb.discard(GOUtil.getDiscardSet(this, "Derivative_Discard"));

		RelCol derived = getOutRelCol(RelType.Owns);
		int derivedCount = derived.getCount();
		for (int i = 0; i < derivedCount; i++) {
			Relationship rel = derived.getItem(i);
			DerivedNode node = (DerivedNode) rel.getDestination();
			SchemaItem item = new SchemaItem(node.getName(), node.getType(), node.getAttributes());
			sb.add(item);
		}
		
		DataSchema ret = sb.getSchema();
		// The new schema is built from columns alone, so the base's date, time and timestamp
		// formats are copied onto it here.
		ret.setDateFormat(base.getDateFormat());
		ret.setTimeFormat(base.getTimeFormat());
		ret.setTimestampFormat(base.getTimestampFormat());
		return ret;
	}

	/**
	 * Draws a quadrilateral whose left edge is 10 units shorter at each end; for a rect from (0,0)
	 * to (100,40) the points are (0,10), (100,0), (100,40), (0,30).
	 */
	public Shape getShape() {
		GeneralPath path = new GeneralPath();
		path.moveTo(m_Rect.left, m_Rect.top + 10);
		path.lineTo(m_Rect.right, m_Rect.top);
		path.lineTo(m_Rect.right, m_Rect.bottom);
		path.lineTo(m_Rect.left, m_Rect.bottom - 10);
		path.closePath();
		return path;
	}

	public static Icon getIcon() {
		return Icons.DERIVATIVE;
	}
}
