/*
 * Maps a position from 0 to 1 to a colour interpolated linearly between two configured colours,
 * and paints the same gradient across a legend rectangle.
 */
package com.alvator.map.coloring;

import com.alvator.ui.StandardColor;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class Gradient2ColoringAlgorithm extends PositionBasedColoringAlgorithm {
	@Override
	public void setConfig(String s) {
		String[] ss = s.split("\\|");
		if (ss.length < 2)
			throw new IllegalArgumentException("Two colours required");
		
		m_First = StandardColor.lookup(ss[0].trim());
		m_Second = StandardColor.lookup(ss[1].trim());
	}

	@Override
	public Color getColor(float pos) { return getColorBetween(m_First, m_Second, pos); }
	
	/**
	 * Positions are clamped at both ends, then each RGB component is interpolated and alpha is
	 * dropped. For example, black to white at pos 0.25 gives components of 0.25, which Color turns
	 * into grey 64.
	 */
	public static Color getColorBetween(Color c1, Color c2, float pos) {
		if (pos <= 0f) return c1;
		if (pos >= 1f) return c2;
		
		float[] f1 = c1.getRGBColorComponents(null);
		float[] f2 = c2.getRGBColorComponents(null);
		float[] result = new float[3];
		
		for (int i = 0; i < 3; i++)
			result[i] = f1[i] + (f2[i] - f1[i]) * pos;
		
		return new Color(result[0], result[1], result[2]);
	}

	@Override
	public void fillContinuousRange(Graphics2D g2, Rectangle rc, boolean vertical, boolean ascending) {
		Color c1, c2;
		// Descending order swaps the endpoints, so the second colour starts at the top or left
		// edge of the rectangle.
		if (ascending) {
			c1 = m_First;
			c2 = m_Second;
		} else {
			c1 = m_Second;
			c2 = m_First;
		}
		
		if (vertical) {
			GradientPaint paint = new GradientPaint(rc.x, rc.y, c1, rc.x, rc.y + rc.height, c2);
			g2.setPaint(paint);
		} else {
			GradientPaint paint = new GradientPaint(rc.x, rc.y, c1, rc.x + rc.width, rc.y, c2);
			g2.setPaint(paint);
		}
		g2.fill(rc);
	}
	
	private Color m_First = new Color(0, 64, 128);
	private Color m_Second = new Color(128, 196, 1);
}
