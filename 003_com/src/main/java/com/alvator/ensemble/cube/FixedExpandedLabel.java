/*
 * A label with no toggle button that always reports expanded and ignores setExpanded.
 */
package com.alvator.ensemble.cube;

import java.awt.Color;
import java.awt.Font;

public class FixedExpandedLabel extends ExpandableLabel
{
	public FixedExpandedLabel(Font font, Color c, String s)
	{
		super(font, c, false, s);
	}
	
	public boolean isExpanded()
	{
		return true;
	}
	
	public void setExpanded(boolean b)
	{
	}	
}
