package com.alvator.sax.delegates;

import com.alvator.sax.IBaseSAXOut;
import com.alvator.sax.ISAXOut;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes a Number as an element holding its text, named "number" unless a tag is given.
 */
public class BaseNumberSAXOut implements IBaseSAXOut
{
	public String getTagName()
	{
		return "number";
	}

	public void output(ISAXOut outputter, Object obj)
	{
		output(outputter, obj, getTagName());
	}

	public void output(ISAXOut outputter, Object obj, String tag)
	{
		outputter.startElement(tag, new AttributesImpl());
		outputter.characters(obj.toString());
		outputter.endElement(tag);
	}
}
