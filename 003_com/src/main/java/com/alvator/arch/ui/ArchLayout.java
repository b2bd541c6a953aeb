package com.alvator.arch.ui;

import com.alvator.ui.SwingFactory;
import com.alvator.v2.swing.relativelayout.Attribute;
import com.alvator.v2.swing.relativelayout.AttributeAxis;
import com.alvator.v2.swing.relativelayout.AttributeConstraint;
import com.alvator.v2.swing.relativelayout.AttributeType;
import com.alvator.v2.swing.relativelayout.Constraint;
import com.alvator.v2.swing.relativelayout.RelativeLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A relative layout: each component (known by the name it was added under, else its own name) is
 * placed by rules that tie its edges, centre or size to the container's edges or to other
 * components ("a" right of "b" plus 10). The rules are constraints of the v2 RelativeLayout, which
 * does the solving. An attribute without a rule is worked out from the other rules of its axis and
 * the component's preferred size; a component with no rule on an axis sits at the container's
 * top-left edge. An anchor may be a comma-separated list of names: the rule then takes the
 * outermost edge (the smallest left or top, the largest right, bottom, width or height) or the
 * average centre. A later rule on the same attribute replaces the earlier one.
 */
public class ArchLayout extends RelativeLayout {
	static final AttributeType LEFT = AttributeType.Left(), RIGHT = AttributeType.Right(), HCENTER = AttributeType.HorizontalCenter(),
			WIDTH = AttributeType.Width(), TOP = AttributeType.Top(), BOTTOM = AttributeType.Bottom(),
			VCENTER = AttributeType.VerticalCenter(), HEIGHT = AttributeType.Height();

	public void stickLeft(String name) { stickLeft(name, 0); }

	public void stickLeft(String name, int margin) { rule(name, LEFT, null, LEFT, margin); }

	public void stickRight(String name) { stickRight(name, 0); }

	public void stickRight(String name, int margin) { rule(name, RIGHT, null, RIGHT, -margin); }

	public void stickTop(String name) { stickTop(name, 0); }

	public void stickTop(String name, int margin) { rule(name, TOP, null, TOP, margin); }

	public void stickBottom(String name) { stickBottom(name, 0); }

	public void stickBottom(String name, int margin) { rule(name, BOTTOM, null, BOTTOM, -margin); }

	/** The left edge of name goes gap right of the right edge of anchor. */
	public void putRight(String name, String anchor) { putRight(name, anchor, 0); }

	public void putRight(String name, String anchor, int gap) { rule(name, LEFT, anchor, RIGHT, gap); }

	/** The right edge of name goes to the left edge of anchor plus offset (negative for a gap). */
	public void putLeft(String name, String anchor) { putLeft(name, anchor, 0); }

	public void putLeft(String name, String anchor, int offset) { rule(name, RIGHT, anchor, LEFT, offset); }

	/** The top of name goes gap below the bottom of anchor. */
	public void putBelow(String name, String anchor) { putBelow(name, anchor, 0); }

	public void putBelow(String name, String anchor, int gap) { rule(name, TOP, anchor, BOTTOM, gap); }

	/** The bottom of name goes gap above the top of anchor. */
	public void putAbove(String name, String anchor) { putAbove(name, anchor, 0); }

	public void putAbove(String name, String anchor, int gap) { rule(name, BOTTOM, anchor, TOP, -gap); }

	/** Below anchor, with the same left edge. */
	public void alignBelow(String name, String anchor) { alignBelow(name, anchor, 0); }

	public void alignBelow(String name, String anchor, int gap) {
		putBelow(name, anchor, gap);
		rule(name, LEFT, anchor, LEFT, 0);
	}

	/** Centred vertically on anchor. */
	public void vCenter(String name, String anchor) { rule(name, VCENTER, anchor, VCENTER, 0); }

	/** Centred horizontally in the container. */
	public void hCenter(String name) { rule(name, HCENTER, null, HCENTER, 0); }

	/** As high as anchor. */
	public void setHeight(String name, String anchor) { rule(name, HEIGHT, anchor, HEIGHT, 0); }

	/**
	 * Adds a label (name-label) at the left and a text field (name) stretched to the right edge,
	 * with the label centred on the field. The caller places the field's left edge and top.
	 */
	public JTextField addField(Container c, String name, JLabel label) {
		label.setName(name + "-label");
		c.add(label);
		JTextField field = SwingFactory.newTextField(name);
		c.add(field);
		stickLeft(name + "-label");
		vCenter(name + "-label", name);
		stickRight(name);
		return field;
	}

	public JTextField addLabelledField(Container c, String name) {
		return addField(c, name, SwingFactory.newLabel(name + "-label"));
	}

	/**
	 * As addLabelledField, with a dots button (name-dots) at the right edge that calls al.
	 */
	public JTextField addLabelledFieldWithDots(Container c, String name, ActionListener al) {
		JTextField field = addLabelledField(c, name);
		c.add(SwingFactory.newDotsButton(name + "-dots", al));
		stickRight(name + "-dots");
		vCenter(name + "-dots", name);
		setHeight(name + "-dots", name);
		putLeft(name, name + "-dots", -5);
		return field;
	}

	private void rule(String name, AttributeType attr, String anchors, AttributeType anchorAttr, int offset) {
		addConstraint(name, attr, new AttributeConstraint(anchors == null ? RelativeLayout.Container() : anchors, anchorAttr, offset));
	}

	/**
	 * A rule on an edge or centre takes the place of the container edge its axis stood on.
	 */
	@Override
	public void addConstraint(String name, AttributeType attr, Constraint constraint) {
		for (scala.collection.Iterator<Attribute> it = constraint.dependencies().iterator(); it.hasNext();)
			place(it.next().component());
		place(name);
		if (attr != WIDTH && attr != HEIGHT) {
			AttributeType edge = (attr.axis() == AttributeAxis.Horizontal()) ? LEFT : TOP;
			if (m_Defaults.get(name).remove(edge) && attr != edge)
				removeConstraint(name, edge);
		}
		super.addConstraint(name, attr, constraint);
	}

	/**
	 * A name seen for the first time sits at the container's left and top edges, each until a rule
	 * places it on that axis.
	 */
	private void place(String name) {
		if (name == null || name.equals(RelativeLayout.Container()) || m_Defaults.containsKey(name))
			return;
		Set<AttributeType> edges = new HashSet<AttributeType>();
		edges.add(LEFT);
		edges.add(TOP);
		m_Defaults.put(name, edges);
		super.addConstraint(name, LEFT, new AttributeConstraint(RelativeLayout.Container(), LEFT, 0));
		super.addConstraint(name, TOP, new AttributeConstraint(RelativeLayout.Container(), TOP, 0));
	}

	private void placeAll(Container parent) {
		for (Component c : parent.getComponents())
			place(c.getName());
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
		super.addLayoutComponent(name, comp);
		place(name);
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		super.addLayoutComponent(comp, constraints);
		if (constraints instanceof String)
			place((String) constraints);
	}

	@Override
	public void layoutContainer(Container parent) {
		placeAll(parent);
		super.layoutContainer(parent);
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		placeAll(parent);
		return super.preferredLayoutSize(parent);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		placeAll(parent);
		return super.minimumLayoutSize(parent);
	}

	/** Per name, the container edges that still stand in for a rule on their axis. */
	private final Map<String, Set<AttributeType>> m_Defaults = new HashMap<String, Set<AttributeType>>();
}
