/*
 * Draws a four-state barcode as a Swing component. setCode stores the text and setAngleDegrees
 * snaps the rotation to a quarter turn. paint asks RM4SCC for the bar list and draws it centred
 * and rotated over the background.
 */
package com.alvator.barcode;

import com.alvator.barcode.fourstate.CodeElement;
import com.alvator.barcode.fourstate.RM4SCC;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

import javax.swing.JComponent;

public class BarcodeBean
	extends JComponent
	implements IBarcodeBean
{

	public JComponent getComponent ()
	{
		return this;
	}

	public void setCode (String str)
	{
		m_Code = str;
	}

	/**
	 * Normalises to [0, 360), then rounds down to a quarter turn, so -45 becomes 315 and then
	 * 3*PI/2, and 100 becomes PI/2.
	 */
	public void setAngleDegrees (double degrees)
	{
		// 0 = 0
		// 90 = PI/2
		// 180 = PI
		// 270 = 3*PI/2
		while (degrees < 0)
		{
			degrees += 360;
		}					
		while (degrees >= 360)
		{
			degrees -= 360;
		}					
		if (degrees < 90)
		{
			m_AngleRadians = 0;
		}
		else
		if (degrees < 180)
		{
			m_AngleRadians = Math.PI / 2;
		}
		else
		if (degrees < 270)
		{
			m_AngleRadians = Math.PI;
		}
		else
		{
			m_AngleRadians = 3 * Math.PI / 2;
		}	
	}

	public void paint (Graphics g)
	{	
		Graphics2D g2 = (Graphics2D)g;
		Dimension sz = getSize();

		Color bg = getBackground();
		if (bg == null)
		{
			bg = Color.WHITE;
		}
		g2.setColor(bg);
		g2.fill(getVisibleRect());		

		g2.translate(sz.width / 2.0, sz.height / 2.0);
		g2.rotate(m_AngleRadians);
		
		g2.setColor(Color.BLACK);		

		List<CodeElement> codes = RM4SCC.getCode(m_Code);
		// Each element takes 3 pixels across and the full height is 16, so 14 elements give a 42
		// by 16 box, shifted by -21, -8 to centre it on the rotated origin.
		Dimension bars = new Dimension(codes.size() * 3, 16);
		
		g2.translate(- bars.width / 2, - bars.height / 2);
		
		int x = 1;
		for (CodeElement code : codes)
		{
			int top = getTop(code);
			int bottom = getBottom(code);
			g2.drawLine(x, top, x, bottom);
			x += 3;
		}
	}
	
	/**
	 * ASC and BAR reach the top row 0 and DESC and BAR the bottom row 15; the others start at 6
	 * and end at 10.
	 */
	private int getTop (CodeElement e)
	{
		if (e == CodeElement.ASC
			|| e == CodeElement.BAR)
		{
			return 0;
		}
		return 6;
	}
	
	private int getBottom (CodeElement e)
	{
		if (e == CodeElement.DESC
			|| e == CodeElement.BAR)
		{
			return 15;
		}
		return 10;			
	}	
	
	private String m_Code;
	private double m_AngleRadians;
}
