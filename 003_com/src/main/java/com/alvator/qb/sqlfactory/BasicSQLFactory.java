/*
 * Builds the text of a SQL SELECT statement from a query model: its selected columns with their
 * aggregates, aliases, WHERE and HAVING conditions and sort orders, and the links between tables.
 * buildStatement joins the clauses in SQL order; each clause builder walks the model's selected
 * columns by index and returns an empty string when it has nothing to add, so the keyword of an
 * empty clause never appears. Tables reached from a primary table through links between selected
 * tables become INNER JOIN clauses and are taken out of the FROM list. Both buildJoin and
 * innerJoinTables start from getPrimaryTable and follow links pass after pass until no new table
 * is reached, so both must stay in step.
 */
package com.alvator.qb.sqlfactory;

import com.alvator.qb.model.QBColumn;
import com.alvator.qb.model.QBLink;
import com.alvator.qb.model.QBModel;
import com.alvator.qb.model.QBTable;
import com.alvator.util.StrBuffer;
import com.alvator.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Offers one join type; the model and properties given at construction are read on every build
 * call, so each statement reflects the model as it is at that moment.
 */
public class BasicSQLFactory implements ISQLFactory {
  /**
   * A factory without a model, as QBDriver makes it: only for getJoinTypes.
   */
  public BasicSQLFactory() {
    this(null, null);
  }

  /**
   * Create a factory for a model and its properties.
   */
  public BasicSQLFactory(QBModel model, Properties props) {
    m_Model = model;
    m_Properties = props;
  }

  public String[] getJoinTypes() {
    // A new array is made on each call, so a caller changing it does not affect later calls.
    return new String[] {"Inner Join"};
  }

