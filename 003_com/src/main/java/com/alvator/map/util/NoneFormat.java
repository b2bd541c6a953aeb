/*
 * Passes values through as text and parses any string back unchanged.
 */
package com.alvator.map.util;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Prints a value as String.valueOf does.
 */
public class NoneFormat extends Format
{
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos)
	{
		return toAppendTo.append(String.valueOf(obj));
	}

	public Object parseObject(String source, ParsePosition pos)
	{
		// The index jumps to the end even for "", which Format.parseObject(String) then rejects as
		// unparsed.
		pos.setIndex(source.length());
		return source;
	}
}
