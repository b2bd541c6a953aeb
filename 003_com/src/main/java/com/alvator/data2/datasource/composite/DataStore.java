/*
 * Holds the definition of one output data store: a type string taken from the TYPE_ constants, a
 * name, an optional data source, string properties and an ordered parameter list. Callers fill it
 * through the setters and read properties and parameters back as read-only views. Sorting uses the
 * name alone, while equality and hashing use the type, the name and the data source's name, so two
 * stores can sort as equal yet not be equal.
 */
package com.alvator.data2.datasource.composite;

import com.alvator.arch.IRenderable2;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * DataStores are used to generate output.
 */
public class DataStore implements IRenderable2, Comparable<DataStore> {

	public static final String RESULT = "[Result]";

	// Type identifiers
	public static final String TYPE_XML = "XML File";
	public static final String TYPE_EXCEL = "Excel File";
	public static final String TYPE_CSV = "CSV File";
	public static final String TYPE_TEXT = "Text File";
	public static final String TYPE_JDBC = "JDBC";
	public static final String TYPE_GOOGLE_SPREADSHEET = "Google Spreadsheet";
	public static final String TYPE_CONNECTION_POOL = "Connection Pool";
	public static final String TYPE_JDBC_JNDI = "JDBC JNDI";
	public static final String TYPE_NONE = "None";
	public static final String TYPE_JAVA = "Custom Java DataStore";
	public static final String TYPE_BINARY = "Binary";
	public static final String TYPE_JSON = "JSON File";
	/**
	 * Only this type makes isResult true; DataStoreRegistry registers neither a class nor a codec
	 * for it.
	 */
	public static final String TYPE_RESULT = "Result";

	// JDBC Parameters
	public static final String JDBC_CONTEXTFACTORY = "JDBC_ContextFactory";
	public static final String JDBC_RESOURCE = "JDBC_Resource";
	public static final String JDBC_FilEURL = "JDBC_FileURL";
	public static final String JDBC_APPEND = "JDBC_Append";
	public static final String JDBC_DRIVER = "JDBC_Driver";
	public static final String JDBC_DIALECT = "JDBC_Dialect";
	public static final String JDBC_EXISTS = "JDBC_Exists";
	public static final String JDBC_PASSWORD = "JDBC_Password";
	public static final String JDBC_TABLE_NAME = "JDBC_TableName";
	public static final String JDBC_URL = "JDBC_URL";
	public static final String JDBC_USER = "JDBC_User";
	public static final String JDBC_AUTO_COMMIT = "JDBC_AutoCommit";
	public static final String JDBC_UPDATE_INSERT = "JDBC_UpdateInsert";
	public static final String JDBC_ERROR_STORE_URL = "JDBC_ErrorStoreURL";

	public DataStore() {

	}

	/**
	 * Leaves the name unset; toString and compareTo both accept a null name.
	 */
	public DataStore(String type) {
		m_Type = type;
	}

	public boolean isResult() {
		return TYPE_RESULT.equals(m_Type);
	}

	public void setName(String name) {
		m_Name = name;
	}

	public String getName() {
		return m_Name;
	}

	public void setType(String type) {
		m_Type = type;
	}

	public String getType() {
		return m_Type;
	}

	public void setProperty(String name, String value) {
		// Backed by a HashMap, so setting the same name again replaces its earlier value.
		m_Properties.put(name, value);
	}

	public String getProperty(String name) {
		return m_Properties.get(name);
	}

	public void setDataSource(IDataSource src) {
		m_DataSource = src;
	}

	public IDataSource getDataSource() {
		return m_DataSource;
	}

	public List<Parameter> getParameters() {
		// The view is read-only but live: parameters added later through addParameter show up in a
		// list obtained earlier.
		return Collections.unmodifiableList(m_Parameters);
	}

	public void addParameter(Parameter p) {
		// Parameters keep insertion order, and duplicates are kept.
		m_Parameters.add(p);
	}

	public Map<String, String> getProperties() {
		return Collections.unmodifiableMap(m_Properties);
	}

	public Icon getRenderableIcon() {
		// No icon is supplied; the renderable name is the store name, which may be null.
		return null;
	}

	public String getRenderableName() {
		return m_Name;
	}

	/**
	 * Orders by name alone, so a sorted set keeps one store per name even when their types differ.
	 * A store without a name comes first.
	 */
	public int compareTo(DataStore o) {
		return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(m_Name, o.m_Name);
	}

	/**
	 * Compares the type, name and data source name; properties and
	 * parameters are not compared.
	 */
	public boolean equals(Object rhs) {
		if (!(rhs instanceof DataStore)) {
			return false;
		}
		DataStore other = (DataStore) rhs;
		if (!same(m_Type, other.m_Type)) {
			return false;
		}
		if (!same(m_Name, other.m_Name)) {
			return false;
		}
		if (!same(dataSourceName(), other.dataSourceName())) {
			return false;
		}
		return true;
	}

	private static boolean same(Object a, Object b) {
		// Null-aware equality: two nulls match, and a null never matches a value.
		return a == null ? b == null : a.equals(b);
	}

	private String dataSourceName() {
		// A store without a data source compares as if its source name were null.
		return m_DataSource == null ? null : m_DataSource.getName();
	}

	public int hashCode() {
		// Built from the same three fields as equals, so equal stores hash alike. Example: type
		// "CSV File", name "out" and no data source hash the string "CSV Fileoutnull".
		return ("" + m_Type + m_Name + dataSourceName()).hashCode();
	}

	public String toString() {
		// A data source name takes precedence over the store name.
		if (m_DataSource != null) {
			return "DataStore: " + m_DataSource.getName() + " (" + m_Type + ")";
		}
		if (m_Name != null) {
			String name = null;
			// Example: type "CSV File" with name "CSV File 2" prints "DataStore: CSV File"; with
			// name "out" it prints "DataStore: CSV File (out) ", trailing space included.
			if (m_Name.contains(m_Type)) {
				name = m_Type;
			} else {
				name = m_Type + " (" + m_Name + ") ";
			}
			return "DataStore: " + name;
		}
		return "DataStore";
	}

	private String m_Type;
	private String m_Name;
	private IDataSource m_DataSource;
	/**
	 * Both collections exist from construction, so the accessors never return null.
	 */
	private Map<String, String> m_Properties = new HashMap<String, String>();
	private List<Parameter> m_Parameters = new ArrayList<Parameter>();

}
