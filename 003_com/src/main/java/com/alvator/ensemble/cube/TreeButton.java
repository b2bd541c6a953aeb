package com.alvator.ensemble.cube;

import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * The expand/collapse toggle of a header label, drawn with the tree's icons.
 */
public class TreeButton extends JToggleButton
{
	public TreeButton()
	{
		setIcon(UIManager.getIcon("Tree.collapsedIcon"));
		setSelectedIcon(UIManager.getIcon("Tree.expandedIcon"));
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setMargin(new java.awt.Insets(0, 0, 0, 0));
	}
}
