package com.alvator.arch.categorytype;

/**
 * A named group of types in a category/type registry. Equal by name.
 */
public class Category
{
	public Category (String name, String label)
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

	public boolean equals (Object o)
	{
		return o instanceof Category && m_Name.equals(((Category)o).m_Name);
	}

	public int hashCode ()
	{
		return m_Name.hashCode();
	}

	public String toString ()
	{
		return m_Label;
	}

	private final String m_Name;
	private final String m_Label;
}
