package com.alvator.editor;

import java.awt.Color;
import java.util.regex.Pattern;

/**
 * A token type of RETypes: its name (also its style name), pattern and colour. A type without a
 * colour is only styled when its text is a keyword.
 */
public class Type
{
	public Type(String name, String regex, Color color)
	{
		this.name = name;
		this.pattern = Pattern.compile(regex);
		this.color = color;
	}

	public final String name;
	public final Pattern pattern;
	public final Color color;
}
