package com.alvator.sax.delegates;

/**
 * Writes a Number as an element holding its text, named "number" unless a tag is given.
 */
public class BaseNumberSAXOut extends BaseStringSAXOut
{
	public String getTagName()
	{
		return "number";
	}
}
