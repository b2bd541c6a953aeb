/*
 * Toolbox choice wrapping an already built mouse tool with the name and icon its button shows; it
 * creates no objects, and each getter returns the stored value.
 */
package com.alvator.canvas.toolbox;

import com.alvator.canvas.diagram.MouseTool;

import javax.swing.Icon;

public class ToolChoice implements IChoice
{
	public ToolChoice(String name, Icon icon, MouseTool tool)
	{
		m_Name = name;
		m_Icon = icon;
		m_Tool = tool;
	}
	
	@Override
	public String getChoiceName()
	{
		return m_Name;
	}

	@Override
	public Icon getChoiceIcon()
	{
		return m_Icon;
	}

	@Override
	public MouseTool getMouseTool()
	{
		return m_Tool;
	}

	// ========================================================================
	
	protected String      m_Name;
	protected Icon        m_Icon;
	protected MouseTool   m_Tool;
}
