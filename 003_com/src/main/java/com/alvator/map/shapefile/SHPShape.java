package com.alvator.map.shapefile;

import com.alvator.map.IShape;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for shapefile records. Attributes are name/value strings, and adding an existing name
 * replaces its value.
 */
public abstract class SHPShape implements IShape {

	/**
	 * Return the specified attribute or <code>null</code> if there is none.
	 *
	 */
	public String getAttribute(String name) {
		return m_Attributes.get(name);
	}

	/**
	 * Sets the specified attribute for this object.
	 *
	 */
	public void addAttribute(String name, String value) {
		m_Attributes.put(name, value);
	}
	
	/**
	 * Return this map shape's 'tool tip' text.
	 * 
	 * @return the 'tool tip' text.
	 */
	public String getToolTip() {
		// The tooltip is just the attribute named ToolTip, or null when it is absent.
		return m_Attributes.get("ToolTip"); //$NON-NLS-1$
	}

	protected final Map<String, String> m_Attributes = new HashMap<String, String>();

}
