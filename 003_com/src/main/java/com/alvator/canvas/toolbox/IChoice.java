package com.alvator.canvas.toolbox;

import com.alvator.canvas.diagram.MouseTool;

import javax.swing.Icon;

/**
 * One entry of a diagram's toolbox: its name, its icon and the tool it starts.
 */
public interface IChoice
{
	public String getChoiceName();

	public Icon getChoiceIcon();

	public MouseTool getMouseTool();
}
