/*
 * Writes a Point as one empty element, named "point" unless a tag is given, whose x and y
 * attributes hold the coordinates as decimal integers.
 */
package com.alvator.sax.delegates;

import com.alvator.sax.IBaseSAXOut;
import com.alvator.sax.ISAXOut;

import java.awt.Point;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes a java.awt.Point as an empty element with x and y attributes.
 */
public class BasePointSAXOut implements IBaseSAXOut
{
	public String getTagName()
	{
		return "point";
	}

	public void output(ISAXOut outputter, Object obj)
	{
		output(outputter, obj, getTagName());
	}

	public void output(ISAXOut outputter, Object obj, String tag)
	{
		// The cast needs obj to be a Point; any other type throws ClassCastException before
		// anything is written.
		Point pt = (Point)obj;
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "x", "x", "CDATA", Integer.toString(pt.x));
		atts.addAttribute("", "y", "y", "CDATA", Integer.toString(pt.y));
		outputter.startElement(tag, atts);
		outputter.endElement(tag);
	}
}
