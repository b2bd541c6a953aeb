package com.alvator.arch.categorytype;

/**
 * One entry of a category/type registry; the name is usually a class name.
 */
public class Type
{
	public Type (String name, String label)
	{
		m_Name = name;
		m_Label = label;
	}

	public String getName ()
	{
		return m_Name;
	}

	public String getLabel ()
	{
		return m_Label;
	}

	public String toString ()
	{
		return m_Label;
	}

	private final String m_Name;
	private final String m_Label;
}
