package com.alvator.qb.model;

import com.alvator.data2.TableIdentifier;
import org.jdom2.Element;

/**
 * QBLink class represents a link between two columns of two database tables in
 * the QB query model.
 * 
 */

public final class QBLink {

	/**
	 * Creates a new instance of the QBLink class.
	 * 
	 * @param type
	 *            the type of the link
	 * @param col1
	 *            the first column
	 * @param col2
	 *            the second column
	 * @return new instance of the QBLink class
	 */

	public static QBLink create(int type, QBColumn col1, QBColumn col2) {
		// The primary-key column always goes first; if both are keys, col1 stays first. Without a
		// key, the columns are ordered by full name. Equal full names yield null and no link is
		// made.
		if (col1.isPrimaryKey())
			return new QBLink(type, col1, col2);
		if (col2.isPrimaryKey())
			return new QBLink(type, col2, col1);
		int comp = col1.compareTo(col2);
		if (comp < 0)
			return new QBLink(type, col1, col2);
		else if (comp > 0)
			return new QBLink(type, col2, col1);
		else
			return null;
	}

	/**
	 * Registers the link with both tables. If both columns share a table, addLink is called twice
	 * on it.
	 */
	private QBLink(int type, QBColumn col1, QBColumn col2) {
		m_Type = type;
		m_Column1 = col1;
		m_Column2 = col2;

		m_Column1.getTable().addLink(this);
		m_Column2.getTable().addLink(this);
	}

	/**
	 * Creates a new instance of the QBLink class from its XML tree.
	 * 
	 * @param model
	 *            the QB model to which the link belongs
	 * @param xml
	 *            the XML tree of the link
	 */

	public QBLink(QBModel model, Element xml) {
		// getColumn registers this link with each table while resolving the columns.
		fromXML(model, xml);
	}

	public String toString() {
		return getColumn1().getFullName() + "=" + getColumn2().getFullName();
	}

	/**
	 * Returns the type of the link.
	 * 
	 * @return the type of the link.
	 */

	public int getType() {
		return m_Type;
	}

	/**
	 * Returns the first column for the link.
	 * 
	 * @return the first column for the link.
	 */

	public QBColumn getColumn1() {
		return m_Column1;
	}

	/**
	 * Returns the second column for the link.
	 * 
	 * @return the second column for the link.
	 */

	public QBColumn getColumn2() {
		return m_Column2;
	}

	/**
	 * Returns the first table for the link.
	 * 
	 * @return the first table for the link.
	 */

	public QBTable getTable1() {
		return m_Column1.getTable();
	}

	/**
	 * Returns the second table for the link.
	 * 
	 * @return the second table for the link.
	 */

	public QBTable getTable2() {
		return m_Column2.getTable();
	}

	public String getJoinType() {
		return m_JoinType;
	}

	public void setJoinType(String type) {
		m_JoinType = type;
	}

	/**
	 * Disposes the link. After disposal the instance of the QBLink class (but
	 * not the tables linked by it) can't be used anymore
	 */

	public void dispose() {
		// Detaches the link from both tables. Removing it from the model's list is left to
		// QBModel.removeLink.
		m_Column1.getTable().removeLink(this);
		m_Column2.getTable().removeLink(this);
	}

	/**
	 * Returns the XML tree of the link.
	 * 
	 * @return the XML tree of the link.
	 */

	public Element toXML() {
		Element link = new Element("link");
		link.setAttribute("type", String.valueOf(m_Type));

		Element col1 = new Element("column1");
		col1.setAttribute("name", m_Column1.getName());
		col1.addContent(m_Column1.getTable().getIdentifier().toXML());
		link.addContent(col1);

		Element col2 = new Element("column2");
		col2.setAttribute("name", m_Column2.getName());
		col2.addContent(m_Column2.getTable().getIdentifier().toXML());
		link.addContent(col2);

		if (m_JoinType != null)
			link.setAttribute("joinType", m_JoinType);

		return link;
	}

	/**
	 * Sets the link information based on XML tree.
	 * 
	 * @param model
	 *            the QB model to which the link belongs
	 * @param xml
	 *            the XML tree of the link
	 */

	public void fromXML(QBModel model, Element xml) {
		// The type attribute is required and must be numeric.
		m_Type = Integer.parseInt(xml.getAttributeValue("type"));
		Element col1 = xml.getChild("column1");
		m_Column1 = getColumn(model, col1);
		Element col2 = xml.getChild("column2");
		m_Column2 = getColumn(model, col2);

		// getAttributeValue returns null when the attribute is absent, which replaces the "Inner
		// Join" default.
		m_JoinType = xml.getAttributeValue("joinType");
	}

	/**
	 * The table must already be in the model, so model tables have to be loaded before links. If
	 * no table matches the identifier, addLink throws NullPointerException.
	 */
	private QBColumn getColumn(QBModel model, Element col) {
		String name = col.getAttributeValue("name");
		TableIdentifier id = new TableIdentifier(col.getChild("id"));
		QBTable table = model.getTable(id);
		table.addLink(this);
		return table.getColumn(name);
	}

	private int m_Type;
	private QBColumn m_Column1;
	private QBColumn m_Column2;
	private String m_JoinType = "Inner Join";
	public static final int TYPE_INFERRED = 1;
	public static final int TYPE_MANUAL = 2;

}
