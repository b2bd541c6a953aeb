/*
 * Collapses every header label at the same tree depth as the node behind the given label.
 * actionPerformed reads the node from the label, walks the grouping tree from its root to gather
 * the nodes at that depth, then asks the HeaderTreeModel for each one's component and sets the
 * ExpandableLabels among them to collapsed.
 */
package com.alvator.ensemble.cube;

import com.alvator.data2.olap.CubeGrouping;
import com.alvator.data2.olap.TreeNode;
import com.alvator.ensemble.EnsembleAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class CollapseLevelAction extends EnsembleAction {
	public CollapseLevelAction(HeaderTreeModel model, CubeGrouping grouping, ExpandableLabel label) {
		super("Cube.CollapseLevel");

		m_Model = model;
		m_Grouping = grouping;
		m_Label = label;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		TreeNode node = (TreeNode) m_Label.getUserObject();
		int level = node.getDepth();
		TreeNode root = m_Grouping.getRoot();
		List<TreeNode> layer = new ArrayList<TreeNode>();

		buildLayer(root, level, layer);

		for(TreeNode n : layer) {
			JComponent c = m_Model.getComponent(n);

			if(c instanceof ExpandableLabel)
				((ExpandableLabel) c).setExpanded(false);
		}
	}
	/**
	 * Recursion stops at a node whose depth equals level, so its descendants are not visited, and
	 * a branch that never reaches that depth adds nothing.
	 */
	private void buildLayer(TreeNode node, int level, List<TreeNode> layer) {
		if(node.getDepth() == level)
			layer.add(node);
		else
			for(TreeNode child : node.getChildren())
				buildLayer(child, level, layer);
	}
	private HeaderTreeModel m_Model;
	private CubeGrouping m_Grouping;
	private ExpandableLabel m_Label;
}
