package com.alvator.graphics.util;

import java.awt.BasicStroke;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;

public class DoubleStroke implements Stroke
	{
	private int	m_Width; 

	public DoubleStroke(int width)
		{
		m_Width = width;
		}

	@Override
	public Shape createStrokedShape(Shape s)
		{
		// Works on a copy of the given Rectangle. Builds two rings, each m_Width/3 thick with an equal gap
		// between them. For width 9 the outline is grown by 4 per side, giving rings of 3, a gap
		// of 3 and a hollow centre.
		if(s instanceof Rectangle)
			{
			Rectangle rc = new Rectangle((Rectangle)s);
			int halfWidth = m_Width / 2;
			rc.x -= halfWidth;
			rc.y -= halfWidth;
			rc.width += m_Width;
			rc.height += m_Width;
			Area a = new Area(rc);
			int width = m_Width / 3;
			rc.x += width;
			rc.y += width;
			rc.width -= 2 * width;
			rc.height -= 2 * width;
			a.subtract(new Area(rc));
			
			rc.x += width;
			rc.y += width;
			rc.width -= 2 * width;
			rc.height -= 2 * width;
			a.add(new Area(rc));

			rc.x += width;
			rc.y += width;
			rc.width -= 2 * width;
			rc.height -= 2 * width;
			a.subtract(new Area(rc));
			return a;
			}
		else
			{
			// Outlining a 2/3-width stroke with a 1/3-width stroke gives two parallel lines. For
			// width 9, the edges lie at ±3 and each line covers 1.5 to 4.5 from the path, leaving
			// a gap of 3.
			BasicStroke stroke1 = new BasicStroke(m_Width - m_Width/3.0f);
			BasicStroke stroke2 = new BasicStroke(m_Width/3.0f);
			Shape outline = stroke1.createStrokedShape(s);
			return stroke2.createStrokedShape(outline);
			}
		}
	}
