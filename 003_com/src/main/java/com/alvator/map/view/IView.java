package com.alvator.map.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A part of a map's picture: takes its place from rc and returns what is left.
 */
public interface IView
{
	Rectangle doLayout(Rectangle rc);

	void paint(Graphics2D g2);
}
