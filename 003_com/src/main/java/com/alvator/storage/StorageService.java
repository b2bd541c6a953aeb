package com.alvator.storage;

import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * Keeps the live instances of stored classes, unnamed (found again by class) or bound to a name.
 */
public interface StorageService
{
	void init(Properties properties);

	boolean create(String url);

	boolean open(String url);

	void close(boolean commit);

	void commit();

	void bind(Object obj);

	void unbind(Object obj);

	void unbind(Collection<Object> instances);

	void bind(Object obj, String name);

	Object lookup(String name);

	String idString(Object obj);

	List<Object> allInstances(String className);

	List<Object> allInstances(Class<?> cls);
}
