/*
 * Swing toolbar holding one toggle button per choice that the canvas's diagram offers; pressing a
 * button makes its tool the canvas's current tool. The buttons share a button group, so at most
 * one stays selected. Both constructors build the buttons at once and set the first choice's tool
 * on the canvas, but its button is only marked selected by setDefaultSelection.
 */
package com.alvator.canvas.toolbox;

import com.alvator.canvas.diagram.ICanvas;
import com.alvator.canvas.diagram.MouseTool;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class SimpleToolbox extends JToolBar implements IToolbox
{
	public SimpleToolbox(ICanvas c)
	{
		m_Canvas = c;
		buildTools();
	}

	public SimpleToolbox(int orientation, ICanvas c)
	{
		super(orientation);
		m_Canvas = c;
		buildTools();
	}

	/**
	 * Needs at least one built choice; with none, the default button is still null.
	 */
	public void setDefaultSelection() 
	{
		m_DefaultButton.setSelected(true);
		m_Canvas.setTool(m_DefaultTool);
	}
	
	/**
	 * Final, so the call from the constructors cannot reach a subclass override; any exception is
	 * printed and ends the build, leaving only the buttons made so far.
	 */
	public final void buildTools()
	{
		try
		{
			IChoice[] choices = m_Canvas.getDiagram().getToolboxChoices();
			for(int i = 0; i < choices.length; i++)
			{
				String name = choices[i].getChoiceName();
				Icon icon = choices[i].getChoiceIcon();
				MouseTool tool = choices[i].getMouseTool();
				tool.setToolbox(this);
				AbstractButton button = addTool(name, tool, icon);
				if(i == 0)
				{
					m_DefaultButton = button;
					m_DefaultTool = tool;
					m_Canvas.setTool(tool);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private AbstractButton addTool(String name, MouseTool tool, Icon icon)
	{
		ToolAction action = new ToolAction(name, tool, icon);
		JToggleButton button = new JToggleButton(action);
		m_Group.add(button);
		add(button);
		return button;
	}

	// ========================================================================
	
	private class ToolAction extends AbstractAction
	{
		private MouseTool m_Tool;

		public ToolAction(String name, MouseTool tool, Icon icon)
		{
			super(null, icon);
			putValue(SHORT_DESCRIPTION, name);
			m_Tool = tool;
		}

		public void actionPerformed(ActionEvent e)
		{
			m_Canvas.setTool(m_Tool);
		}
	}

	// ========================================================================
	
	ICanvas m_Canvas;
	private AbstractButton m_DefaultButton;
	private MouseTool m_DefaultTool;
	
	/**
	 * Field initializers run before the constructor body, so buildTools can already add buttons to
	 * this group.
	 */
	private ButtonGroup m_Group = new ButtonGroup();
}
