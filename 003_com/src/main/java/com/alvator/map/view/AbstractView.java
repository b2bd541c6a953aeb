/*
 * Base for views docked on one edge of the layout area: a subclass names the edge and reports its
 * size, and doLayout cuts a strip there, stores it in m_Rect and returns the rest of the area for
 * the next view.
 */
package com.alvator.map.view;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

public abstract class AbstractView
	implements IView
{
	protected Rectangle m_Rect;
	
	protected abstract String getLocation();
	
	protected abstract Dimension getViewSize(Rectangle rc);
	
	public Rectangle doLayout(Rectangle rc)
	{
		// Cleared first so that a "None" or unrecognised location leaves no strip, and paint code
		// that checks m_Rect then draws nothing.
		m_Rect = null;
		String location = getLocation();
		if ("None".equals(location))
		{
			return rc;
		}
		else
		{
			Insets in = new Insets(0, 0, 0, 0);
			Dimension vsz = getViewSize(rc);
			
			if ("North".equals(location))
			{
				m_Rect = new Rectangle(rc.x, rc.y, rc.width, vsz.height);
				// The next view loses the strip plus a 10-pixel gap; rc (0,0,800,600) with height
				// 40 gives m_Rect (0,0,800,40) and returns (0,50,800,550).
				in.top = in.top + vsz.height + 10;
			}
			else if ("South".equals(location))
			{
				int top = rc.y + rc.height - vsz.height;
				m_Rect = new Rectangle(rc.x, top, rc.width, vsz.height);
				in.bottom = in.bottom + vsz.height + 10;
			}
			else if ("West".equals(location))
			{
				m_Rect = new Rectangle(rc.x, rc.y, vsz.width, rc.height);
				in.left = in.left + vsz.width + 10;
			}
			else if ("East".equals(location))
			{
				int left = rc.x + rc.width - vsz.width;
				m_Rect = new Rectangle(left, rc.y, vsz.width, rc.height);
				in.right = in.right + vsz.width + 10;
			}
		
			return ViewUtil.inset(rc, in);
		}
	}
	
	/**
	 * Length along the docked edge: width for North or South, height for any other location.
	 */
	protected int getLength(Rectangle rc)
	{
		String location = getLocation();
		if ("North".equals(location) || "South".equals(location))
		{
			return rc.width;
		}
		else
		{
			return rc.height;
		}
	}
	
	protected boolean isHorizontal()
	{
		String location = getLocation();
		return "North".equals(location) || "South".equals(location);
	}
}
