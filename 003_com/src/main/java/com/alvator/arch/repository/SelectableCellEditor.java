package com.alvator.arch.repository;

import com.alvator.repository.TreeNode;

import java.awt.Component;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

/**
 * Ticks or unticks a node of a SelectableCellRenderer tree on a click: the node and everything
 * under it enter or leave the selection set.
 */
public class SelectableCellEditor extends AbstractCellEditor implements TreeCellEditor {
	private static final long serialVersionUID = 1L;

	public SelectableCellEditor(JTree tree, TreeCellRenderer renderer, Set<TreeNode> selections) {
		m_Selections = selections;
		m_Renderer = new SelectableCellRenderer(tree, renderer, selections);
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
			boolean expanded, boolean leaf, int row) {
		TreeNode node = SelectableCellRenderer.nodeOf(value);
		if (node != null)
			select(node, !m_Selections.contains(node));
		Component c = m_Renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);
		tree.repaint();
		return c;
	}

	public Object getCellEditorValue() {
		return null;
	}

	/**
	 * Adds or removes the node and its descendants.
	 */
	void select(TreeNode node, boolean selected) {
		if (selected)
			m_Selections.add(node);
		else
			m_Selections.remove(node);
		for (int i = 0; i < node.getChildCount(); i++)
			select(node.getChild(i), selected);
	}

	private final Set<TreeNode> m_Selections;
	private final SelectableCellRenderer m_Renderer;
}
