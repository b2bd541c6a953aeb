/*
 * Static helpers that draw a line from p1 to p2 with an arrow head at p2, or compute the head's
 * bounds. Each moves the origin to p2 and rotates so the x axis points back toward p1, then uses
 * the triangle (0,0), (ax, ay), (ax, -ay) derived from the arrow angle in degrees and its length.
 */
package com.alvator.canvas.util;

import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class Arrow
{
	static public void drawLineOpenArrow
	(
		Graphics g, 
		Point p1, 
		Point p2, 
		double arrowAngle, 
		double arrowLen
	)
	{
		Graphics2D g2 = (Graphics2D)g;
		// Equal points give no direction, so nothing at all is drawn.
		if(p1.equals(p2))
			return;
		// Saved so the translate and rotate below can be undone at the end, leaving the caller's
		// transform unchanged.
		AffineTransform original = g2.getTransform();
		g.drawLine(p1.x, p1.y, p2.x, p2.y);
		g2.translate(p2.x, p2.y);
		double dy = p1.y - p2.y;
		double dx = p1.x - p2.x;
		double theta = 0.0;
		// atan only covers -90 to 90 degrees, so when p1 lies left of p2 the angle is turned half
		// a circle; for p1 (0,0) and p2 (10,0), dx is -10 and theta becomes -pi, pointing back
		// along the line.
		if(dx != 0)
			theta = Math.atan(dy / dx);
		else
			theta = (dy < 0) ? -Math.PI/2 : Math.PI/2;
		if(dx < 0)
			theta -= Math.PI;
		g2.rotate(theta);
		double arrowRadians = arrowAngle * Math.PI/180;
		// Truncated to ints: an angle of 45 and a length of 10 give ax and ay of 7.
		int ax = (int)(arrowLen*Math.cos(arrowRadians));
		int ay = (int)(arrowLen*Math.sin(arrowRadians));
		g.drawLine(0, 0, ax, ay);
		g.drawLine(0, 0, ax, -ay);			
		g2.setTransform(original);
	}
	
	static public void drawLineFilledArrow
	(
		Graphics g, 
		Point p1, 
		Point p2, 
		double arrowAngle, 
		double arrowLen, 
		Color c
	)
	{
		Graphics2D g2 = (Graphics2D)g;
		if(p1.equals(p2))
			return;
		AffineTransform original = g2.getTransform();
		g.drawLine(p1.x, p1.y, p2.x, p2.y);
		g2.translate(p2.x, p2.y);
		double dy = p1.y - p2.y;
		double dx = p1.x - p2.x;
		double theta = 0.0;
		if(dx != 0)
			theta = Math.atan(dy / dx);
		else
			theta = (dy < 0) ? -Math.PI/2 : Math.PI/2;
		if(dx < 0)
			theta -= Math.PI;
		g2.rotate(theta);
		double arrowRadians = arrowAngle * Math.PI/180;
		int ax = (int)(arrowLen*Math.cos(arrowRadians));
		int ay = (int)(arrowLen*Math.sin(arrowRadians));

		Polygon p = new Polygon();
		p.addPoint(0, 0);
		p.addPoint(ax, ay);
		p.addPoint(ax, -ay);
		// The shaft was drawn in the current colour; the head uses c, and the colour stays set to
		// c on return.
		g.setColor(c);
		g.fillPolygon(p);
		g2.setTransform(original);
	}
	
	static public RectangleEx getRectangle
	(
		Point p1, 
		Point p2, 
		double arrowAngle, 
		double arrowLen
	)
	{
		// Equal points return the degenerate rectangle of p1 and p2, the same as the failure
		// fallback below.
		if(p1.equals(p2))
			return new RectangleEx(p1, p2);
		AffineTransform at = new AffineTransform();
		at.translate(p2.x, p2.y);
		double dy = p1.y - p2.y;
		double dx = p1.x - p2.x;
		double theta = 0.0;
		if(dx != 0)
			theta = Math.atan(dy / dx);
		else
			theta = (dy < 0) ? -Math.PI/2 : Math.PI/2;
		if(dx < 0)
			theta -= Math.PI;
		at.rotate(theta);
		double arrowRadians = arrowAngle * Math.PI/180;
		int ax = (int)(arrowLen*Math.cos(arrowRadians));
		int ay = (int)(arrowLen*Math.sin(arrowRadians));

		GeneralPath gp = new GeneralPath();
		gp.moveTo(0, 0);
		gp.lineTo(ax, ay);
		gp.lineTo(ax, -ay);
		gp.closePath();
		
		try
		{
			Shape s = gp.createTransformedShape(at);
			Rectangle rc = s.getBounds();
			return new RectangleEx(rc.x, rc.y, rc.x + rc.width, rc.y + rc.height);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return new RectangleEx(p1, p2);
		}
		
	}
	
}
