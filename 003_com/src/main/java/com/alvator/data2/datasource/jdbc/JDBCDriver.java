/*
 * Holds one entry of a JDBC driver list built from a driver element: its name, class and URL, plus
 * whether the class could be found. Entries sort with found drivers first and then by name, and
 * the icon shows green for found and red for missing.
 */
package com.alvator.data2.datasource.jdbc;

import org.jdom2.Element;
import com.alvator.ui.IRenderable;
import com.alvator.ui.Icons;

import java.awt.Color;

import javax.swing.Icon;

public class JDBCDriver implements IRenderable, Comparable<JDBCDriver>
{
	static final Icon RED = Icons.getColourIcon(Color.RED);
	static final Icon GREEN = Icons.getColourIcon(Color.GREEN);

	public final String name;
	public final String cls;
	public final String url;
	private boolean    m_Exists;
	
	public JDBCDriver(boolean isRemote, Element e)
	{
		name = e.getAttributeValue("name");
		cls  = e.getAttributeValue("class");
		url  = e.getAttributeValue("url");
		
		// Remote lists are assumed present without loading anything; locally the class is looked
		// up without initialising it, and any Throwable marks the driver as missing.
		if (isRemote) {
			m_Exists = true; // Assume enabled
		}
		else {
			try {
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				Class.forName(cls, false, cl);
				m_Exists = true;
			}
			catch (Throwable t) {
				m_Exists = false;
			}
		}
	}
	
	public boolean exists()
	{
		return m_Exists;
	}
	
	/**
	 * Found drivers sort before missing ones, and ties go by name; for example missing "A" and
	 * found "B" sort as B, A.
	 */
	public int compareTo(JDBCDriver d)
	{
		if (m_Exists && (d.m_Exists == false)) return -1;
		if (d.m_Exists && (m_Exists == false)) return 1;
		return name.compareTo(d.name);
	}

	public String getName()
	{
		return name;
	}
	
	public Icon getIcon()
	{
		if (m_Exists) return GREEN;
		else return RED;
	}
	
	public String toString()
	{
		return name;
	}
}
