/*
 * Writes a Rectangle as one empty element, named "rectangle" unless a tag is given. For example,
 * Rectangle(1, 2, 30, 40) becomes <rectangle x="1" y="2" width="30" height="40"/>.
 */
package com.alvator.sax.delegates;

import com.alvator.sax.IBaseSAXOut;
import com.alvator.sax.ISAXOut;

import java.awt.Rectangle;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes a java.awt.Rectangle as an empty element with x, y, width and height attributes.
 */
public class BaseRectangleSAXOut implements IBaseSAXOut
{
	public String getTagName()
	{
		return "rectangle";
	}

	public void output(ISAXOut outputter, Object obj)
	{
		output(outputter, obj, getTagName());
	}

	public void output(ISAXOut outputter, Object obj, String tag)
	{
		// The cast needs obj to be a Rectangle; any other type throws ClassCastException before
		// any output.
		Rectangle r = (Rectangle)obj;
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "x", "x", "CDATA", Integer.toString(r.x));
		atts.addAttribute("", "y", "y", "CDATA", Integer.toString(r.y));
		atts.addAttribute("", "width", "width", "CDATA", Integer.toString(r.width));
		atts.addAttribute("", "height", "height", "CDATA", Integer.toString(r.height));
		// The end tag follows straight after the start, so the element has no content.
		outputter.startElement(tag, atts);
		outputter.endElement(tag);
	}
}
