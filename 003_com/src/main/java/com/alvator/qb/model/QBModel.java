package com.alvator.qb.model;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.TableIdentifier;
import com.alvator.data2.datasource.jdbc.JDBCConnector;
import org.jdom2.Element;
import com.alvator.qb.jdbc.SchemaExtractor3;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * QBModel class represents a query model.
 * 
 */

public class QBModel {

	/**
	 * Not serialized. When null, getDriverKey falls back to an empty CallbackMap.
	 */
	private transient ArgumentMap.ICallback m_Callback;

	/**
	 * Creates a new instance of the QBModel class without any initialization.
	 * 
	 */

	public QBModel() {
		m_PropertyChangeSupport = new PropertyChangeSupport(this);
		m_Extractor = new SchemaExtractor3(this);
	}

	/**
	 * Creates a new instance of the QBModel class and sets its tables and links
	 * based on the table and link XML description passed as the argument.
	 * 
	 * @param conn
	 *            the JDBC connector of the query model
	 * @param xml
	 *            the XML tree of the query model
	 */

	public QBModel(JDBCConnector conn, Element xml) {
		// fromXML runs last so the property change support and the extractor exist before tables
		// and links are built.
		setJDBCConnector(conn);
		m_PropertyChangeSupport = new PropertyChangeSupport(this);
		m_Extractor = new SchemaExtractor3(this);
		m_Extractor.setConnector(conn);
		fromXML(xml);
	}

	public SchemaExtractor3 getExtractor() {
		return m_Extractor;
	}

	/**
	 * @see java.lang.Object#toString
	 */

	public String toString() {
		StringBuffer sb = new StringBuffer();
		QBTable[] tables = getTables();
		for (int i = 0; i < tables.length; i++) {
			// A char plus a String concatenates, e.g. table "orders" with column "id" gives
			// "Torders\nCid\n".
			sb.append('T' + tables[i].getName() + '\n');
			QBColumn[] cols = tables[i].getColumns();
			for (int j = 0; j < cols.length; j++) {
				sb.append('C' + cols[j].getName() + '\n');
			}
		}
		return sb.toString();
	}