  /**
   * Build a SQL SELECT statement.
   */
  public String buildStatement() {
    // Clauses are appended in SQL grammar order; an empty builder result adds nothing, e.g. no
    // column with WHERE text leaves no WHERE keyword.
    StringBuffer sb = new StringBuffer();
    sb.append(buildSelect());
    sb.append(buildFrom());
    sb.append(buildJoin());
    sb.append(buildWhere());
    // GROUP BY is added only when some selected column has an aggregate, and then lists every
    // column without one.
    if (hasAggregate())
      sb.append(buildGroupBy());
    // HAVING is appended whenever a column has HAVING text, whether or not GROUP BY was written.
    sb.append(buildHaving());
    sb.append(buildOrder());
    return sb.toString();
  }
  /**
   * Create the SELECT section of a SQL SELECT.
   */
  protected String buildSelect() {
    StringBuffer sb = new StringBuffer();
    if (m_Model.isSelectDistinct())
      sb.append("SELECT DISTINCT\n");
    else
      sb.append("SELECT\n");
    int count = m_Model.getSelectedColumnCount();
    for (int i=0; i<count; i++) {
      QBColumn col = m_Model.getSelectedColumn(i);
      String agg = col.getAggregate();
      // A whitespace-only aggregate counts as none, so "SUM" gives SUM(T.C) while "  " gives plain
      // T.C.
      boolean hasAggregate = agg != null && agg.trim().length() > 0;
      if (hasAggregate) {
        sb.append(agg);
        sb.append('(');
      }
      QBTable table = col.getTable();
      // With SchemasInSelect set, the table prefix carries the schema unless it is empty or the
      // model default; otherwise only the bare table name prefixes the column.
      if (isSchemasInSelect()) {
        sb.append(identityName(table));
      } else {
        sb.append(identityName(table.getName()));
      }
      sb.append('.');
      sb.append(identityName(col.getName()));
      if (hasAggregate)
        sb.append(')');
      String alias = col.getColumnAlias();
      if (StringUtil.notEmpty(alias)) {
        sb.append(" AS ");
        sb.append(identityName(alias));
      }
      // The separator goes only between entries, so the last column has no trailing comma.
      if (i < count-1)
        sb.append(", ");
    }
    return sb.toString();
  }
  /**
   * Create the FROM section of a SQL SELECT.
   */
  protected String buildFrom() {
    StringBuffer sb = new StringBuffer();
    int count = m_Model.getSelectedColumnCount();
    // This keeps the selected tables in selection order, so two selected tables with the same name
    // in different schemas are both listed.
    Set<QBTable> tables = new LinkedHashSet<QBTable>();
    for (int i=0; i<count; i++) {
      QBColumn col = m_Model.getSelectedColumn(i);
      QBTable table = col.getTable();
      tables.add(table);
    }
    // Tables that will appear as INNER JOIN targets are dropped so each table is named once; the
    // primary table is never among them, so it stays in FROM.
    tables.removeAll(innerJoinTables(m_Model));
    Iterator<QBTable> it = tables.iterator();
    while (it.hasNext()) {
      QBTable table = it.next();
      // The first table writes the FROM keyword; an empty set yields an empty string.
      if (sb.length() == 0)
        sb.append("\nFROM ");
      else
        sb.append(", ");
      sb.append(identityName(table));
    }
    return sb.toString();
  }
  /**
   * Create the INNER JOIN section of a SQL SELECT.
   */
  protected String buildJoin() {
    // With no selected columns there is no table to start from, since getPrimaryTable can read
    // selected column 0.
    if (m_Model.getSelectedColumnCount() == 0)
      return "";
    Set<QBTable> declaredTables = new HashSet<QBTable>();
    QBTable primaryTable = getPrimaryTable(m_Model);
    declaredTables.add(primaryTable);
    StringBuffer sb = new StringBuffer();
    Set<QBTable> tables = m_Model.getSelectedColumnsTableSet();
    QBLink[] links = m_Model.getLinks();
    // LinkedHashMap keeps keys in the order their tables were reached, which buildInnerJoin relies
    // on.
    Map<String, List<QBLink>> namedLinks = new LinkedHashMap<String, List<QBLink>>();
    List<QBTable> joinOrder = new ArrayList<QBTable>(declaredTables);
    // Marks links already grouped so that a later pass does not add the same link twice.
    boolean[] collected = new boolean[links.length];
    boolean added = true;
    // Repeats until a pass reaches no new table. E.g. with primary A and links [B-C, A-B]: pass
    // one skips B-C (neither end reached) and takes A-B, reaching B; pass two takes B-C, reaching
    // C; pass three adds nothing.
    while (added) {
      added = false;
    for (int i=0; i<links.length; i++) {
      QBColumn col1 = links[i].getColumn1();
      QBColumn col2 = links[i].getColumn2();
      // Links touching a table that has no selected column are ignored.
      if (collected[i] || !tables.contains(col1.getTable()) || !tables.contains(col2.getTable()))
        continue;
      // Tables are reached outward from the primary table, pass after pass, in joinOrder. Each link
      // is keyed by the schema and name of its table reached later.
      int idx1 = joinOrder.indexOf(col1.getTable());
      int idx2 = joinOrder.indexOf(col2.getTable());
      // col1's table is reached and col2's is unreached or reached no earlier, so the link is
      // grouped under col2's table; a link with both ends unreached falls through both branches
      // and waits for a later pass.
      if (idx1 >= 0 && (idx2 < 0 || idx2 >= idx1)) {
        String name = identityName(col2.getTable());
        List<QBLink> linkList = namedLinks.get(name);
        if (linkList == null) {
          linkList = new ArrayList<QBLink>();
          namedLinks.put(name, linkList);
        }
        linkList.add(links[i]);
        collected[i] = true;
        // Only a newly reached table sets added and forces another pass.
        if (idx2 < 0) {
          joinOrder.add(col2.getTable());
          added = true;
        }
      } else if (idx2 >= 0) {
        String name = identityName(col1.getTable());
        List<QBLink> linkList = namedLinks.get(name);
        if (linkList == null) {
          linkList = new ArrayList<QBLink>();
          namedLinks.put(name, linkList);
        }
        linkList.add(links[i]);
        collected[i] = true;
        if (idx1 < 0) {
          joinOrder.add(col1.getTable());
          added = true;
        }
      }
    }
    }
    sb.append(buildInnerJoin(declaredTables, tables, namedLinks));
    return sb.toString();
  }

