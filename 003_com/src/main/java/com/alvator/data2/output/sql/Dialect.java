/*
 * Keeps a process-wide registry of SQL dialects, filled once by the static initializer from an XML
 * file in the config directory or, if that file is absent, from the classpath. Each dialect holds
 * attributes, type names keyed by data type name, and JDBC properties, and may name a parent
 * dialect. Type and attribute lookups fall back along that chain, and properties merge from the
 * root down. A separate map ties driver names to dialect names, with one default dialect.
 */
package com.alvator.data2.output.sql;

import com.alvator.arch.Elixir;
import com.alvator.data2.DataType;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import com.alvator.util.FileUtil;
import com.alvator.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Dialect {
	
	public static Dialect getInstance(String name) {
		// Returns null for an unregistered name.
		return m_Dialects.get(name);
	}
	
	public static String[] getNames() {
		String[] ret = new String[m_Dialects.size()];
		m_Dialects.keySet().toArray(ret);
		Arrays.sort(ret);
		return ret;
	}
	
	public static String[] getAttributeNames() {
		return ALL;
	}
	
	public static String getDriverDialect(String driver) {
		if (driver == null) {
			return null;
		}
		return m_DialectMap.get(driver);
	}
	
	public static String getDefaultDialect() {
		return m_DefaultDialect;
	}

	/**
	 * Registers itself under its name, replacing any dialect already registered with that name.
	 */
	public Dialect(String name) {
		m_Name = name;
		m_Dialects.put(m_Name, this);
	}

	public void setAttribute(String key, String value) {
		m_Attributes.put(key, value);
	}
	
	public String getName() {
		return m_Name;
	}
	
	@Override
	public String toString() {
		return m_Name;
	}
	
	public void addType(String id, String value) {
		m_Types.put(id, value);
	}
	
	public String getTypeName(DataType type) {
		return getTypeName(type.getTypeName());
	}
	
	/**
	 * A miss falls back to the parent dialect. A value found there is copied into this dialect's
	 * map, so later changes to the parent no longer reach this id.
	 */
	public String getTypeName(String id) {
		String ret = m_Types.get(id);
		if (ret == null && StringUtil.notEmpty(m_Extends)) {
			Dialect next = Dialect.getInstance(m_Extends);
			if (next != null) {
				ret = next.getTypeName(id);
				if (ret != null) {
					// local caching, tradeoff space for time
					m_Types.put(id, ret);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Uses the same fallback and copying as getTypeName, for attributes.
	 */
	public String getAttribute(String key) {
		String ret = m_Attributes.get(key);
		if (ret == null && StringUtil.notEmpty(m_Extends)) {
			Dialect next = Dialect.getInstance(m_Extends);
			if (next != null) {
				ret = next.getAttribute(key);
				if (ret != null) {
					// local caching, tradeoff space for time
					m_Attributes.put(key, ret);
				}
			}
		}
		return ret;
	}
	
	public void addProperty(String name,
			String value) {
		m_Properties.setProperty(name, value);
	}
	
	public Properties getProperties() {
		Properties props = new Properties();
		buildProperties(props);
		return props;
	}
	
	/**
	 * Parents fill props first and this dialect's entries are put last, so a child's value
	 * overrides the same key from any ancestor.
	 */
	protected void buildProperties(Properties props) {
		if (StringUtil.notEmpty(m_Extends)) {
			Dialect next = Dialect.getInstance(m_Extends);
			if (next != null) {
				next.buildProperties(props);
			}
		}
		props.putAll(m_Properties);
	}
	
	private Map<String, String> m_Attributes = 
			new HashMap<String, String>();
	private Map<String, String> m_Types = 
			new HashMap<String, String>();
	private Properties m_Properties = new Properties();
	

	public static final String TABLE_OPTIONS = "tableOptions";
	public static final String BATCH_SIZE = "batchSize";

	private static final String FILENAME = "jdbc-dialects.xml";

	private static final String[] ALL = new String[] {
		TABLE_OPTIONS, BATCH_SIZE
	};

	private static Map<String, Dialect> m_Dialects = 
			new HashMap<String, Dialect>();
	private static Map<String, String> m_DialectMap = 
			new HashMap<String, String>();
	private static String m_DefaultDialect;
	
	private static final Logger m_Log = 
		Logger.getLogger(Dialect.class);

	static {
		// Static initializers run in textual order, so this block runs after the maps and logger
		// above are set. Moving those fields below it would leave them null here or reset them
		// afterwards.
		loadDialects();
	}

	private static void loadDialects() {
		m_Log.info("Loading dialects");
		InputStream in = null;
		// Any failure, including a missing dialect-map element, is only logged and keeps whatever
		// was registered before it. The driver map loads before the dialects, so a failure in the
		// map leaves no dialects registered.
		try {
			in = getConfigStream();
			if (in != null) {
				SAXBuilder sb = new SAXBuilder();
				Document dataTypes = sb.build(in);
				Element root = dataTypes.getRootElement();
				
				loadMap(root);
				loadDialects(root);
			}
		} catch (Exception ex) {
			m_Log.error("Error loading datatypes.xml: " + ex, ex);
		} finally {
			FileUtil.close(in);
		}
	}
	
	private static void loadMap (Element root) {
		Element dialectMap = root.getChild("dialect-map");
		m_DefaultDialect = dialectMap.getAttributeValue("default");
		m_DialectMap = new HashMap<String, String>();
		Iterator<Element> drivers = dialectMap.getChildren("driver").iterator();
		while (drivers.hasNext()) {
			Element driver = drivers.next();
			String name = driver.getAttributeValue("name");
			String dialect = driver.getAttributeValue("dialect");
			m_DialectMap.put(name, dialect);
		}
	}
	
	private static void loadDialects (Element root) {
		Iterator<Element> it = root.getChildren("dialect").iterator();
		while (it.hasNext()) {
			Element dialect = it.next();
			String name = dialect.getAttributeValue("name");
			String ext = dialect.getAttributeValue("extends");
			if (name != null) {
				Dialect d = new Dialect(name);
				if (StringUtil.notEmpty(ext)) {
					d.setExtends(ext);
				}
				// Only the names in ALL, tableOptions and batchSize, are copied from the element's
				// XML attributes.
				String[] attrs = getAttributeNames();
				for (int i = 0; i < attrs.length; i++) {
					String value = dialect.getAttributeValue(attrs[i]);
					if (value != null) {
						d.setAttribute(attrs[i], value);
					}
				}
				addDataTypes(d, dialect.getChild("datatypes"));
				addProperties(d, dialect.getChild("properties"));
			}
		}
	}

	public void setExtends(String dialect) {
		m_Extends = dialect;
	}
	
	private static void addDataTypes (Dialect d, Element datatypes) {
		if (datatypes != null) {
			Iterator<Element> types = datatypes.getChildren("type").iterator();
			while (types.hasNext()) {
				Element type = types.next();
				String id = type.getAttributeValue("id");
				String value = type.getAttributeValue("value");
				// A type entry that lacks either its id or its value is skipped silently, and
				// addProperties does the same for properties.
				if (id != null && value != null) {
					d.addType(id, value);
				}
			}
		}
	}
	
	private static void addProperties (Dialect d, Element properties) {
		if (properties != null) {
			Iterator<Element> props = properties.getChildren("property").iterator();
			while (props.hasNext()) {
				Element prop = props.next();
				String id = prop.getAttributeValue("name");
				String value = prop.getAttributeValue("value");
				if (id != null && value != null) {
					d.addProperty(id, value);
				}
			}
		}
	}

	private static InputStream getConfigStream() {
		// A file in the config directory is used first. If it exists but cannot be opened, null is
		// returned and the classpath copy under config/ is not tried. A null result means nothing
		// is loaded.
		File file = new File(Elixir.getConfigDir(), FILENAME);

		if (file.exists()) {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		}

		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return cl.getResourceAsStream("config/" + FILENAME);
	}

	private String m_Extends;
	private String m_Name;
}
