/*
 * Loads a name-to-regular-expression table once, on first use of the class, from an XML file and
 * serves it as a read-only map. The static initializer reads every regexp element under the root,
 * keying it by its name attribute and storing its trimmed text. A TreeMap keeps the names sorted,
 * which fixes the order callers see when iterating. Any load failure is logged and leaves the map
 * empty or partly filled, without failing class initialization.
 */
package com.alvator.data2.attributes.ui;

import com.alvator.arch.Elixir;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import com.alvator.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Catalog of standard regular expressions.
 */
public class RegExpCatalog
{
	/**
	 * Returns an unmodifiable map of standard regular expressions.
	 * 
	 * @return an unmodifiable map of standard regular expressions 
	 */
	public static Map<String, String> getStandardRegExps() { return Collections.unmodifiableMap(STANDARD_REGEXPS); }
	
// STATIC VARIABLES
// -----------------------------------------------------------------------------------
	private static final String FILENAME = "regexp-catalog.xml";
	private static final Logger m_Log = Logger.getLogger(RegExpCatalog.class);
	private static final Map<String, String> STANDARD_REGEXPS = new TreeMap<String, String>();
	
	static {
		InputStream in = null;
		try {
			in = getConfigStream();
			
			if (in != null) {
				SAXBuilder sb = new SAXBuilder();
				Document dataTypes = sb.build(in);
				Element root = dataTypes.getRootElement();
				List children = root.getChildren("regexp");
				Iterator it = children.iterator();
				Element child;
				String name;
				String value;
				
				while (it.hasNext()) {
					child = (Element)it.next();
					name = child.getAttributeValue("name");
					value = child.getTextTrim();
					// A repeated name overwrites the earlier entry, so the last one wins. A
					// missing name attribute gives a null key, which TreeMap rejects with an
					// exception that ends the load.
					STANDARD_REGEXPS.put(name, value);
				}
			}
		} catch(Throwable t) {
			m_Log.error("Can't load standard regexps: "+t, t);
		} finally {
			// Runs on every path, including after a parse error.
			FileUtil.close(in);
		}
	}
	
	/*
	 * Looks for configuration file in 2 places:
	 * 1.  <config dir>/<file>
	 * 2.  config/<file> on the classpath
	 */
	private static InputStream getConfigStream() {
		// A file in the configuration directory takes precedence over the classpath copy.
		File file = new File(Elixir.getConfigDir(), FILENAME);

		if (file.exists()) {
			try {
				return new FileInputStream(file);
			} catch(FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
		}

		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		// Returns null if the resource is absent too, and the map then stays empty.
		return cl.getResourceAsStream("config/"+FILENAME);
	}
}
