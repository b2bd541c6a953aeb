/*
 * Prepends a trimmed text to column names with no separator, so " cust_ " turns "Name" into
 * "cust_Name". Null or blank text yields the shared EMPTY, which returns names unchanged.
 */
package com.alvator.data2.datasource.derivative;

public class Prefix
{
	public static Prefix getInstance(String s)
	{
		if (s == null)
			return EMPTY;
		String txt = s.trim();
		if (txt.length() == 0)
			return EMPTY;
		return new Prefix(txt);
	}

	private Prefix(String prefix)
	{
		m_String = prefix;
	}

	public String apply(String txt)
	{
		return m_String + txt;
	}

	public String string()
	{
		return m_String;
	}

	private String m_String;

	public static final Prefix EMPTY = new Prefix("")
	{
		@Override
		public String apply(String txt)
		{
			return txt;
		}
	};
}