  /**
   * Writes one INNER JOIN per key, ANDing the ON conditions of every link grouped under it;
   * declaredTables grows as isPotentialLink accepts links, so a table is joinable once an earlier
   * key has declared its partner.
   */
  private String buildInnerJoin(Set<QBTable> declaredTables,
                                Set<QBTable> tables,
                                Map<String, List<QBLink>> namedLinks) {
    StringBuffer sb = new StringBuffer();
    // Keys are in the order their tables were reached, so each table is joined after the table it
    // links through.
    Iterator<String> it = namedLinks.keySet().iterator();
    while (it.hasNext()) {
      String name = it.next();
      List<QBLink> linkList = namedLinks.get(name);
      boolean first = true;
      for (int i=0; i<linkList.size(); i++) {
        QBLink link = linkList.get(i);
        QBColumn col1 = link.getColumn1();
        QBColumn col2 = link.getColumn2();
        if (tables.contains(col1.getTable()) &&
            tables.contains(col2.getTable())) {
          // Decides which column belongs to the table being joined, and declares that table for
          // the links that follow.
          Linked potential = isPotentialLink(declaredTables, col1, col2);
          if (potential.linked) {
            // The first accepted link of a key opens the clause with the joined table; later links
            // add AND terms, e.g. two links from A to B give INNER JOIN B ON B.x=A.x AND B.y=A.y.
            if (first) {
              sb.append("\nINNER JOIN ");
              sb.append(identityName(potential.left.getTable()));
              sb.append(" ON ");
              first = false;
            } else {
              sb.append(" AND ");
            }
            sb.append(getColumnName(potential.left));
            sb.append('=');
            sb.append(getColumnName(potential.right));
          }
          sb.append(' ');
        }
      }
    }
    return sb.toString();
  }

  /**
   * Result of isPotentialLink: left is the column of the table being joined, right the column of
   * the already declared table, and linked is false when neither table is declared yet.
   */
  private static class Linked {
    public QBColumn left;
    public QBColumn right;
    public boolean linked;
  }

