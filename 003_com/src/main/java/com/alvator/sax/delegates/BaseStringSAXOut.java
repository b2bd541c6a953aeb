package com.alvator.sax.delegates;

import com.alvator.sax.IBaseSAXOut;
import com.alvator.sax.ISAXOut;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes a String (or any value, by its toString) as an element holding its text, named "string"
 * unless a tag is given.
 */
public class BaseStringSAXOut implements IBaseSAXOut
{
	public String getTagName()
	{
		return "string";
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
