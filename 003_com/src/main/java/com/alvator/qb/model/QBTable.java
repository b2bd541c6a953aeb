package com.alvator.qb.model;

import com.alvator.data2.DataException;
import com.alvator.data2.TableIdentifier;
import org.jdom2.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * A representation of a SQL table.
 */
public class QBTable implements Comparable<QBTable> {
  /**
   * Create a table from a table id.
   */
  public QBTable(QBModel model, TableIdentifier id) {
    // Fields are set before the table registers itself, so the model never receives a table
    // without its model and identifier.
    m_Model = model;
    m_Identifier = id;
    m_Model.addTable(this);
  }
  /**
   * Create a table from an XML configuration.
   */
  public QBTable(QBModel model, Element xml) {
    m_Model = model;
    fromXML(xml);
    // fromXML runs first, so the model receives a table whose identifier and columns are already
    // read.
    m_Model.addTable(this);
  }
  /**
   * Check if the table has columns already loaded.
   * @return <code>true</code> if the table has columns,
   *         <code>false</code> if it has none.
   */
  public boolean hasColumns() {
    return !m_Columns.isEmpty();
  }
  /**
   * Get the table identifier.
   */
  public TableIdentifier getIdentifier() {
    // A new identifier object is returned on each call rather than the field itself.
    return new TableIdentifier(m_Identifier);
  }
  /**
   * Compare another table to <em>this</em>.
   * @return A negative integer, zero, or a positive integer as this
   *         object is less than, equal to, or greater than the specified
   *         object.
   */
  public int compareTo(QBTable other) {
    // Ordering uses the table name only, so tables with the same name in different schemas compare
    // equal, and a TreeSet keeps just one of them.
    return getName().compareTo(other.getName());
  }
  /**
   * Get a string representation of the table.
   */
  public String toString() {
    return m_Identifier.toString();
  }
  /**
   * Get the model owning the table.
   */
  public QBModel getModel() {
    return m_Model;
  }
  /**
   * Get the table type.
   */
  public String getType() {
    return m_Identifier.type;
  }
  /**
   * Get the table catalog.
   */
  public String getCatalog() {
    return m_Identifier.catalog;
  }
  /**
   * Get the table schema.
   */
  public String getSchema() {
    return m_Identifier.schema;
  }
  /**
   * Get the table name.
   */
  public String getName() {
    return m_Identifier.table;
  }
  /**
   * Add a column to the table.
   */
  public void addColumn(QBColumn column) {
    m_Columns.add(column);
  }
  /**
   * Get a column by name.
   */
  public QBColumn getColumn(String name) {
    // Columns load lazily. If loading fails or finds nothing, the set stays empty and every later
    // call tries again.
    if (m_Columns.isEmpty())
      loadColumns();
    for (QBColumn col : m_Columns)
      if (col.getName().equals(name))
        return col;
    return null;
  }
  /**
   * Get all the table columns.
   */
  public QBColumn[] getColumns() {
    if (m_Columns.isEmpty())
      loadColumns();
    QBColumn[] ret = new QBColumn[m_Columns.size()];
    m_Columns.toArray(ret);
    return ret;
  }
  /**
   * Add a link to the table.
   */
  public void addLink(QBLink link) {
    m_Links.add(link);
  }
  /**
   * Remove a link from the table.
   */
  public void removeLink(QBLink link) {
    m_Links.remove(link);
  }
  /**
   * Get links associated with the table.
   */
  public QBLink[] getLinks() {
    QBLink[] ret = new QBLink[m_Links.size()];
    m_Links.toArray(ret);
    return ret;
  }
  /**
   * get the position memento of the visual table associated with this model.
   */
  public String getPositionMemento() {
    return m_PositionMemento;
  }
  /**
   * Set the position memento of the visual table associated with this model.
   */
  public void setPositionMemento(String s) {
    m_PositionMemento = s;
  }
  /**
   * Check if the visual table representation is selected.
   */
  public boolean isSelected() {
    return m_IsSelected;
  }
  /**
   * Select/Deselect the visual table representation.
   */
  public void setSelected(boolean sel) {
    m_IsSelected = sel;
    // Deselecting discards the position, so toXML then writes no positionMemento attribute.
    if (!m_IsSelected)
      m_PositionMemento = null;
  }

  /**
   * Load the column set, based on the existing table id.
   */
  protected void loadColumns() {
    try {
      getModel().getExtractor()
                .fillTable(this);
    } catch (DataException ex) {
      // A failure is only logged, so callers get null or an empty array rather than an exception.
      m_Log.warn("Can't load columns for " + getName());
    }
  }
  /**
   * Build an XML description of the table.
   */
  public Element toXML() {
    Element table = new Element("table");
    table.setAttribute("isSelected", m_IsSelected ? "true" : "false");
    if (m_PositionMemento != null)
      table.setAttribute("positionMemento", m_PositionMemento);
    table.addContent(m_Identifier.toXML());
    // Only columns already loaded are written; producing XML never triggers loading.
    for (QBColumn column : m_Columns)
      table.addContent(column.toXML());
    return table;
  }
  /**
   * Construct a table from its XML description.
   */
  public void fromXML(Element xml) {
    // A missing attribute, or any value other than "true", reads as not selected.
    m_IsSelected = "true".equals(xml.getAttributeValue("isSelected"));
    m_PositionMemento = xml.getAttributeValue("positionMemento");
    m_Identifier = new TableIdentifier(xml.getChild("id"));
    // Columns are added to the existing set without clearing it first.
    for (Element col : xml.getChildren("column"))
      m_Columns.add(new QBColumn(this, col));
  }
  private QBModel              m_Model;
  private TableIdentifier      m_Identifier;
  private boolean              m_IsSelected;
  private String               m_PositionMemento;
  /**
   * Columns that compare equal keep only the first one added.
   */
  private Set<QBColumn>        m_Columns = new TreeSet<QBColumn>();
  private List<QBLink>         m_Links = new ArrayList<QBLink>();
  private final static Logger  m_Log = Logger.getLogger(QBTable.class);
}
