/*
 * Creates coloring algorithms from specs of the form name(config), looking the name up in a static
 * registry that starts with five built-in entries. Every failure logs a warning and returns null
 * instead of throwing.
 */
package com.alvator.map.coloring;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ColoringAlgorithmFactory {
	public static IColoringAlgorithm build(String s) {
		if (s == null) return null;
		int idx = s.indexOf('(');
		// idx <= 0 also rejects an empty name, as in "(red)". A spec with no parenthesis at all
		// gives -1.
		if (idx <= 0) {
			m_Log.warn("Invalid algorithm syntax: " + s);
			return null;
		}
		
		String name = s.substring(0, idx);
		Class<? extends IColoringAlgorithm> cls = MAP.get(name);
		if (cls == null) {
			m_Log.warn("Unknown algorithm: " + name);
			return null;
		}
		
		// The closing parenthesis is optional, so "array(red|blue" gives the config "red|blue".
		String s2 = s.substring(idx + 1);
		if (s2.endsWith(")"))
			s2 = s2.substring(0, s2.length() - 1);
		
		try {
			// newInstance needs a no-argument constructor. Exceptions from setConfig, such as
			// IllegalArgumentException for too few colours, are caught here as well.
			IColoringAlgorithm ca = cls.newInstance();
			ca.setConfig(s2);
			return ca;
		} catch (Exception ex) {
			m_Log.warn("Error instantiating algorithm: " + ex, ex);
			return null;
		}
	}
	
	public static void register(String name, Class<? extends IColoringAlgorithm> cls) {
		MAP.put(name, cls);
	}
	
	private static final Map<String,Class<? extends IColoringAlgorithm>> MAP = new HashMap<>();
	private static final Logger m_Log = Logger.getLogger(ColoringAlgorithmFactory.class);
	
	static {
		register("array", ArrayColoringAlgorithm.class);
		register("gradient2", Gradient2ColoringAlgorithm.class);
		register("gradient3", Gradient3ColoringAlgorithm.class);
		register("image", ImageColoringAlgorithm.class);
		register("lookup", LookupColoringAlgorithm.class);
	}
}
