/*
 * StorageService kept wholly in memory. The lifecycle calls init, close and commit do nothing, and
 * create and open always report success. Objects bound without a name go into the static
 * InstanceManager registry shared by all instances, while named objects go into this instance's
 * sorted map.
 */
package com.alvator.storage;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class InMemoryServices implements StorageService
{
	public void init(Properties properties)
	{
	}

	public boolean create(String url)
	{
		return true;
	}

	public boolean open(String url)
	{
		return true;
	}

	public void close(boolean commit)
	{
	}

	public void commit()
	{
	}

	public void bind(Object obj)
	{
		InstanceManager.addInstance(obj);
	}

	public void unbind(Object obj)
	{
		InstanceManager.removeInstance(obj);
	}

	public void bind(Object obj, String name)
	{
		// Binding a name twice keeps only the latest object; a null name makes the TreeMap throw
		// NullPointerException.
		m_NameMap.put(name,obj);
	}

	public Object lookup(String name)
	{
		return m_NameMap.get(name);
	}

	public String idString(Object obj)
	{
		return obj.toString();
	}

	public void unbind(Collection<Object> instances)
	{
		for (Object obj : instances)
		{
			unbind(obj);
		}
	}

	public List<Object> allInstances(String className)
	{
		ClassLoader	cl	= Thread.currentThread().getContextClassLoader();
		try
		{
			// The class is loaded and initialized through the context class loader; an unknown
			// name yields an empty list instead of an exception.
			Class<?>	cls	= Class.forName(className,true,cl);
			return InstanceManager.getAllInstances(cls);
		}
		catch (ClassNotFoundException ex)
		{
			return Collections.emptyList();
		}
	}

	public List<Object> allInstances(Class<?> cls)
	{
		return InstanceManager.getAllInstances(cls);
	}

	private Map<String,Object>	m_NameMap	= new TreeMap<String, Object>();
}