  /**
   * Check if two tables can be joined.
   */
  private Linked isPotentialLink(Set<QBTable> declaredTables,
                                 QBColumn col1,
                                 QBColumn col2) {
    Linked potential = new Linked();
    // col1's table is checked first, so when both tables are already declared, col2 is the joined
    // side.
    if (declaredTables.contains(col1.getTable())) {
      potential.left = col2;
      potential.right = col1;
      declaredTables.add(col2.getTable());
      potential.linked = true;
    } else if (declaredTables.contains(col2.getTable())) {
      potential.left = col1;
      potential.right = col2;
      declaredTables.add(col1.getTable());
      potential.linked = true;
    } else {
      potential.linked = false;
    }
    return potential;
  }
  /**
   * Create the WHERE section of a SQL SELECT.
   */
  protected String buildWhere() {
    StringBuffer sb = new StringBuffer();
    int count = m_Model.getSelectedColumnCount();
    for (int i=0; i<count; i++) {
      QBColumn col = m_Model.getSelectedColumn(i);
      String where = col.getWhere();
      if (StringUtil.notEmpty(where)) {
        // Conditions from several columns are combined with AND.
        if (sb.length() == 0)
          sb.append("\nWHERE ");
        else
          sb.append(" AND ");
        // A condition without $c gets the column put in front, so "> 5" becomes "T.C> 5", with no
        // space added.
        if (where.indexOf("$c") < 0)
          where = "$c" + where;
        sb.append(format(where, col));
      }
    }
    return sb.toString();
  }
  /**
   * Create a GROUP BY section of a SQL SELECT.
   */
  protected String buildGroupBy() {
    StringBuffer sb = new StringBuffer();
    int count = m_Model.getSelectedColumnCount();
    for (int i=0; i<count; i++) {
      QBColumn col = m_Model.getSelectedColumn(i);
      String agg = col.getAggregate();
      // Each column without an aggregate is listed by its qualified name, never by its alias.
      if (agg == null || agg.trim().length() == 0) {
        if (sb.length() == 0)
          sb.append("\nGROUP BY ");
        else
          sb.append(", ");
        sb.append(getColumnName(col));
      }
    }
    return sb.toString();
  }
  /**
   * Build an ORDER section.
   */
  protected String buildOrder() {
    StringBuffer sb = new StringBuffer();
    int count = m_Model.getSelectedColumnCount();
    for (int i=0; i<count; i++) {
      QBColumn col = m_Model.getSelectedColumn(i);
      int sort = col.getSort();
      if (sort != QBColumn.SORT_NONE) {
        if (sb.length() == 0)
          sb.append("\nORDER BY ");
        else
          sb.append(", ");
        sb.append(getColumnName(col));
        // Any sort value other than SORT_NONE or SORT_ASCENDING gives DESC.
        if (sort == QBColumn.SORT_ASCENDING)
          sb.append(" ASC");
        else
          sb.append(" DESC");
      }
    }
    return sb.toString();
  }
  /**
   * Build a HAVING section.
   */
  protected String buildHaving() {
    StringBuffer sb = new StringBuffer();
    int count = m_Model.getSelectedColumnCount();
    for (int i=0; i<count; i++) {
      QBColumn col = m_Model.getSelectedColumn(i);
      String having = col.getHaving();
      if (having != null && having.trim().length() > 0) {
         if (sb.length() == 0)
           sb.append("\nHAVING ");
         else
           sb.append(" AND ");
        // Same rule as WHERE: text without $c gets the qualified column name put in front.
        if (having.indexOf("$c") < 0)
          having = "$c" + having;
        sb.append(format(having, col));
      }
    }
    return sb.toString();
  }
  /**
   * Build a quoted string if the name have non literal characters.
   */
  protected String identityName(String name) {
    // The trimmed name is both tested and returned, so "Order Date" comes out wrapped in the
    // model's quote string while "Orders" stays bare.
    name = name.trim();
    if (needsQuoting(name)) {
      String quote = m_Model.getQuoteString();
      return quote + name + quote;
    }
    return name;
  }
  /**
   * Check of the identify (catalog, table, column) has a non-literal character.
   */
  protected boolean needsQuoting(String s) {
    // Any non-letter forces quoting, digits and underscores included: ORDERS stays bare, but
    // ORDER_ITEMS and T1 are quoted; an empty name is not quoted.
    s = s.trim();
    int len = s.length();
    for (int i=0; i<len; i++)
      if (!Character.isLetter(s.charAt(i)))
        return true;
    return false;
  }
  /**
   * Quote a table name.
   */
  protected String identityName(QBTable table) {
    StrBuffer sb = new StrBuffer();
    String schema = table.getSchema();
    // The schema prefix is left out when it is empty or equals the model's default schema exactly,
    // so SALES.ORDERS prints as ORDERS when the default is SALES.
    if (StringUtil.notEmpty(schema) &&
        !schema.equals(m_Model.getDefaultSchema())) {
      sb.append(identityName(schema));
      sb.append(".");
    }
    sb.append(identityName(table.getName()));
    return sb.toString();
  }
  /**
   * Process the string, replacing $c with the name the column.
   */
  protected String format(String s, QBColumn col) {
    // Only the first $c is replaced; e.g. "$c BETWEEN 1 AND $c" keeps the second $c as written.
    int idx = s.indexOf("$c");
    if (idx < 0)
      return s;
    return s.substring(0, idx) + getColumnName(col) + s.substring(idx + 2);
  }

  /**
   * Get the column alias or table.column is the alias is empty.
   */
  protected String getColumnNameOrAlias(QBColumn col) {
    String alias = col.getColumnAlias();
    if (StringUtil.notEmpty(alias))
      return alias;
    return getColumnName(col);
  }

