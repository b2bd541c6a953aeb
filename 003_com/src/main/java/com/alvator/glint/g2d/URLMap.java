/*
 * Maps screen points to link records. Each URLStruct holds a URL, a description and a list of
 * shapes, and URLMap keeps the structs so that a point can be resolved to the struct whose shapes
 * contain it.
 */
package com.alvator.glint.g2d;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class URLMap
{
	public void addURLStruct(URLStruct s)
	{
		assert s!=null;
		// Inserting at index 0 makes getURLStruct test newer structs first, so the most recently
		// added struct wins where areas overlap.
		m_URLStructs.add(0,s);
	}
	/**
	 * Returns null when no struct contains the point.
	 */
	public URLStruct getURLStruct(Point pt)
	{
		for (Iterator<URLStruct> it=m_URLStructs.iterator();it.hasNext();)
		{
			URLStruct s=it.next();
			if (s.isHit(pt))
				return s;
		}
		return null;
	}
	public void clear()
	{
		m_URLStructs.clear();
	}
	public Iterator<URLStruct> getStructIterator()
	{
		return m_URLStructs.iterator();
	}
	public static class URLStruct
	{
		public URLStruct(String url,String description)
		{
			m_URL=url;
			m_Description=description;
		}
		public String toString()
		{
			StringBuffer sb=new StringBuffer();
			sb.append("URLStruct[" + m_URL + "]");
			for (int i=0;i<m_Shapes.size();i++)
			{
				sb.append(m_Shapes.get(i));
			}
			return sb.toString();
		}
		public String getURL()
		{
			return m_URL;
		}
		public String getDescription()
		{
			return m_Description;
		}
		public void addShape(Shape s)
		{
			// The bounding rectangle grows as the union of all shape bounds, so isHit can reject
			// points outside it before testing each shape.
			if (m_BoundingRect==null)
				m_BoundingRect=s.getBounds();
			else
				m_BoundingRect=m_BoundingRect.union(s.getBounds());
			m_Shapes.add(s);
		}
		public boolean isHit(Point pt)
		{
			// A struct with no shapes has a null bounding rectangle and is never hit.
			if (m_BoundingRect!=null)
			{
				if (m_BoundingRect.contains(pt))
				{
					for (Iterator<Shape> it=m_Shapes.iterator();it.hasNext();)
					{
						Shape s=it.next();
						if (s.contains(pt)) return true;
					}
				}
			}
			return false;
		}
		public void paint(Graphics2D g2)
		{
			for (Iterator<Shape> it=m_Shapes.iterator();it.hasNext();)
			{
				g2.fill(it.next());								
			}
		}
		private final List<Shape> m_Shapes=new ArrayList<Shape>();				
		private Rectangle m_BoundingRect;
		private final String m_URL;
		private final String m_Description;
	}	
	private final List<URLStruct> m_URLStructs=new ArrayList<URLStruct>();
}
