/*
 * Builds, on each load call, a map from Category to its list of Type entries out of the XML a
 * subclass supplies through getConfigStream, with labels resolved from the bundle; getCategories
 * and getTypes read that map afterwards. Before the first load the map is empty.
 */
package com.alvator.arch.categorytype;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Categories and their types, read from an XML file:
 * {@code <registry><category name="..."><type name="..."/>...</category>...</registry>}.
 * Labels come from the bundle under the category and type names; a missing key gives the name.
 */
public abstract class AbstractCategoryTypeRegistry
{
	protected AbstractCategoryTypeRegistry (Logger log, ResourceBundle bundle)
	{
		m_Log = log;
		m_Bundle = bundle;
	}

	protected abstract InputStream getConfigStream ();

	protected void load ()
	{
		// Replaced before reading, so a failed or partial parse leaves only the categories read so
		// far, and a missing stream leaves none.
		m_MapCategoryType = new HashMap<Category, List<Type>>();
		try
		{
			InputStream is = getConfigStream();
			if (is == null)
			{
				m_Log.error("No category/type configuration found");
				return;
			}
			try
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// A document with a DOCTYPE declaration makes the parse fail, which is logged
				// below.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Element root = dbf.newDocumentBuilder().parse(is).getDocumentElement();
				NodeList categories = root.getElementsByTagName("category");
				for (int i = 0; i < categories.getLength(); i++)
				{
					Element ce = (Element)categories.item(i);
					String name = ce.getAttribute("name");
					List<Type> types = new ArrayList<Type>();
					// getElementsByTagName finds descendants at any depth, not only direct
					// children.
					NodeList tl = ce.getElementsByTagName("type");
					for (int j = 0; j < tl.getLength(); j++)
					{
						String tn = ((Element)tl.item(j)).getAttribute("name");
						types.add(new Type(tn, label(tn)));
					}
					// Category is equal by name, so a repeated category name keeps the types of
					// its last element.
					m_MapCategoryType.put(new Category(name, label(name)), types);
				}
			}
			finally
			{
				is.close();
			}
		}
		catch (Exception ex)
		{
			m_Log.error("Unable to load categories and types", ex);
		}
	}

	public Set<Category> getCategories ()
	{
		return m_MapCategoryType.keySet();
	}

	public List<Type> getTypes (Category category)
	{
		// Null for a category that was not loaded.
		return m_MapCategoryType.get(category);
	}

	private String label (String name)
	{
		try
		{
			return m_Bundle == null ? name : m_Bundle.getString(name);
		}
		catch (MissingResourceException ex)
		{
			return name;
		}
	}

	protected HashMap<Category, List<Type>> m_MapCategoryType = new HashMap<Category, List<Type>>();

	private final Logger m_Log;
	private final ResourceBundle m_Bundle;
}
