/*
 * Maps data store type strings to three things held in static tables: the class name of the
 * listener that writes output, the prefix of that type's property names, and a codec that converts
 * between XML elements, graph nodes and DataStore objects. The static initializer fills the tables
 * with the built-in types, and register and registerCodec can add or replace entries later. A
 * store usually comes from buildDataStore; getDataListener then turns it into a configured
 * DataListener2 by loading the mapped class and copying the built property map onto its bean
 * setters.
 */
package com.alvator.data2.datasource.composite;

import com.alvator.canvas.graph.Node;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener2;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.codec.BinaryCodec;
import com.alvator.data2.datasource.codec.CSVCodec;
import com.alvator.data2.datasource.codec.ConnectionPoolCodec;
import com.alvator.data2.datasource.codec.GoogleSpreadsheetCodec;
import com.alvator.data2.datasource.codec.JDBCCodec;
import com.alvator.data2.datasource.codec.JDBCJNDICodec;
import com.alvator.data2.datasource.codec.JSONCodec;
import com.alvator.data2.datasource.codec.JavaCodec;
import com.alvator.data2.datasource.codec.TextCodec;
import com.alvator.data2.datasource.codec.XLSCodec;
import com.alvator.data2.datasource.codec.XMLCodec;
import com.alvator.data2.output.IDataStore2;
import com.alvator.ensemble.ds.DSUtil;
import org.jdom2.Element;
import com.alvator.util.StringUtil;
import org.apache.commons.beanutils.BeanMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class DataStoreRegistry {

	public static void register(String name, String prefix, String clsName) {
		// Registering an existing name replaces both its class name and its prefix.
		m_Map.put(name, clsName);
		m_Prefixes.put(name, prefix);
	}

	public static String[] getNames() {
		// The TreeSet sorts the names and drops a duplicate if the Java type was also registered;
		// with the built-in entries this gives 12 names, the 11 registered plus the Java type,
		// which has a codec but no class entry.
		Set<String> keys = new TreeSet<String>();
		keys.addAll(m_Map.keySet());
		keys.add(DataStore.TYPE_JAVA);
		String[] ret = new String[keys.size()];
		keys.toArray(ret);
		return ret;
	}

	public static String getPrefix(String name) {
		String ret = m_Prefixes.get(name);
		if (ret == null) {
			// Types without a registered prefix, the Java type among them, fall back to "Java_",
			// which matches the "Java_ClassName" property read in getDataListener.
			ret = "Java_";
		}
		return ret;
	}

	public static DataStore buildDataStore(Element e) {
		String type = e.getAttributeValue("type");
		// The element's type attribute picks the codec; an unknown or missing type yields a bare
		// DataStore of that type with no name, properties or parameters.
		DataStoreCodec codec = m_Codecs.get(type);
		if (codec != null) {
			DataStore store = codec.buildDataStore(e);
			// The name comes from the outer element and is set after the codec has built the
			// store, overriding any name the codec set.
			store.setName(e.getAttributeValue("name"));
			return store;
		}
		return new DataStore(type);
	}

	public static Element buildElement(Node go) {
		String type = go.getUserProperty("DataStore_Type");
		DataStoreCodec codec = m_Codecs.get(type);
		if (codec != null) {
			return codec.buildElement(go);
		}
		// Also reached for the None type, which has no codec.
		return null;
	}

	public static DataStore buildDataStore(Node go) {
		// first build the element
		Element holder = new Element("holder");
		// The holder supplies the type attribute that buildDataStore(Element) dispatches on; it
		// has no name attribute, so the resulting store's name is null.
		holder.setAttribute("type", go.getUserProperty("DataStore_Type"));
		Element child = buildElement(go);
		if (child != null) {
			holder.addContent(child);
		}
		// now build the data store from the element
		return buildDataStore(holder);
	}

	public static DataListener2 getDataListener(PushContext cxt, DataStore ds) throws DataException {
		String type = ds.getType();
		// Built outside the try block, so failures here propagate unwrapped.
		Map<String, Object> props = DSUtil.buildMap(cxt, type, ds);
		String clsName = m_Map.get(type);
		// The Java type has no class entry, so its class name comes from the store's own property;
		// a type with no class name at all is tried as a class name itself.
		if (DataStore.TYPE_JAVA.equals(type)) {
			clsName = ds.getProperty("Java_ClassName");
		}
		if (StringUtil.isEmpty(clsName)) {
			clsName = type;
		}
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			// Loaded and initialized through the thread's context class loader; newInstance needs
			// an accessible no-argument constructor.
			Class<?> cls = Class.forName(clsName, true, cl);
			DataListener2 dl = (DataListener2) cls.newInstance();
			// Use reflection to set properties.
			BeanMap beanMap = new BeanMap(dl);
			for (Map.Entry<String, Object> entry : props.entrySet()) {
				String name = entry.getKey();
				// Entries without a matching setter are skipped, so the map may carry more keys
				// than the listener uses.
				if (beanMap.getWriteMethod(name) != null) {
					// The wizard writes "Yes"/"No"; a boolean setter takes "Yes" as true.
					boolean yes = beanMap.getType(name) == Boolean.TYPE && "Yes".equals(entry.getValue());
					beanMap.put(name, yes ? Boolean.TRUE : entry.getValue());
				}
			}

			//set the datastore if relevant
			if (dl instanceof IDataStore2) {
				((IDataStore2) dl).setDataStore(ds);
			}
			return dl;
		} catch (Exception ex) {
			// Any failure here, such as a missing class, a class that is not a DataListener2 or a
			// rejected property value, is wrapped in one DataException.
			throw new DataException("Unable to initialize DataStore: " + ex, ex);
		}
	}

	public static void registerCodec(String type, DataStoreCodec codec) {
		// A later call for the same type replaces its codec.
		m_Codecs.put(type, codec);
	}

	private static Map<String, String> m_Map;
	private static Map<String, String> m_Prefixes;
	private static Map<String, DataStoreCodec> m_Codecs;

	static {
		// The maps must exist before the register calls below run; the TreeMap keeps class entries
		// sorted by type name.
		m_Map = new TreeMap<String, String>();
		m_Prefixes = new HashMap<String, String>();
		register(DataStore.TYPE_NONE, "Null_", "com.alvator.data2.output.NullDataStore");
		register(DataStore.TYPE_BINARY, "Binary_", "com.alvator.data2.output.BinaryDataStore");
		register(DataStore.TYPE_CSV, "CSV_", "com.alvator.data2.output.CSVDataStore");
		register(DataStore.TYPE_EXCEL, "Excel_", "com.alvator.data2.output.ExcelDataStore2");
		register(DataStore.TYPE_JDBC, "JDBC_", "com.alvator.data2.output.JDBCDataStore");
		register(DataStore.TYPE_JSON, "JSON_", "com.alvator.data2.output.JSONDataStore");
		register(DataStore.TYPE_CONNECTION_POOL, "JDBC_", "com.alvator.data2.output.JDBCConnectionPoolStore");
		register(DataStore.TYPE_XML, "XML_", "com.alvator.data2.output.XMLDataStore");
		register(DataStore.TYPE_TEXT, "Text_", "com.alvator.data2.output.TextDataStore");
		register(DataStore.TYPE_JDBC_JNDI, "JDBC_", "com.alvator.data2.output.JDBCJNDIStore");
		register(DataStore.TYPE_GOOGLE_SPREADSHEET, "GoogleSpreadsheet_", "com.alvator.data2.output.GoogleSpreadsheetDataStore");

		// The None type gets no codec, so its nodes build no element and its XML builds a bare
		// DataStore.
		m_Codecs = new HashMap<String, DataStoreCodec>();
		registerCodec(DataStore.TYPE_BINARY, new BinaryCodec());
		registerCodec(DataStore.TYPE_CSV, new CSVCodec());
		registerCodec(DataStore.TYPE_JAVA, new JavaCodec());
		registerCodec(DataStore.TYPE_JDBC, new JDBCCodec());
		registerCodec(DataStore.TYPE_JSON, new JSONCodec());
		registerCodec(DataStore.TYPE_CONNECTION_POOL, new ConnectionPoolCodec());
		registerCodec(DataStore.TYPE_JDBC_JNDI, new JDBCJNDICodec());
		registerCodec(DataStore.TYPE_TEXT, new TextCodec());
		registerCodec(DataStore.TYPE_EXCEL, new XLSCodec());
		registerCodec(DataStore.TYPE_XML, new XMLCodec());
		registerCodec(DataStore.TYPE_GOOGLE_SPREADSHEET, new GoogleSpreadsheetCodec());
	}

}
