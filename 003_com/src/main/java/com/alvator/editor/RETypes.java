package com.alvator.editor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * The token types of a language for EditorDocument's highlighting, in the order they are tried.
 */
public class RETypes
{
	public void addTokenType(String name, String regex, Color color)
	{
		m_Types.add(new Type(name, regex, color));
	}

	public List<Type> getTypes()
	{
		return Collections.unmodifiableList(m_Types);
	}

	/**
	 * No keywords unless a subclass knows some.
	 */
	public boolean isKeyword(String token)
	{
		return false;
	}

	/**
	 * Adds the "default" and "keyword" styles and one style per coloured token type.
	 */
	public void setStyles(StyledDocument doc)
	{
		Style def = doc.addStyle("default", null);
		Style keyword = doc.addStyle("keyword", def);
		StyleConstants.setBold(keyword, true);
		StyleConstants.setForeground(keyword, Color.blue.darker());
		for (Type t : m_Types) {
			if (t.color != null) {
				Style s = doc.addStyle(t.name, def);
				StyleConstants.setForeground(s, t.color);
			}
		}
	}

	private final List<Type> m_Types = new ArrayList<Type>();
}
