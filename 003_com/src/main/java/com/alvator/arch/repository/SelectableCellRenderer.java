package com.alvator.arch.repository;

import com.alvator.arch.IAdaptable;
import com.alvator.repository.TreeNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders a tree node as a check box, ticked when the node is in the selection set, before what
 * the wrapped renderer draws.
 */
public class SelectableCellRenderer implements TreeCellRenderer {
	public SelectableCellRenderer(JTree tree, TreeCellRenderer renderer, Set<TreeNode> selections) {
		m_Renderer = renderer;
		m_Selections = selections;
		m_Panel.setOpaque(false);
		m_Check.setOpaque(false);
		m_Panel.add(m_Check, BorderLayout.WEST);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		Component c = m_Renderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		m_Check.setSelected(m_Selections.contains(nodeOf(value)));
		if (m_Panel.getComponentCount() > 1)
			m_Panel.remove(1);
		m_Panel.add(c, BorderLayout.CENTER);
		return m_Panel;
	}

	/**
	 * The tree node of a tree value; null when it has none.
	 */
	static TreeNode nodeOf(Object value) {
		return (value instanceof IAdaptable) ? ((IAdaptable) value).getAdapter(TreeNode.class) : null;
	}

	private final TreeCellRenderer m_Renderer;
	private final Set<TreeNode> m_Selections;
	private final JPanel m_Panel = new JPanel(new BorderLayout());
	private final JCheckBox m_Check = new JCheckBox();
}
