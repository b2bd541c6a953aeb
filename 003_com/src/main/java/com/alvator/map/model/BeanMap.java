/*
 * Maps XML tag names to model bean class names, and turns those names into SAX reader and writer
 * objects. It appends "SAX" or "SAXOut" to the class name and loads that class through the current
 * thread's context class loader. The static block fills the map when the class initializes, and
 * add can extend or replace entries later. Lookups that fail return null instead of throwing.
 */
package com.alvator.map.model;

import com.alvator.sax.IBean;
import com.alvator.sax.IBeanSAXOut;
import com.alvator.sax.SAXDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public  class BeanMap {
	public static SAXDelegate getSAXDelegate(String tag) {
		SAXDelegate ret = null;
		// For an unknown tag, get returns null, so the name becomes "nullSAX". That class fails to
		// load, which logs an error and returns null.
		String saxDelegateClass =m_SAX.get(tag) + "SAX";
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		try {

			Class cls = Class.forName(saxDelegateClass,true,cl);
			if ( cls != null) {
				// newInstance needs a no-argument constructor; for example, BasicMapSourceSAX's
				// default constructor binds it to the "basic-mapsource" tag and a fresh bean.
				ret = (SAXDelegate)cls.newInstance();
			}
		} catch(Exception ex) {
			m_Log.error("Error loading SAXDelegate for " + tag,ex);
		}

		return ret;
	}


	public static IBeanSAXOut getSAXOutputter(IBean bean) {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		// For example, com.alvator.map.model.Font gives com.alvator.map.model.FontSAXOut.
		String saxOutClass = bean.getClass().getName() + "SAXOut";

		// First try to based the outputter on the name of the class.
		try {
			// The bean's own class name is tried first, and any failure here is swallowed so the
			// tag map can be tried next.
			Class cls = Class.forName(saxOutClass,true,cl);

			if ( cls != null) {
				return (IBeanSAXOut)cls.newInstance();
			}

		} catch (Exception ignore) {
			// fall back to the tag map below
		}

		// otherwise use map
		saxOutClass = m_SAX.get(bean.getTagName()) + "SAXOut";
		try {
			Class cls = Class.forName(saxOutClass,true,cl);
			if ( cls != null) {
				return (IBeanSAXOut)cls.newInstance();
			}
		} catch(Exception ex) {
			m_Log.error("Error loading SAXOut for " + bean.getTagName(),ex);
		}

		return null;

	}

	public static void add(String tag,String beanClass) {
		// A repeated tag replaces the earlier class name.
		m_SAX.put(tag,beanClass);
	}

	public static String[] beanNames() {
		List<String> list = new ArrayList<String>();

		// The values are bean class names, not tags, so a class registered under two tags appears
		// twice.
		list.addAll(m_SAX.values());
		Collections.sort(list);

		String[] ret = new String[list.size()];
		list.toArray(ret);
		return ret;
	}

	/**
	 * A plain HashMap with no synchronization, written by add and by the static block below.
	 */
	private static Map<String, String> m_SAX = new HashMap<String, String>();

	private static final Logger m_Log = Logger.getLogger(BeanMap.class);

	static {
		// SAX/SAXOut streaming
		try {
            add("basic-mapsource","com.alvator.map.model.BasicMapSource");
            add("ds-mapsource","com.alvator.map.model.DSMapSource");
            add("font","com.alvator.map.model.Font");
            add("format","com.alvator.map.model.Format");
            add("layer","com.alvator.map.model.Layer");
            add("legend","com.alvator.map.model.Legend");
            add("mapfile","com.alvator.map.model.MapFile");
            add("mapsource","com.alvator.map.model.MapSource");
            add("metadata","com.alvator.map.model.Metadata");
            add("param","com.alvator.map.model.Parameter");
            add("security","com.alvator.map.model.Security");
            add("shapefile","com.alvator.map.model.Shapefile");
            add("title","com.alvator.map.model.Title");
		} catch(Exception ex) {
			System.err.println("Unable to initialize BeanMap" );
			ex.printStackTrace();
		}
	}


}