	public void addPropertyChangeListener(
			PropertyChangeListener pcl) {
		m_PropertyChangeSupport.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(
			PropertyChangeListener pcl) {
		m_PropertyChangeSupport.removePropertyChangeListener(pcl);
	}

	/**
	 * Notify all registered listeners about the property change
	 * 
	 * @param name
	 *            the name of the property that is changed
	 */

	public void firePropertyChange(String name, Object oldValue,
			Object newValue) {
		m_PropertyChangeSupport.firePropertyChange(name, oldValue, newValue);
	}

	/**
	 * Returns the name of the query model.
	 * 
	 * @return the name of the query model.
	 */

	public String getName() {
		return m_Name;
	}

	/**
	 * Sets the name of the query model.
	 * 
	 * @param name
	 *            the new name of the query model.
	 */

	public void setName(String name) {
		m_Name = name;
		m_PropertyChangeSupport
				.firePropertyChange("name", null, (Object) m_Name);
	}

	public void setJDBCConnector(JDBCConnector conn) {
		m_Connector = conn;
	}

	public JDBCConnector getJDBCConnector() {
		return m_Connector;
	}

	/**
	 * For a pool, a pooled driver connector is resolved and its arguments substituted before the
	 * driver is read. Any other connector type, or none, returns null.
	 */
	public String getDriverKey() {
		if (m_Connector instanceof JDBCConnector.Driver)
			return ((JDBCConnector.Driver) m_Connector).driver;
		else if (m_Connector instanceof JDBCConnector.Pool) {
			JDBCConnector.Pool pool = (JDBCConnector.Pool) m_Connector;

			ArgumentMap.ICallback callback = null;
			if (m_Callback != null)
				callback = m_Callback;
			else
				callback = new ArgumentMap.CallbackMap();

			JDBCConnector.Driver conn = pool.getPooledConnector(callback);
			conn.substitute(callback);
			return conn.driver;
		} else
			return null;
	}

	/**
	 * Adds the table to the query model
	 * 
	 * @param table
	 *            new table for the model
	 */

	public void addTable(QBTable table) {
		// m_Tables is a TreeSet, so a table that compares equal to one already present is not
		// added, yet the event still fires.
		m_Tables.add(table);

		m_PropertyChangeSupport.firePropertyChange("tables", null,
				(Object) table);
	}

	/**
	 * Removes the table from the query model.
	 * 
	 * @param table
	 *            table to be removed from the model
	 */

	public void removeTable(QBTable table) {
		m_Tables.remove(table);

		m_PropertyChangeSupport.firePropertyChange("tables",
				(Object) table, null);
	}

	/**
	 * Returns the sorted schema names of the tables, starting with an empty
	 * entry. Tables without a schema are skipped.
	 * 
	 * @return the list of all schema
	 */
	public String[] getSchemas() {
		// The TreeSet sorts and removes duplicates. "" always sorts first, e.g. schemas "sales",
		// "hr", "sales" give ["", "hr", "sales"].
		Set<String> schemas = new TreeSet<String>();
		schemas.add("");

		Iterator<QBTable> it = m_Tables.iterator();
		while (it.hasNext()) {
			QBTable t = it.next();
			String s = t.getSchema();
			if (s != null)
				schemas.add(s);
		}

		String[] ret = new String[schemas.size()];
		schemas.toArray(ret);
		return ret;
	}

	/**
	 * Returns the amount of tables being part of the model
	 * 
	 * @return the amount of tables being part of the model
	 */

	public int getTableCount() {
		return m_Tables.size();
	}

	/**
	 * Returns the table of the model with the specified name
	 * 
	 * @param name
	 *            the name of the table to be returned
	 * @return the table of the model with the specified name
	 */

	public QBTable getTable(String name) {
		Iterator<QBTable> it = m_Tables.iterator();
		while (it.hasNext()) {
			QBTable table = it.next();
			// Returns the first match in the set's sort order, or null if there is none.
			if (table.getName().equals(name))
				return table;
		}
		return null;
	}

	/**
	 * Returns the table of the model with the specified identifier
	 * 
	 * @param id
	 *            identifier of the table to be returned
	 * @return the table of the model with the specified identifier
	 */

	public QBTable getTable(TableIdentifier id) {
		for (QBTable t : m_Tables) {
			// id must not be null.
			if (id.equals(t.getIdentifier()))
				return t;
		}
		return null;
	}

	/**
	 * Returns the tables of the model as an array
	 * 
	 * @return the tables of the model as an array
	 */

	public QBTable[] getTables() {
		QBTable[] ret = new QBTable[m_Tables.size()];
		m_Tables.toArray(ret);
		return ret;
	}

	/**
	 * Returns the tables of the model as a set
	 * 
	 * @return the tables of the model as a set
	 */

	public Set<QBTable> getTableSet() {
		// A read-only view, so later additions and removals show through it.
		return Collections.unmodifiableSet(m_Tables);
	}

	/**
	 * Compares by identity and matches a link in either direction.
	 */
	public boolean isLinkBetween(QBColumn col1, QBColumn col2) {
		for (QBLink link : m_Links) {
			if (link.getColumn1() == col1 && link.getColumn2() == col2)
				return true;
			if (link.getColumn1() == col2 && link.getColumn2() == col1)
				return true;
		}
		return false;
	}

	/**
	 * Adds the link to the query model.
	 * 
	 * @param type
	 *            the type of the link
	 * @param col1
	 *            the first column
	 * @param col2
	 *            the second column
	 * @return new instance of the QBLink class
	 */

	public QBLink addLink(int type, QBColumn col1, QBColumn col2) {
		// When create returns null, nothing is stored and no event fires. Duplicate links are not
		// checked here.
		QBLink ret = QBLink.create(type, col1, col2);
		if (ret != null) {
			m_Links.add(ret);

			m_PropertyChangeSupport.firePropertyChange("links", null,
					(Object) ret);
		}
		return ret;
	}

	/**
	 * Removes the link from the query model
	 * 
	 * @param link
	 *            the link to be removed
	 */

	public void removeLink(QBLink link) {
		// The link is detached from its tables before it leaves the list, so neither table keeps a
		// reference to it.
		link.dispose();
		m_Links.remove(link);

		m_PropertyChangeSupport.firePropertyChange("links", (Object) link,
				null);
	}

	/**
	 * Returns the links of the query model as the array.
	 * 
	 * @return the links of the query model as the array.
	 */

	public QBLink[] getLinks() {
		QBLink[] ret = new QBLink[m_Links.size()];
		m_Links.toArray(ret);
		return ret;
	}

	/**
	 * Returns the number of the links of the query model.
	 * 
	 * @return the number of the links of the query model.
	 */

	public int getLinkCount() {
		return m_Links.size();
	}

	/**
	 * Returns the link of the query model with the given index.
	 * 
	 * @param idx
	 *            the index of the link of the query model.
	 * @return the link of the query model with the given index.
	 */

	public QBLink getLink(int idx) {
		return m_Links.get(idx);
	}

	/**
	 * Returns the number of the selected columns of the query model.
	 * 
	 * @return the number of the selected columns of the query model.
	 */

	public int getSelectedColumnCount() {
		return m_SelectedColumns.size();
	}

	/**
	 * Returns the selected column of the query model with the given index.
	 * 
	 * @param idx
	 *            the index of the selected column of the query model.
	 * @return the selected column of the query model with the given index.
	 */

	public QBColumn getSelectedColumn(int idx) {
		return m_SelectedColumns.get(idx);
	}

	/**
	 * Selects the column for the query and adds it to the list of selected
	 * columns.
	 * 
	 * @param col
	 *            the column to be selected for the query
	 */

	public void selectColumn(QBColumn col) {
		// The list keeps selection order. There is no duplicate check, so selecting a column twice
		// lists it twice.
		m_SelectedColumns.add(col);
		col.setSelected(true);

		m_PropertyChangeSupport.firePropertyChange("selected-columns",
				null, (Object) col);
	}

	/**
	 * Deselects the column frm the query and removes the column from the list
	 * of selected columns
	 * 
	 * @param col
	 *            the column to be deselected tor the query
	 */

	public void deselectColumn(QBColumn col) {
		// List.remove drops only the first occurrence.
		m_SelectedColumns.remove(col);
		col.setSelected(false);

		m_PropertyChangeSupport.firePropertyChange("selected-columns",
				(Object) col, null);
	}

	/**
	 * Returns the set of tables containing all the selected columns
	 * 
	 * @return the set of tables containing all the selected columns
	 */

	public Set<QBTable> getSelectedColumnsTableSet() {
		// Tables are kept in their natural order, and tables with several selected columns appear
		// once.
		Set<QBTable> sel = new TreeSet<QBTable>();

		Iterator<QBColumn> it = m_SelectedColumns.iterator();
		while (it.hasNext()) {
			QBColumn col = it.next();
			sel.add(col.getTable());
		}

		return sel;
	}

	/**
	 * Returns the number of the selected tables of the query model.
	 * 
	 * @return the number of the selected tables of the query model.
	 */

	public int getSelectedTableCount() {
		return m_SelectedTables.size();
	}

	/**
	 * Returns the selected table of the query model with the given index.
	 * 
	 * @param idx
	 *            the index of the selected table of the query model.
	 * @return the selected table of the query model with the given index.
	 */

	public QBTable getSelectedTable(int idx) {
		return m_SelectedTables.get(idx);
	}

	/**
	 * Selects the table for the query and adds it to the list of selected
	 * tables.
	 * 
	 * @param t
	 *            the table to be selected for the query
	 */

	public void selectTable(QBTable t) {
		m_SelectedTables.add(t);
		t.setSelected(true);

		m_PropertyChangeSupport.firePropertyChange("selected-tables", null,
				(Object) t);
	}

	/**
	 * Deselects the table for the query and removes the table from the list of
	 * selected tables
	 * 
	 * @param t
	 *            the table to be deselected for the query
	 */

	public void deselectTable(QBTable t) {
		// The table's selected columns are deselected first, each firing its own event, before the
		// table event fires.
		QBColumn[] cols = t.getColumns();
		for (int i = 0; i < cols.length; i++) {
			if (cols[i].isSelected())
				deselectColumn(cols[i]);
		}
		m_SelectedTables.remove(t);
		t.setSelected(false);

		m_PropertyChangeSupport.firePropertyChange("selected-tables",
				(Object) t, null);
	}

	/**
	 * Returns the set of the selected tables.
	 * 
	 * @return the set of the selected tables.
	 */

	public Set<QBTable> getSelectedTableSet() {
		Set<QBTable> ret = new TreeSet<QBTable>();
		ret.addAll(m_SelectedTables);
		return ret;
	}

	/**
	 * Sets the flag for the query indicating that the result should be with or
	 * without duplicate rows.
	 * 
	 * @param flag
	 *            the flag indicating whether the result should be with or
	 *            without duplicate rows.
	 */

	public void setSelectDistinct(boolean flag) {
		m_SelectDistinct = flag;

		// The old value is null, so the event fires even when the flag does not change.
		m_PropertyChangeSupport.firePropertyChange("select-distinct", null,
				flag ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Checks whether the result of the query should be with or without
	 * duplicate rows.
	 * 
	 * @return true if the result of the query should be without duplicate
	 *         rows, false otherwise
	 */

	public boolean isSelectDistinct() {
		return m_SelectDistinct;
	}

	public void setDefaultSchema(String s) {
		m_DefaultSchema = s;

		m_PropertyChangeSupport.firePropertyChange("default-schema", null,
				m_DefaultSchema);
	}

	public String getDefaultSchema() {
		return m_DefaultSchema;
	}

	/**
	 * Sets the symbol which is used around column and table names in the
	 * resulting SQL statement.
	 * 
	 * @param quote
	 *            the quote to be used around column and table names in the
	 *            resulting SQL statement
	 */

	public void setQuoteString(String quote) {
		// Unlike the other setters, this one fires no event.
		m_QuoteString = quote;
	}

	/**
	 * Returns the symbol which is used around column and table names in the
	 * resulting SQL statement.
	 * 
	 * @return the quote to be used around column and table names in the
	 *         resulting SQL statement
	 */

	public String getQuoteString() {
		return m_QuoteString;
	}

	/**
	 * Clears the query model.
	 * 
	 */

	public void wipeQuery() {
		QBTable[] tables = getTables();
		for (int i = 0; i < tables.length; i++) {
			tables[i].setSelected(false);
			QBColumn[] cols = tables[i].getColumns();
			for (int j = 0; j < cols.length; j++) {
				QBColumn col = cols[j];
				// Empty strings rather than null, so toXML writes these as empty attributes. No
				// events fire during wiping.
				col.setColumnAlias("");
				col.setSort(QBColumn.SORT_NONE);
				col.setWhere("");
				col.setAggregate("");
				col.setHaving("");
				col.setSelected(false);
			}
		}
		m_SelectedColumns.clear();
		m_SelectedTables.clear();
	}

	public void setCallBack(ArgumentMap.ICallback callback) {
		m_Callback = callback;

	}

	public ArrayList<String> getSelectedSchemas() {
		// Returns the live list, so changes by the caller affect this model and what toXML writes.
		return m_SelectedSchema;
	}

	public void clearSelectedSchemas() {
		m_SelectedSchema.clear();
	}

	/**
	 * Checks whether the result of the query should include only views or
	 * tables and views
	 * 
	 * @return true if the result of the query should include only views, false
	 *         otherwise
	 */

	public boolean isSelectViewOnly() {
		return m_SelectViewsOnly;
	}

	/**
	 * Sets the flag for the query indicating that the result should include
	 * only views or tables and views
	 * 
	 * @param view
	 *            the flag indicating whether the result should include only
	 *            views or tables and views.
	 */

	public void setSelectViewOnly(boolean view) {
		m_SelectViewsOnly = view;
	}

	/**
	 * Returns the XML tree of the query model.
	 * 
	 * @return the XML tree of the query model.
	 */

	public Element toXML() {
		Element qb = new Element("qb");
		if (m_Name != null)
			qb.setAttribute("name", m_Name);
		if (m_DefaultSchema != null)
			qb.setAttribute("defaultSchema", m_DefaultSchema);
		if (m_QuoteString != null)
			qb.setAttribute("quoteString", m_QuoteString);
		qb.setAttribute("selectDistinct", m_SelectDistinct ? "true" : "false");
		qb.setAttribute("selectView", m_SelectViewsOnly ? "true" : "false");

		// Only selected tables are written, so a reloaded model contains only those tables.
		Iterator<QBTable> it = m_SelectedTables.iterator();
		while (it.hasNext()) {
			QBTable table = it.next();
			qb.addContent(table.toXML());
		}

		// Links come after tables. On reading, each link resolves its columns through tables that
		// must already be loaded.
		Iterator<QBLink> itl = m_Links.iterator();
		while (itl.hasNext()) {
			QBLink link = itl.next();
			qb.addContent(link.toXML());
		}

		Element selectedSchema = new Element("selectedschema");
		for (int i = 0; i < m_SelectedSchema.size(); i++) {
			Element schema = new Element("schema");
			schema.setAttribute("name", m_SelectedSchema.get(i));
			selectedSchema.addContent(schema);
		}
		qb.addContent(selectedSchema);

		return qb;
	}

	/**
	 * Sets the query model based on the XML tree of the query model description
	 * 
	 * @param qb
	 *            the XML tree of the query model description
	 */

	public void fromXML(Element qb) {
		m_Name = qb.getAttributeValue("name");
		m_DefaultSchema = qb.getAttributeValue("defaultSchema");
		m_QuoteString = qb.getAttributeValue("quoteString");
		m_SelectDistinct = "true".equals(qb.getAttributeValue("selectDistinct"));
		m_SelectViewsOnly = "true".equals(qb.getAttributeValue("selectView"));

		@SuppressWarnings("unchecked")
		Iterator<Element> it = qb.getChildren("table").iterator();
		while (it.hasNext()) {
			Element table = it.next();
			// Tables are loaded before links, and the selection is rebuilt below from getTables().
			new QBTable(this, table);
		}

		@SuppressWarnings("unchecked")
		Iterator<Element> itl = qb.getChildren("link").iterator();
		while (itl.hasNext()) {
			Element link = itl.next();
			m_Links.add(new QBLink(this, link));
		}

		// Selection lists are rebuilt from the flags read from XML. Their order follows table and
		// column sort order, not the original selection order.
		QBTable[] tables = getTables();
		for (int i = 0; i < tables.length; i++) {
			QBTable t = tables[i];
			if (t.isSelected())
				m_SelectedTables.add(t);
			QBColumn[] cols = t.getColumns();
			for (int j = 0; j < cols.length; j++) {
				QBColumn c = cols[j];
				if (c.isSelected())
					m_SelectedColumns.add(c);
			}
		}
		// A missing selectedschema element leaves the list empty.
		m_SelectedSchema.clear();
		Element selectedSchema = qb.getChild("selectedschema");
		if (selectedSchema != null) {
			@SuppressWarnings("unchecked")
			List<Element> el = selectedSchema.getChildren();
			Iterator<Element> it1 = el.iterator();
			while (it1.hasNext()) {
				Element element = it1.next();
				m_SelectedSchema.add(element.getAttributeValue("name"));
			}
		}
	}

	private ArrayList<String> m_SelectedSchema = new ArrayList<String>();
	private boolean m_SelectViewsOnly;
	private String m_Name;
	private JDBCConnector m_Connector;
	private Set<QBTable> m_Tables = new TreeSet<QBTable>();
	private List<QBLink> m_Links = new LinkedList<QBLink>();
	private List<QBColumn> m_SelectedColumns = new LinkedList<QBColumn>();
	private List<QBTable> m_SelectedTables = new LinkedList<QBTable>();
	private String m_DefaultSchema;
	private String m_QuoteString;
	private SchemaExtractor3 m_Extractor;
	private boolean m_SelectDistinct;
	private PropertyChangeSupport m_PropertyChangeSupport;

	public static final int SQL_SELECT_DISTINCT = 1;
	public static final int SQL_SELECT_ALL = 2;
	public static final int SQL_UPDATE = 3;
	public static final int SQL_DELETE = 4;

}
