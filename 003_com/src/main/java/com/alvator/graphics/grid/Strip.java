/*
 * Holds one run of text, trimmed of surrounding whitespace, and tagged as Latin, CJK or joined
 * script for grid layout.
 */
package com.alvator.graphics.grid;

public class Strip 
{
	public static final int LATIN 	= 1;
	public static final int CJK 	= 2;
	public static final int JOINED 	= 3;
	
	public Strip(String s, int type) 
	{
		m_String 	= s.trim();
		m_Type 		= type;
	}

	public String getString() 
	{
		return m_String;
	}

	public int getType() 
	{
		return m_Type;
	}
	
	private final String m_String;
	private final int m_Type;
}
