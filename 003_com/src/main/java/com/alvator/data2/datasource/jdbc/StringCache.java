/*
 * Interns strings in a bounded map so equal strings passed to get come back as one shared
 * instance. Only the 200 most recently used strings are kept, and older ones are evicted.
 */
package com.alvator.data2.datasource.jdbc;

import java.util.LinkedHashMap;
import java.util.Map;

public class StringCache
{
	public String get(String s)
	{
		if (s == null) {
			return null;
		}
		String value = m_Cache.get(s);
		// On first sighting the string stores itself and is returned unchanged; later equal
		// strings get that stored instance.
		if (value == null) {
			m_Cache.put(s, s);
			return s;
		}
		return value;
	}
	
	private LRUMap m_Cache = new LRUMap();
	
	private static final int MAX_ENTRIES = 200;
	
	private static class LRUMap extends LinkedHashMap<String, String> 
	{
	    LRUMap() 
	    {
	        // Passing true for access order makes each lookup move its entry to the newest end, so
	        // eviction removes the least recently used string.
	        super(MAX_ENTRIES, 0.75f, true);
	    }
	    
	    protected boolean removeEldestEntry(Map.Entry<String, String> eldest) 
	    {
	        // This is checked after every put, so a 201st entry immediately pushes out the eldest.
	        return size() > MAX_ENTRIES;
	    }
	}
}
