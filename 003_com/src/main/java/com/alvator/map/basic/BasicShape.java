/*
 * Holds one named, closed polygon built from parallel x and y coordinate arrays, plus an optional
 * string attribute map. The same path is used as the drawable shape, the bounds source and the hit
 * test.
 */
package com.alvator.map.basic;

import com.alvator.map.IShape;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

public class BasicShape implements IShape {
	public BasicShape(String name, Map<String,String> attrs, float[] Xs, float[] Ys) {
		m_Name = name;
		m_Attributes = attrs;
		
		// Fewer than three vertices cannot enclose an area. Together with the length comparison,
		// this check stops moveTo and lineTo from reading past the end of Ys.
		if (Xs.length < 3)
			throw new IllegalArgumentException("xs.length<3");
		
		if (Xs.length != Ys.length)
			throw new IllegalArgumentException("xs.length!=ys.length");
		
		m_Shape = new GeneralPath();
		m_Shape.moveTo(Xs[0], Ys[0]);
		for (int i = 1; i < Xs.length; i++)
			m_Shape.lineTo(Xs[i], Ys[i]);
		m_Shape.closePath();
	}
	
	//
	// IShape interface
	//
	
	@Override
	public int getType() { return 3; }

	@Override
	public String getName() { return m_Name; }
	
	@Override
	public String getToolTip() { return m_Name; }

	@Override
	public String getAttribute(String name) {
		// The Id key is answered from the name and takes precedence over any Id entry in the map.
		// Other keys return null when no map was given.
		if (ID.equals(name))
			return m_Name;
		
		return (m_Attributes == null)? null : m_Attributes.get(name);
	}
	
	@Override
	public Shape getShape() { return m_Shape; }

	@Override
	public Rectangle2D getBounds() { return m_Shape.getBounds2D(); }
	
	@Override
	public boolean isHit(Point2D pt) { return  m_Shape.contains(pt); }
	
	//
	// Members
	//
	public static final String ID = "Id";
	
	private final String m_Name;
	private final GeneralPath m_Shape;
	private final Map<String,String> m_Attributes;
}
