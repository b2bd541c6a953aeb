/*
 * Tree model for the left panel, with two fixed folders, Tables and Relationships, under a hidden
 * root. buildTree regroups the QBModel's visible tables by catalog and schema and lists every
 * model link. It runs on construction, on setModel and whenever the model fires "links". The
 * nesting depth adapts to the data, so a single schema shows its tables directly, and both folders
 * report structure changes so an attached JTree redraws.
 */
package com.alvator.qb.ui;

import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NBypass;
import com.alvator.i18n.I18NUtil;
import com.alvator.icons.StandardIcons;
import com.alvator.qb.model.QBLink;
import com.alvator.qb.model.QBModel;
import com.alvator.qb.model.QBTable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class LeftTreeView extends DefaultTreeModel implements PropertyChangeListener {
  private QBModel m_Model;
  private DefaultMutableTreeNode m_Tables;
  private DefaultMutableTreeNode m_Relationships;
  private boolean m_ShowViews;

  public LeftTreeView(QBModel model) {
    super(new DefaultMutableTreeNode("Root"));
    this.m_Model = model;
    this.m_Model.addPropertyChangeListener(this);
    // The fixed folder nodes are created once, and rebuilds only replace their children.
    this.m_Tables = new DefaultMutableTreeNode(getObject("Tables"));
    this.m_Relationships = new DefaultMutableTreeNode(getObject("Relationships"));
    ((DefaultMutableTreeNode)getRoot()).insert(this.m_Tables, 0);
    ((DefaultMutableTreeNode)getRoot()).insert(this.m_Relationships, 1);
    buildTree();
  }

  public void setModel(QBModel model) {
    if (this.m_Model != null)
      this.m_Model.removePropertyChangeListener(this);
    this.m_Model = model;
    this.m_Model.addPropertyChangeListener(this);
    buildTree();
  }

  /**
   * Affects only later rebuilds; the current tree keeps its nodes until buildTree runs again.
   */
  public void showViews(boolean b) {
    this.m_ShowViews = b;
  }

  /**
   * Only link changes rebuild; other model events leave the tree as it is.
   */
  public void propertyChange(PropertyChangeEvent ev) {
    if (ev.getPropertyName().equals("links"))
      buildTree();
  }

  public QBModel getModel() {
    return this.m_Model;
  }

  public DefaultMutableTreeNode getTablesNode() {
    return this.m_Tables;
  }

  public DefaultMutableTreeNode getRelationshipsNode() {
    return this.m_Relationships;
  }

  private void buildTree() {
    QBTable[] tables = this.m_Model.getTables();
    this.m_Tables.removeAllChildren();

    // TreeMap and TreeSet keep catalogs and schemas in name order and tables in QBTable's natural
    // order, and they collapse duplicates.
    Map<String, Set<String>> catalogs = new TreeMap<String, Set<String>>();
    Map<String, Set<QBTable>> schemas = new TreeMap<String, Set<QBTable>>();
    int i;
    for (i = 0; i < tables.length; i++) {
      if (isVisible(tables[i])) {
        Set<QBTable> tableSet;
        String cat = tables[i].getCatalog();
        // Null catalog and schema names are grouped under the empty string.
        if (cat == null)
          cat = "";
        String scm = tables[i].getSchema();
        if (scm == null)
          scm = "";
        Set<String> schemaSet = catalogs.get(cat);
        if (schemaSet == null) {
          schemaSet = new TreeSet<String>();
          catalogs.put(cat, schemaSet);
        }
        schemaSet.add(scm);
        // Table sets are keyed by schema name alone. Same-named schemas in different catalogs
        // share one set, so buildCatalog gathers each catalog's tables separately.
        tableSet = schemas.get(scm);
        if (tableSet == null) {
          tableSet = new TreeSet<QBTable>();
          schemas.put(scm, tableSet);
        }
        tableSet.add(tables[i]);
      }
    }
    // More than one catalog nests catalog, schema and table. One catalog with several schemas
    // nests schema and table, and exactly one schema lists its tables directly. With no visible
    // tables the Tables folder stays empty. For example, tables only in schemas A and B of one
    // catalog give two schema folders.
    if (catalogs.size() > 1) {
      buildCatalog(catalogs, schemas);
    } else if (schemas.size() > 1) {
      buildSchemas(this.m_Tables, schemas);
    } else if (schemas.size() == 1) {
      Set<QBTable> tableSet = schemas.values().iterator().next();
      buildTables(this.m_Tables, tableSet);
    }

    // Relationship nodes are rebuilt from scratch, one per link in model order.
    QBLink[] links = this.m_Model.getLinks();
    this.m_Relationships.removeAllChildren();
    for (i = 0; i < links.length; i++)
      this.m_Relationships.add(new DefaultMutableTreeNode(new QBLinkTreeNode(links[i])));
    nodeStructureChanged(this.m_Tables);
    nodeStructureChanged(this.m_Relationships);
  }

  /**
   * The sets in schemas may mix catalogs, so each catalog/schema pair rescans all model tables. It
   * uses the same visibility test and null-to-empty mapping, so each schema folder gets only its
   * own catalog's tables.
   */
  private void buildCatalog(Map<String, Set<String>> catalogs, Map<String, Set<QBTable>> schemas) {
    Iterator<String> it = catalogs.keySet().iterator();
    while (it.hasNext()) {
      String catalog = it.next();
      Set<String> ss = catalogs.get(catalog);
      DefaultMutableTreeNode catalogNode = getFolder(catalog);
      this.m_Tables.add(catalogNode);
      Map<String, Set<QBTable>> children = new TreeMap<String, Set<QBTable>>();
      Iterator<String> it2 = ss.iterator();
      while (it2.hasNext()) {
        String schema = it2.next();
        Set<QBTable> tableSet = new TreeSet<QBTable>();
        QBTable[] tables = this.m_Model.getTables();
        for (int i = 0; i < tables.length; i++) {
          String cat = tables[i].getCatalog();
          String scm = tables[i].getSchema();
          if (isVisible(tables[i]) && catalog.equals(cat == null ? "" : cat) && schema.equals(scm == null ? "" : scm))
            tableSet.add(tables[i]);
        }
        children.put(schema, tableSet);
      }
      buildSchemas(catalogNode, children);
    }
  }

  private void buildSchemas(DefaultMutableTreeNode parent, Map<String, Set<QBTable>> schemas) {
    Iterator<String> it = schemas.keySet().iterator();
    while (it.hasNext()) {
      String schema = it.next();
      Set<QBTable> tables = schemas.get(schema);
      DefaultMutableTreeNode schemaNode = getFolder(schema);
      parent.add(schemaNode);
      buildTables(schemaNode, tables);
    }
  }

  private void buildTables(DefaultMutableTreeNode parent, Set<QBTable> tables) {
    Iterator<QBTable> it = tables.iterator();
    while (it.hasNext()) {
      QBTable t = it.next();
      parent.add(new DefaultMutableTreeNode(new QBTableTreeNode(t)));
    }
  }

  /**
   * When some schemas are selected, tables outside them are hidden. Views follow the showViews
   * flag, base tables always show, and any other type is hidden.
   */
  private boolean isVisible(QBTable table) {
    if (!this.m_Model.getSelectedSchemas().isEmpty() && !this.m_Model.getSelectedSchemas().contains(table.getSchema()))
      return false;
    if ("VIEW".equals(table.getType()))
      return this.m_ShowViews;
    if ("TABLE".equals(table.getType()))
      return true;
    return false;
  }

  /**
   * The label text and the icon are looked up under the same resource key.
   */
  private Object getObject(String name) {
    JLabel ret = new JLabel(I18N.ENSEMBLE.getString(name), I18NUtil.getIcon(I18N.ENSEMBLE, name), JLabel.CENTER);
    ret.setOpaque(true);
    return ret;
  }

  /**
   * Folder labels show the catalog or schema name as given, with a folder icon.
   */
  private DefaultMutableTreeNode getFolder(String name) {
    JLabel ret = I18NBypass.newLabel(name);
    ret.setIcon(StandardIcons.FOLDER);
    ret.setOpaque(true);
    return new DefaultMutableTreeNode(ret);
  }
}
