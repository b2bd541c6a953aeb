package com.alvator.data2.datasource.xml;

import java.util.HashMap;

/**
 * Looks up variable values in a map.
 * key and defaultvalue are delimited by = char.
 * e.g. 
 * <p/>
 * key="name",defaultvalue="value"
 * ==> name=value
 *<br/>
 * key="name",defaultvalue=null
 * ==> name
 * <p/>
 * in case if no value is found in the hashmap lookup, the defaultvalue will be return.
 */
public final class VariableSubstitutionCallback implements VariableSubstitution.ICallback
	{
	private static final char EQUAL = '=';
	
	private HashMap m_Map;

	public VariableSubstitutionCallback(HashMap map)
		{
		m_Map = map;
		}

	public String getValue(String s)
		{
		String key = s;
		String defaultValue = null;
		
		int index = -1;
		
		// index > 0, so a leading '=' stays part of the key. "host=localhost" gives key "host" and
		// default "localhost"; "host=" gives a null default.
		if ((index=s.indexOf(EQUAL)) > 0)
			{
			final int strLen = s.length();
          key = s.substring(0,index);
		    if ((++index) < strLen) 
		    	defaultValue = s.substring(index,strLen);
          }
		
		Object objValue = m_Map.get(key);
		if (objValue != null)
			{
			// Map values must be Strings, or this cast fails.
			return (String)objValue;
			}
		return defaultValue;
		}
	}
