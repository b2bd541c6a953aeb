/*
 * Expands every header at the same tree depth as the clicked label. actionPerformed reads the
 * label's TreeNode, and buildLayer walks the grouping tree from the root to collect the nodes at
 * that depth. Each collected node's component from the model is then expanded if it is an
 * ExpandableLabel.
 */
package com.alvator.ensemble.cube;

import com.alvator.data2.olap.CubeGrouping;
import com.alvator.data2.olap.TreeNode;
import com.alvator.ensemble.EnsembleAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class ExpandLevelAction extends EnsembleAction
{
	public ExpandLevelAction(HeaderTreeModel model, CubeGrouping grouping, ExpandableLabel label)
	{
		super("Cube.ExpandLevel");
		m_Model = model;
		m_Grouping = grouping;
		m_Label = label;
	}

	public void actionPerformed(ActionEvent e)
	{
		TreeNode node = (TreeNode)m_Label.getUserObject();
		int level = node.getDepth();
		TreeNode root = m_Grouping.getRoot();
		List<TreeNode> layer = new ArrayList<>();
		
		buildLayer(root, level, layer);
		
		for (TreeNode n : layer)
		{
			JComponent c = m_Model.getComponent(n);
			
			if (c instanceof ExpandableLabel)
			{
				((ExpandableLabel)c).setExpanded(true);
			}
		}
	}
	
	/**
	 * Recursion stops at the target depth, so deeper nodes are never visited, and a shallower leaf
	 * adds nothing.
	 */
	private void buildLayer(TreeNode node, int level, List<TreeNode> layer)
	{
		if (node.getDepth() == level)
			layer.add(node);
		else
		{
			for (TreeNode child : node.getChildren())
				buildLayer(child, level, layer);
		}
	}
	
	private HeaderTreeModel m_Model;
	private CubeGrouping m_Grouping;
	private ExpandableLabel m_Label;
}
