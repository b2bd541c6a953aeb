/*
 * Holds barcode categories and their types, loaded from the barcode.xml resource in the
 * constructor, with one shared instance in BARCODE_REGISTRY. clone gives a copy whose lists are
 * independent, and retainCategory, retainType and removeType narrow the category-to-type map in
 * place.
 */
package com.alvator.barcode;

import com.alvator.arch.categorytype.AbstractCategoryTypeRegistry;
import com.alvator.arch.categorytype.Category;
import com.alvator.arch.categorytype.Type;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class BarcodeRegistry
	extends AbstractCategoryTypeRegistry
	implements Cloneable
{

	static public BarcodeRegistry BARCODE_REGISTRY = new BarcodeRegistry();

	public BarcodeRegistry ()
	{
		super(Logger.getLogger(BarcodeRegistry.class), I18N.BARCODE);
		load();
	}
	
	protected InputStream getConfigStream ()
	{		
		return getClass().getClassLoader().getResourceAsStream("com/alvator/barcode/resources/barcode.xml");
	}
	
	/**
	 * The new registry loads its own config, then takes this map with a fresh list per category,
	 * so narrowing the clone leaves this registry's lists untouched.
	 */
	public Object clone ()
	{
		BarcodeRegistry br = new BarcodeRegistry();
		br.m_MapCategoryType = (HashMap<Category, List<Type>>) m_MapCategoryType.clone();
		Set<Category> keys = br.m_MapCategoryType.keySet();
		for (Category category : keys)
		{
			List<Type> list = br.m_MapCategoryType.get(category);
			br.m_MapCategoryType.put(category, new ArrayList<Type>(list));
		}
		return br;
	}

	/**
	 * Keeps only the types of cate whose name ends with the given suffix.
	 */
	public  void retainType (Category cate, String type)
	{
		List<Type> list = m_MapCategoryType.get(cate);
		List<Type> listToRemove = new ArrayList<Type>();
		for (Type type2 : list)
		{
			if (! type2.getName().endsWith(type))
			{
				listToRemove.add(type2);
			}
		}
		list.removeAll(listToRemove);
	}

	/**
	 * A type is queued if its name ends with any of the given suffixes; the break stops it being
	 * queued twice.
	 */
	public  void removeType (Category cate, String[] types)
	{
		List<Type> list = m_MapCategoryType.get(cate);
		List<Type> listToRemove = new ArrayList<Type>();
		for (Type type2 : list)
		{
			for (int i = 0; i < types.length; i++)
			{
				if (type2.getName().endsWith(types[i]))
				{
					listToRemove.add(type2);
					break;
				}
			}
		}
		list.removeAll(listToRemove);
	}

	/**
	 * If cate had no entry, it ends up as the only key, mapped to null.
	 */
	public  void retainCategory (Category cate)
	{
		List<Type> list = m_MapCategoryType.remove(cate);
		m_MapCategoryType.clear();
		m_MapCategoryType.put(cate, list);
	}
}
