package com.alvator.arch.ui;

import com.alvator.ui.SwingFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A relative layout: each component (known by the name it was added under, else its own name) is
 * placed by rules that tie its edges, centre or size to the container's edges or to other
 * components ("a" right of "b" plus 10). An attribute without a rule is worked out from the other
 * rules of its axis and the component's preferred size; a component with no rule on an axis sits
 * at the container's top-left edge. An anchor may be a comma-separated list of names: the rule
 * then takes the outermost edge (the smallest left or top, the largest right, bottom, width or
 * height) or the average centre. A later rule on the same attribute replaces the earlier one.
 */
public class ArchLayout implements LayoutManager2 {
	static final int LEFT = 0, RIGHT = 1, HCENTER = 2, WIDTH = 3, TOP = 4, BOTTOM = 5, VCENTER = 6, HEIGHT = 7;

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

	private void rule(String name, int attr, String anchors, int anchorAttr, int offset) {
		Map<Integer, Rule> rules = m_Rules.get(name);
		if (rules == null) {
			rules = new HashMap<Integer, Rule>();
			m_Rules.put(name, rules);
		}
		rules.put(attr, new Rule(anchors == null ? null : anchors.split(","), anchorAttr, offset));
	}

	// LayoutManager2

	public void addLayoutComponent(String name, Component comp) {
		if (name != null)
			m_Names.put(comp, name);
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints instanceof String)
			m_Names.put(comp, (String) constraints);
	}

	public void removeLayoutComponent(Component comp) {
		m_Names.remove(comp);
	}

	public void layoutContainer(Container parent) {
		Dimension sz = parent.getSize();
		Solver s = new Solver(parent, sz.width, sz.height);
		for (Map.Entry<String, Component> e : s.m_Components.entrySet()) {
			int x = s.value(e.getKey(), LEFT), y = s.value(e.getKey(), TOP);
			e.getValue().setBounds(x, y, Math.max(0, s.value(e.getKey(), RIGHT) - x), Math.max(0, s.value(e.getKey(), BOTTOM) - y));
		}
	}

	/**
	 * The size at which no component is squeezed below its preferred size, found by laying out
	 * a few times and growing the container to what the components reach.
	 */
	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		int w = in.left + in.right, h = in.top + in.bottom;
		for (int pass = 0; pass < 3; pass++) {
			Solver s = new Solver(parent, w, h);
			int nw = w, nh = h;
			for (Map.Entry<String, Component> e : s.m_Components.entrySet()) {
				Dimension pref = e.getValue().getPreferredSize();
				int left = s.value(e.getKey(), LEFT), top = s.value(e.getKey(), TOP);
				nw = Math.max(nw, w + left + pref.width - s.value(e.getKey(), RIGHT) + Math.max(0, s.value(e.getKey(), RIGHT) - w + in.right));
				nh = Math.max(nh, h + top + pref.height - s.value(e.getKey(), BOTTOM) + Math.max(0, s.value(e.getKey(), BOTTOM) - h + in.bottom));
			}
			if (nw == w && nh == h)
				break;
			w = nw;
			h = nh;
		}
		return new Dimension(w, h);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) { return 0.5f; }

	public float getLayoutAlignmentY(Container target) { return 0.5f; }

	public void invalidateLayout(Container target) { }

	private static class Rule {
		Rule(String[] anchors, int anchorAttr, int offset) {
			m_Anchors = anchors;
			m_AnchorAttr = anchorAttr;
			m_Offset = offset;
		}

		final String[] m_Anchors; // null: the container
		final int m_AnchorAttr;
		final int m_Offset;
	}

	/**
	 * Works out every attribute of every component for one container size.
	 */
	private class Solver {
		Solver(Container parent, int width, int height) {
			m_Insets = parent.getInsets();
			m_Width = width;
			m_Height = height;
			for (Component c : parent.getComponents()) {
				String name = m_Names.containsKey(c) ? m_Names.get(c) : c.getName();
				if (name != null)
					m_Components.put(name, c);
			}
		}

		int value(String name, int attr) {
			int[] vals = m_Values.get(name);
			if (vals == null) {
				vals = new int[8];
				m_Values.put(name, vals);
				m_Known.put(name, new int[8]);
			}
			int[] known = m_Known.get(name);
			if (known[attr] == 2)
				return vals[attr];
			if (known[attr] == 1)
				throw new IllegalStateException("ArchLayout: " + name + " depends on itself");
			known[attr] = 1;
			Map<Integer, Rule> rules = m_Rules.get(name);
			Rule r = (rules == null) ? null : rules.get(attr);
			vals[attr] = (r != null) ? eval(r) : derive(name, attr, rules == null ? new HashMap<Integer, Rule>() : rules);
			known[attr] = 2;
			return vals[attr];
		}

		private int eval(Rule r) {
			int a = r.m_AnchorAttr;
			if (r.m_Anchors == null) {
				int lo = (a < TOP) ? m_Insets.left : m_Insets.top;
				int hi = (a < TOP) ? m_Width - m_Insets.right : m_Height - m_Insets.bottom;
				int base = (a == LEFT || a == TOP) ? lo : (a == RIGHT || a == BOTTOM) ? hi : (lo + hi) / 2;
				return base + r.m_Offset;
			}
			long tally = (a == LEFT || a == TOP) ? Integer.MAX_VALUE : (a == HCENTER || a == VCENTER) ? 0 : Integer.MIN_VALUE;
			for (String anchor : r.m_Anchors) {
				int v = value(anchor.trim(), a);
				if (a == LEFT || a == TOP)
					tally = Math.min(tally, v);
				else if (a == HCENTER || a == VCENTER)
					tally += v;
				else
					tally = Math.max(tally, v);
			}
			if (a == HCENTER || a == VCENTER)
				tally /= r.m_Anchors.length;
			return (int) tally + r.m_Offset;
		}

		/**
		 * From the rules of the same axis: the two edges, the centre and the size.
		 */
		private int derive(String name, int attr, Map<Integer, Rule> rules) {
			int base = (attr < TOP) ? LEFT : TOP;
			int lo = base, hi = base + 1, mid = base + 2, size = base + 3;
			boolean hasLo = rules.containsKey(lo), hasHi = rules.containsKey(hi), hasMid = rules.containsKey(mid), hasSize = rules.containsKey(size);
			int rel = attr - base;
			if (rel == 3) {
				if ((hasLo || hasMid) && hasHi || hasLo && hasMid)
					return value(name, hi) - value(name, lo);
				return preferred(name, base);
			}
			if (rel == 2)
				return (value(name, lo) + value(name, hi)) / 2;
			int s = value(name, size);
			if (rel == 0) {
				if (hasHi && !hasMid)
					return value(name, hi) - s;
				if (hasMid && !hasHi)
					return value(name, mid) - s / 2;
				if (hasMid && hasHi)
					return 2 * value(name, mid) - value(name, hi);
				return (base == LEFT) ? m_Insets.left : m_Insets.top;
			}
			if (hasLo && hasMid && !hasSize)
				return 2 * value(name, mid) - value(name, lo);
			return value(name, lo) + s;
		}

		private int preferred(String name, int base) {
			Component c = m_Components.get(name);
			if (c == null)
				return 0;
			Dimension d = c.getPreferredSize();
			return (base == LEFT) ? d.width : d.height;
		}

		final Insets m_Insets;
		final int m_Width;
		final int m_Height;
		final Map<String, Component> m_Components = new LinkedHashMap<String, Component>();
		final Map<String, int[]> m_Values = new HashMap<String, int[]>();
		final Map<String, int[]> m_Known = new HashMap<String, int[]>();
	}

	private final Map<Component, String> m_Names = new IdentityHashMap<Component, String>();
	private final Map<String, Map<Integer, Rule>> m_Rules = new HashMap<String, Map<Integer, Rule>>();
}
