package com.alvator.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Replaces ${name} variables in strings with values obtained from a callback or a map.
 */
public class VariableSubstitution {
	
	//////////////////////////////////////////////////////////////////////////////
	// Callback Interface
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Interface used to obtain values of variables.
	 */
	public interface ICallback
	{
		/**
		 * Gets the current value of the specified
		 * variable.
		 * @param variable the variable whose value we want.
		 * @return the current value of the variable.
		 */
		public String getValue(String variable);		
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Callback Implementation
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * The ICallback implementation that obtains
	 * values for variables from a Map.
	 */
	private static class MapCallback implements ICallback
	{
		private Map<String, String> m_Map;
		
		public MapCallback(Map<String, String> map)
		{
			m_Map = map;
		}
		
		@Override
		public String getValue(String variable)
		{
			// A missing key yields null, which leaves the variable unreplaced.
			return m_Map.get(variable);
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Static Entry Points
	//////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Substitutes for variables in the form of the property notation.
	 * If a variable isn't found in the specified callback then it
	 * will be left in the property notation.
	 * @param s the string to perform the substitution on.
	 * @param c the callback implementation to use for obtaining the values.
	 * @return the same string with any variables replaced (or left in place).
	 */
	public static String substitute(String s, ICallback c)
	{
		VariableSubstitution vs = new VariableSubstitution(c);
		return vs.substitute(s);
	}
	
	/**
	 * Substitutes for variables in the form of the property notation.
	 * If a variable isn't found in the specified map then it
	 * will be left in the property notation.
	 * @param s the string to perform the substitution on.
	 * @param map the map used for looking up values for the variables.
	 * @return the same string with any variables replaced (or left in place).
	 */
	public static String substitute(String s, Map<String, String> map)
	{
		VariableSubstitution vs = new VariableSubstitution(map);
		return vs.substitute(s);
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Instance Data
	//////////////////////////////////////////////////////////////////////////////
	
	private ICallback m_Callback;
	
	//////////////////////////////////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////////////////////////////////
	
	public VariableSubstitution(Map<String, String> map)
	{
		// Wrapping the map gives both constructors the same lookup path.
		this(new MapCallback(map));
	}
	
	public VariableSubstitution(ICallback callback)
	{
		m_Callback = callback;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Operations
	//////////////////////////////////////////////////////////////////////////////
	
	public String substitute(String source)
	{
		// There's nothing to do for null strings
		if (source == null) {
			return null;
		}
		
		// Check if there are variables to substitute.
		if (source.indexOf('$') < 0) {
			return source;
		}
		
		// Now lets find the parameters
		String[] params = findParameters(source);
		
		// If no params then just return the source
		if (params.length == 0) {
			return source;
		}
		
		// Now build the result string (with substitutions)
		return buildResult(source, params);
	}
	
	private String getSetting(String key)
	{
		return m_Callback.getValue(key);
	}

	/**
	 * Returns every "${name}" occurrence, delimiters included, in source order with duplicates
	 * kept. A backslash makes the following character skip the scan, so "\${a}" is not collected,
	 * and a char of 0 ends the scan.
	 */
	private String[] findParameters(String s)
	{
		StringStepper ss = new StringStepper(s);
		List<String> list = new ArrayList<String>();
		for(;;) {
			char c = ss.getChar();
			if (c == 0) {
				break;
			}
			else if (c == '\\') {
				// Skip the escaped character
				ss.advance();
				ss.advance();
			}
			else if (c == '$') {
				// A '$' not followed by '{' is left as ordinary text.
				ss.advance();
				char d = ss.getChar();
				if (d == '{') {
					ss.advance();
					int start = ss.getIndex();
					while(ss.getChar() != '}' && !ss.atEnd()) {
						ss.advance();
						if (ss.getChar() == '\\') {
							ss.advance();
						}
					}
					// An unterminated "${" is left as text.
					if (ss.atEnd()) {
						break;
					}
					int stop = ss.getIndex();
					// Moving back 2 includes "${" and adding 1 includes "}". In "x${ab}", start is
					// 3 and stop is 5, giving "${ab}".
					list.add(s.substring(start-2, stop+1));
				}
			}
			else {
				ss.advance();
			}
		}
		String[] ret = new String[list.size()];
		list.toArray(ret);
		return ret;
	}
	
	private String buildResult(String s, String[] keys)
	{
		String ret = s;
		for (int i=0; i<keys.length; i++) {
			// Strips the delimiters: "${ab}" becomes "ab".
			String key = keys[i].substring(2,keys[i].length()-1);
			String value = getSetting(key);
			// Variables without a value stay in place, as documented.
			if (value != null) {
				ret = StringUtil.findAndReplace(ret, keys[i], value);
			}
		}
		return ret;
	}
	
}
