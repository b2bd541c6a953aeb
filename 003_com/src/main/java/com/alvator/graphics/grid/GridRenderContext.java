/*
 * Carries the Graphics2D that a GGrid draw pass paints onto, handed to each drawing step.
 */
package com.alvator.graphics.grid;

import java.awt.Graphics2D;

public class GridRenderContext
{
	public GridRenderContext()
	{
	}
	
	public GridRenderContext(Graphics2D g)
	{
		m_Graphics = g;
	}
	
	public Graphics2D getGraphics()
	{
		return m_Graphics;
	}
	
	protected Graphics2D m_Graphics;
}
