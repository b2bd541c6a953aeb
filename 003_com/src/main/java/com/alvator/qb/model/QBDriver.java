package com.alvator.qb.model;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import com.alvator.qb.sqlfactory.ISQLFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Meta-information on the drivers. The driver is made up of a key, user-level
 * name and SQL factory.
 * 
 */

public final class QBDriver {

	/**
	 * Returns the driver with the given key.
	 * 
	 * @param key
	 *            the driver key
	 * @return driver
	 */

	public static QBDriver get(String key) {
		// Returns null for an unknown key, and also for a driver whose factory class could not be
		// instantiated.
		return m_Drivers.get(key);
	}

	/**
	 * Returns the user-level name of the driver.
	 * 
	 * @return the user-level name of the driver.
	 */

	public String toString() {
		return m_Name;
	}

	/**
	 * Returns the key of the driver.
	 * 
	 * @return the key of the driver.
	 */

	public String getKey() {
		return m_Key;
	}

	/**
	 * Returns the name of the driver.
	 * 
	 * @return name of the driver.
	 */

	public String getName() {
		return m_Name;
	}

	/**
	 * Returns the SQL factory of the driver.
	 * 
	 * @return SQL factory of the driver.
	 */

	public ISQLFactory getFactory() {
		return m_Factory;
	}

	private String m_Key;
	private String m_Name;
	private ISQLFactory m_Factory;

	private QBDriver(String key, String name, String factory) {
		m_Key = key;
		m_Name = name;

		try {
			// Any failure here, including a missing class, leaves m_Factory null. The static
			// loader then leaves the driver out of the registry.
			m_Factory = (ISQLFactory) Class.forName(factory).newInstance();
		} catch (Throwable e) {
			// while loading the driver factory
			// if the class is not found, exception is not handled
		}
	}

	/**
	 * Must stay above the static block. Static initializers run in textual order, so the map has
	 * to exist before the block fills it.
	 */
	private static Map<String, QBDriver> m_Drivers = new HashMap<String, QBDriver>();

	private static final Logger m_Log = Logger.getLogger(QBDriver.class);

	static {
		// Runs once at class initialization. Any failure is logged, and whatever drivers were
		// registered before it remain.
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			InputStream is = cl.getResourceAsStream("com/alvator/qb/"
					+ "drivers-factory.xml");
			SAXBuilder sb = new SAXBuilder();
			Document doc = sb.build(is);
			Element drivers = doc.getRootElement();

			@SuppressWarnings("unchecked")
			Iterator<Element> it = drivers.getChildren("driver").iterator();
			while (it.hasNext()) {
				Element driver = it.next();
				String key = driver.getAttributeValue("key");
				String name = driver.getAttributeValue("name");
				String factory = driver.getAttributeValue("factory");
				QBDriver d = new QBDriver(key, name, factory);
				// A repeated key replaces the earlier driver with the same key.
				if (d.getFactory() != null)
					m_Drivers.put(key, d);
			}
		} catch (Throwable t) {
			m_Log.error("Can't load drivers-factory.xml: " + t, t);
		}
	}
}