  /**
   * Qualify a column with it's table.
   */
  protected String getColumnName(QBColumn col) {
    // Always table-qualified, following the schema rules of identityName(QBTable).
    return identityName(col.getTable()) + "." + identityName(col.getName());
  }
  /**
   * Check if the model has any aggregates.
   */
  protected boolean hasAggregate() {
    int count = m_Model.getSelectedColumnCount();
    for (int i=0; i<count; i++) {
      QBColumn col = m_Model.getSelectedColumn(i);
      String agg = col.getAggregate();
      if (StringUtil.notEmpty(agg))
        return true;
    }
    return false;
  }
  /**
   * Return a list of tables that are on the INNER JOIN list.
   */
  protected Set<QBTable> innerJoinTables(QBModel m) {
    // Returns the tables reached from the primary table through links between selected tables; the
    // primary table is declared from the start and so is never put in the result.
    Set<QBTable> set = new HashSet<QBTable>();
    if (m.getSelectedColumnCount() == 0)
      return set;
    QBTable primaryTable = getPrimaryTable(m);
    Set<QBTable> declaredTables = new HashSet<QBTable>();
    declaredTables.add(primaryTable);
    Set<QBTable> tables = m.getSelectedColumnsTableSet();
    QBLink[] links = m.getLinks();
    boolean added = true;
    while (added) {
      added = false;
    for (int i=0; i<links.length; i++) {
      QBColumn col1 = links[i].getColumn1();
      QBColumn col2 = links[i].getColumn2();
      if (tables.contains(col1.getTable()) &&
          tables.contains(col2.getTable())) {
        // A link whose tables are both declared, or neither, is skipped. Links are scanned again
        // until a pass declares no new table, so a chain is followed whatever the array order.
        boolean hasCol1 = declaredTables.contains(col1.getTable());
        boolean hasCol2 = declaredTables.contains(col2.getTable());
        boolean bothInnerJoined = hasCol1 && hasCol2;
        boolean hasCol1OnlyInnerJoined = hasCol1 && !bothInnerJoined;
        boolean hasCol2OnlyInnerJoined = hasCol2 && !bothInnerJoined;
        if (hasCol1OnlyInnerJoined) {
          set.add(col2.getTable());
          declaredTables.add(col2.getTable());
          added = true;
        } else if (hasCol2OnlyInnerJoined) {
          set.add(col1.getTable());
          declaredTables.add(col1.getTable());
          added = true;
        }
      }
    }
    }
    return set;
  }
  /**
   * Find a table to start the join list.
   */
  private QBTable getPrimaryTable(QBModel m) {
    // Only links whose tables have selected columns count: column 1's table is marked outward and
    // column 2's inward.
    Set<QBTable> workingSet = m.getSelectedColumnsTableSet();
    QBLink[] links = m.getLinks();
    Set<QBTable> inward = new HashSet<QBTable>();
    Set<QBTable> outward = new HashSet<QBTable>();
    for (int i=0; i<links.length; i++) {
      QBColumn col1 = links[i].getColumn1();
      QBColumn col2 = links[i].getColumn2();
      QBTable t1 = col1.getTable();
      QBTable t2 = col2.getTable();
      if (workingSet.contains(t1))
        outward.add(t1);
      if (workingSet.contains(t2))
        inward.add(t2);
    }
    Set<QBTable> inwardOnly = new HashSet<QBTable>(inward);
    inwardOnly.removeAll(outward);
    QBTable primaryTable;
    // A table seen only as column 2 is chosen; if there is none, the table of the first selected
    // column; if there are several, sorting by table name picks the first, so the choice does not
    // depend on HashSet iteration order.
    if (inwardOnly.size() == 1)
      primaryTable = inwardOnly.iterator().next(); // easiest case
    else if (inwardOnly.isEmpty())
      primaryTable = m.getSelectedColumn(0).getTable();
    else {
      QBTable[] array = inwardOnly.toArray(new QBTable [0]);
      Arrays.sort(array);
      primaryTable = array[0];
    }
    return primaryTable;
  }
  private boolean isSchemasInSelect() {
    // Only the exact value "Yes" turns on schema prefixes in the select list.
    return "Yes".equals(m_Properties.get(SCHEMAS_IN_SELECT));
  }
  public static final String SCHEMAS_IN_SELECT       = "SchemasInSelect";

  /**
   * Supplies the selected columns, links, quote string and default schema for every build call.
   */
  private QBModel           m_Model;
  private Properties        m_Properties;
}
