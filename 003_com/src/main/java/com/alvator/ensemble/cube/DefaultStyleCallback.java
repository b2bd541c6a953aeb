/*
 * Gives default header styling: the look-and-feel table font, black text, a white measure
 * background, two fixed colors and a line height that is measured once when the class loads.
 */
package com.alvator.ensemble.cube;

import com.alvator.ui.StandardColor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JToggleButton;
import javax.swing.UIManager;

public class DefaultStyleCallback implements IStyleCallback
{
	public Font getFont()
	{
		return UIManager.getFont("Table.font");
	}

	public Color getFontColor()
	{
		return Color.BLACK;
	}

	public Color getColor1()
	{
		return COLOR_1;
	}

	public Color getColor2()
	{
		return COLOR_2;
	}

	public Color getMeasureBackground()
	{
		return Color.WHITE;
	}

	public int getLineHeight()
	{
		return DEFAULT_LABEL_HEIGHT;
	}

	public static final Color COLOR_1 = StandardColor.PEACH_PUFF;
	public static final Color COLOR_2 = StandardColor.SEASHELL;
	public static final int DEFAULT_LABEL_HEIGHT;
	public static final int GAP = 2;
	
	/**
	 * Measures a borderless toggle button with the expanded tree icon and the table font. Its
	 * preferred height plus GAP becomes the line height, so it follows the look and feel active at
	 * class load.
	 */
	static
	{
		JToggleButton b = new JToggleButton("Hello World",
					UIManager.getIcon("Tree.expandedIcon"));
		
		b.setBorder(null);
		b.setFont(UIManager.getFont("Table.font"));
		Dimension sz = b.getPreferredSize();
		DEFAULT_LABEL_HEIGHT = sz.height + GAP;
	}
}
