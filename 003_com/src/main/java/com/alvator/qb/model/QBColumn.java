package com.alvator.qb.model;

import com.alvator.data2.Data2Constants;
import com.alvator.data2.DataAttribute;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.attributes.PrimaryKey;
import org.jdom2.Element;

import java.util.List;

/**
 * QBColumn class represents a single column of a database table in the QB query
 * model.
 * 
 */

public class QBColumn implements Comparable<QBColumn> {

	private QBTable m_Table;
	private String m_Name;
	private int m_Type;
	private DataAttributes m_Attributes;
	private boolean m_IsSelected;
	private String m_ColumnAlias; // AS operator

	public QBColumn(QBTable table) {
		setTable(table);
		m_Attributes = new DataAttributes();

	}

	public QBColumn(QBTable table, String name, int type) {
		this(table);
		setName(name);
		setType(type);
		m_Attributes = new DataAttributes();
	}

	public QBColumn(QBTable table, Element xml) {
		this(table);
		m_Attributes = new DataAttributes();
		fromXML(xml);
	}

	public void addAttribute(DataAttribute da) {
		m_Attributes.addAttribute(da);
	}

	public void removeAttribute(DataAttribute da) {
		m_Attributes.removeAttribute(da);
	}

	public DataAttributes getAttributes() {
		return m_Attributes;
	}

	/**
	 * A column counts as a primary key only while a PrimaryKey attribute is attached to it.
	 */
	public boolean isPrimaryKey() {
		return getAttributes().getAttribute(PrimaryKey.class) != null;
	}

	/**
	 * Orders by full name, so columns of different tables never tie unless both table and column
	 * names match. QBLink.create uses this order and treats a tie as no link.
	 */
	public int compareTo(QBColumn other) {
		return this.getFullName().compareTo(other.getFullName());
	}

	public String toString() {
		return m_Name;
	}

	public QBTable getTable() {
		return m_Table;
	}

	public void setTable(QBTable table) {
		m_Table = table;
	}

	/**
	 * Returns the name of the column.
	 * 
	 * @return the name of the column.
	 */

	public String getName() {
		return m_Name;
	}

	/**
	 * Sets the name of the column.
	 * 
	 * @param name
	 *            the name of the column
	 */

	public void setName(String name) {
		m_Name = name;
	}

	/**
	 * Joins the table name and column name with a dot, e.g. table "orders" and column "id" give
	 * "orders.id". The column must belong to a table, otherwise this throws NullPointerException.
	 */
	public String getFullName() {
		return m_Table.getName() + "." + getName();
	}

	/**
	 * Returns the type of the column.
	 * 
	 * @return the type of the column
	 */

	public int getType() {
		return m_Type;
	}

	/**
	 * Sets the type of the column.
	 * 
	 * @param type
	 *            the type of the column
	 */

	public void setType(int type) {
		m_Type = type;
	}

	/**
	 * Checks whether the column is selected for the query.
	 * 
	 * @return true if the column is selected, false otherwise
	 */

	public boolean isSelected() {
		return m_IsSelected;
	}

	/**
	 * Marks the column as selected or not for the query. The selected column
	 * appears in the result of the query. The order of the selected columns is
	 * the same as the order in which they have been selected.
	 * 
	 * @param sel
	 *            true to mark the column as selected, false to mark it as not
	 */

	public void setSelected(boolean sel) {
		m_IsSelected = sel;
	}

	/**
	 * Returns the alias name for the column
	 */

	public String getColumnAlias() {
		return m_ColumnAlias;
	}

	/**
	 * Sets the alias name of the column
	 */

	public void setColumnAlias(String alias) {
		m_ColumnAlias = alias;
	}

	public int getSort() {
		return m_Sort;
	}

	public void setSort(int i) {
		m_Sort = i;
	}

	public String getWhere() {
		return m_Where;
	}

	public void setWhere(String where) {
		m_Where = where;
	}

	public String getAggregate() {
		return m_Aggregate;
	}

	public void setAggregate(String agg) {
		m_Aggregate = agg;
	}

	public String getHaving() {
		return m_Having;
	}

	public void setHaving(String having) {
		m_Having = having;
	}

	/**
	 * Returns the XML tree of the column.
	 * 
	 * @return the XML tree of the column.
	 */

	public Element toXML() {
		Element col = new Element("column");
		col.setAttribute("name", m_Name);
		col.setAttribute("type", String.valueOf(m_Type));

		for (DataAttribute attr : m_Attributes.getAttributes())
			col.addContent(attr.getElement());

		// Written as the text "true" or "false". fromXML treats any other value, including a
		// missing one, as false.
		col.setAttribute("isSelected", m_IsSelected ? "true" : "false");

		// Alias, where, aggregate and having are left out when null, so fromXML reads them back as
		// null.
		if (m_ColumnAlias != null)
			col.setAttribute("alias", m_ColumnAlias);

		col.setAttribute("sort", String.valueOf(m_Sort));

		if (m_Where != null)
			col.setAttribute("where", m_Where);
		if (m_Aggregate != null)
			col.setAttribute("aggregate", m_Aggregate);
		if (m_Having != null)
			col.setAttribute("having", m_Having);

		return col;
	}

	/**
	 * Sets the column information based on XML tree.
	 * 
	 * @param col
	 *            the XML tree of the column
	 */

	public void fromXML(Element col) {
		m_Name = col.getAttributeValue("name");
		// The type attribute is required. A missing or non-numeric value makes parseInt throw
		// NumberFormatException.
		m_Type = Integer.parseInt(col.getAttributeValue("type"));

		@SuppressWarnings("unchecked")
		List<Element> contents = col.getChildren("attribute",
				Data2Constants.NS_DATASOURCE);
		// Attribute elements that newDataAttribute cannot turn into an attribute (null) are
		// skipped without error.
		for (Element e : contents) {
			DataAttribute da = DataAttribute.newDataAttribute(e);
			if (da != null)
				m_Attributes.addAttribute(da);
		}

		m_IsSelected = "true".equals(col.getAttributeValue("isSelected"));
		m_ColumnAlias = col.getAttributeValue("alias");
		// Like type, sort must be present and numeric. toXML always writes it.
		m_Sort = Integer.parseInt(col.getAttributeValue("sort"));

		m_Where = col.getAttributeValue("where");
		m_Aggregate = col.getAttributeValue("aggregate");
		m_Having = col.getAttributeValue("having");
	}

	/**
	 * Field initializers run before any constructor body regardless of where they are declared, so
	 * every new column starts with SORT_NONE.
	 */
	private int m_Sort = QBColumn.SORT_NONE;
	private String m_Where;
	private String m_Aggregate;
	private String m_Having;

	public static final int SORT_NONE = 0;
	public static final int SORT_ASCENDING = 1;
	public static final int SORT_DESCENDING = 2;

}
