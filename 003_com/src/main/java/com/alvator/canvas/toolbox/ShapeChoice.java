/*
 * Toolbox choice that creates diagram objects of one given class, paired with a creation tool
 * built around the choice itself.
 */
package com.alvator.canvas.toolbox;

import com.alvator.canvas.corego.GO;
import com.alvator.canvas.diagram.CreationTool;
import com.alvator.canvas.diagram.MouseTool;
import com.alvator.canvas.diagram.PointCreationTool;

import javax.swing.Icon;

import org.apache.log4j.Logger;

public class ShapeChoice implements IChoice
{
	public ShapeChoice
	(
		String name, 
		Icon icon, 
		Class<? extends GO> cls, 
		boolean isPoint
	)
	{
		m_Name = name;
		m_Icon = icon;
		m_Class = cls;
		// Point shapes get a PointCreationTool and all others a CreationTool; the tool is handed
		// this choice after name, icon and class are already set.
		if(isPoint)
			m_Tool = new PointCreationTool(this);
		else
			m_Tool = new CreationTool(this);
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
	
	public GO createGO()
	{
		try
		{
			// Builds a fresh instance through the class's no-argument constructor on each call;
			// any failure, such as an abstract class or a missing constructor, is logged and
			// yields null, so callers must check for null.
			return m_Class.newInstance();
		}
		catch(Throwable t)
		{
			Logger.getLogger(ShapeChoice.class).error("CreateGO: " + t, t);
			return null;
		}
	}
	
	// ========================================================================
	
	protected String        m_Name;
	protected Icon          m_Icon;
	protected Class<? extends GO>  m_Class;
	protected MouseTool     m_Tool;
}
