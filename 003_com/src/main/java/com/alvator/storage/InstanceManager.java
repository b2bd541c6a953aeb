/*
 * Static registry that groups objects by the name of their exact runtime class. addInstance
 * creates the list for a class on first use, getAllInstances returns a read-only view of that
 * list, and removeInstance drops one matching entry. Lookups use the name of the class passed in,
 * so objects whose runtime class is a subclass are not returned for a superclass.
 */
package com.alvator.storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public final class InstanceManager
{
	private InstanceManager()
	{
		
	}
	
	public static void addInstance(Object obj)
	{
		Class<?>		cls		= obj.getClass();
		List<Object>	list	= getList(cls);
		
		// The same object can be added more than once; each add makes a separate entry.
		list.add(obj);
	}
	
	public static List<Object> getAllInstances(Class<?> cls)
	{
		String		key	= cls.getName();
		if (m_Instances.containsKey(key))
			return Collections.unmodifiableList(m_Instances.get(key));
		else
			return Collections.emptyList();
	}
	
	public static void removeInstance(Object obj)
	{
		String key = obj.getClass().getName();

		try
		{
			if (m_Instances.containsKey(key))
				m_Instances.get(key).remove(obj);
		}
		catch (Exception ex)
		{
			Logger.getLogger(InstanceManager.class).warn("removeInstance error: " + ex, ex);
		}
	}

	public static void clear()
	{
		m_Instances.clear();
	}
	
	private static List<Object> getList(Class<?> cls)
	{
		String key = cls.getName();
		
		if (m_Instances.containsKey(key))
			return m_Instances.get(key);
		else
		{
			List<Object> list = new ArrayList<Object>();
			m_Instances.put(key,list);
			return list;
		}
	}

	static Map<String,List<Object>> m_Instances	= new TreeMap<String, List<Object>>();	
}
