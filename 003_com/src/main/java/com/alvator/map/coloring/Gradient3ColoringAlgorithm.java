/*
 * Maps positions to a three-stop gradient, reusing Gradient2ColoringAlgorithm.getColorBetween. The
 * first half runs from the first colour to the second, and the second half from the second to the
 * third. The legend is painted as two adjoining gradient fills that meet at the midpoint.
 */
package com.alvator.map.coloring;

import com.alvator.ui.StandardColor;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class Gradient3ColoringAlgorithm extends PositionBasedColoringAlgorithm {
	@Override
	public void setConfig(String s) {
		String[] ss = s.split("\\|");
		if (ss.length < 3)
			throw new IllegalArgumentException("Three colours required");
		
		m_First = StandardColor.lookup(ss[0].trim());
		m_Second = StandardColor.lookup(ss[1].trim());
		m_Third = StandardColor.lookup(ss[2].trim());
	}
	
	@Override
	public Color getColor(float pos) {
		// Each half rescales its position to 0..1. For example, pos 0.75 becomes (0.75 - 0.5) * 2
		// = 0.5, halfway between the second and third colours. pos 0.5 lands exactly on the second
		// colour.
		if (pos <= 0.5)
			return Gradient2ColoringAlgorithm.getColorBetween(m_First, m_Second, pos * 2);
		
		return Gradient2ColoringAlgorithm.getColorBetween(m_Second, m_Third, (pos - 0.5f) * 2);
	}

	@Override
	public void fillContinuousRange(Graphics2D g2, Rectangle rc, boolean vertical, boolean ascending) {
		Color c1, c2;
		// Only the outer stops swap for descending order; the middle colour stays in the centre.
		if (ascending) {
			c1 = m_First;
			c2 = m_Third;
		} else {
			c1 = m_Third;
			c2 = m_First;
		}
		
		if (vertical) {
			// Integer halving gives the extra pixel of an odd size to the second fill, so a height
			// of 7 yields strips of 3 and 4 rows.
			int halfHeight = rc.height / 2;
			
			GradientPaint paint = new GradientPaint(rc.x, rc.y, c1,
				rc.x, rc.y + halfHeight, m_Second);
			g2.setPaint(paint);
			g2.fillRect(rc.x, rc.y, rc.width, halfHeight);
			
			paint = new GradientPaint(rc.x, rc.y + halfHeight, m_Second,
				rc.x, rc.y + rc.height, c2);
			g2.setPaint(paint);
			g2.fillRect(rc.x, rc.y + halfHeight, rc.width, rc.height - halfHeight);
		} else {
			int halfWidth = rc.width / 2;
			
			GradientPaint paint = new GradientPaint(rc.x, rc.y, c1,
				rc.x + halfWidth, rc.y, m_Second);
			g2.setPaint(paint);
			g2.fillRect(rc.x, rc.y, halfWidth, rc.height);
			
			paint = new GradientPaint(rc.x + halfWidth, rc.y, m_Second,
				rc.x + rc.width, rc.y, c2);
			g2.setPaint(paint);
			g2.fillRect(rc.x + halfWidth, rc.y, rc.width - halfWidth, rc.height);
		}
	}
	
	private Color m_First = new Color(0, 64, 128);
	private Color m_Second = new Color(128, 196, 1);
	private Color m_Third = new Color(128, 196, 1);
}
