/*
 * Holds a cube definition over a data source: named hierarchies kept in name order, measures bound
 * to schema columns, and the built data table. Records come either from a table given at
 * construction or from buildTable, which builds a DataTable from the source through a PushContext.
 * Measures whose function is a RangedFunction get ranges set on the table's groups. This happens
 * at once when such a measure is created and a table already exists, and again for all of them
 * after each table build.
 */
package com.alvator.data2.olap;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataTable;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.function.Function;
import com.alvator.data2.function.RangedFunction;
import com.alvator.util.StrBuffer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** A Cube consists of one or more hierarchies and measures and their related indexes
 */
public class Cube
{
  /**
   * Initializes a new instance of this class.
   * @param src source to use data from
   */
  public Cube(IDataSource src)
  {
    m_DataSource = src;
    // The schema is read once here; createHierarchy and createMeasure check names against it.
    m_Schema = src.getSchema();
  }

  /**
   * Initializes a new instance of this class.
   * @param table table to use data from
   */
  public Cube(DataTable table)
  {
    m_DataSource = table;
    // With a table given up front, getRecords returns its records directly and createMeasure can
    // build ranges at once.
    m_Table = table;
    m_Schema = table.getSchema();
  }

  public IDataSource getDataSource()
  {
    return m_DataSource;
  }

  public DataSchema getSchema()
  {
    return m_Schema;
  }

  public IDimension[] getHierarchies()
  {
    // Each call returns a new array, in the name order of the TreeMap.
    IDimension ret[] = new IDimension[m_Hierarchies.size()];
    m_Hierarchies.values().toArray(ret);
    return ret;
  }

  public IDimension getHierarchy(String name)
  {
    return m_Hierarchies.get(name);
  }

  public Iterator<Hierarchy> getHierarchyIterator()
  {
    return m_Hierarchies.values().iterator();
  }

  public DataRecord[] getRecords(PushContext cxt) throws DataException
  {
    // With no table yet, the first call builds one from the source; later calls reuse it when that
    // build produced a table.
    if(m_Table == null)
      return buildTable(cxt);
    return m_Table.getRecords();
  }

  public IDimension createHierarchy(String name, Level levels[])
  {
    // A name already used by a hierarchy, or matching a schema column, is rejected before anything
    // is stored.
    if(m_Hierarchies.containsKey(name))
      throw new IllegalArgumentException("Hierarchy " + name + " already defined");
    if(m_Schema.getColumnIndex(name) >= 0)
      throw new IllegalArgumentException(name + " is a schema name, so it can't be used for a hierarchy");

    Hierarchy h = new Hierarchy(name);
    for(int i = 0; i < levels.length; ++i)
      h.addLevel(levels[i]);
    m_Hierarchies.put(name, h);
    return h;
  }

  /**
   * Unlike createHierarchy, the dimension is not registered, so getHierarchy and getHierarchies
   * never return it.
   */
  public IDimension createDimension(Level level)
  {
    IDimension dim = new Dimension(level);
    return dim;
  }

  public boolean hasHierarchy(String name)
  {
    return m_Hierarchies.containsKey(name);
  }

  /** Creates a single level dimension
   */
  public IDimension createDimension(String name, String sort, String groupOn,
      String groupData, String derivedField, boolean showTotals)
  {
    Level level = createLevel(name, sort, groupOn, groupData, derivedField, showTotals);
    return new Dimension(level);
  }

  /** Creates a single level dimension
   */
  public IDimension createDimension(String name, String sort, String groupOn,
      String groupData, String derivedField, String totalTitle, boolean showTotals)
  {
    Level level = createLevel(name, sort, groupOn, groupData, derivedField, totalTitle, showTotals);
    return new Dimension(level);
  }

  /** Creates a basic level with the specified name
   */
  public Level createLevel(String name)
  {
    // Defaults are ascending sort, one group per value, no group data or derived field, and totals
    // shown.
    return new Level(name, "Ascending", "Each Value", null, null, true);
  }

  public Level createLevel(String name, String sort, String groupOn,
      String groupData, String derivedField, boolean showTotals)
  {
    return new Level(name, sort, groupOn, groupData, derivedField, showTotals);
  }

  public Level createLevel(String name, String sort, String groupOn,
      String groupData, String derivedField, String totalTitle, boolean showTotals)
  {
    return new Level(name, sort, groupOn, groupData, derivedField, totalTitle, showTotals);
  }

  public Measure createMeasure(String name, Function fn, String colNamePattern) throws DataException
  {
    // The measure name must be a schema column; its column index is stored in the measure.
    int idx = m_Schema.getColumnIndex(name);
    if(idx < 0)
      throw new DataException("Measure " + name + " not available");

    Measure m = new Measure(name, idx, fn, colNamePattern);
    // m_Measures is a HashSet, so the order seen by buildRangedMeasures and toString is not fixed.
    m_Measures.add(m);

    // build the ranged measure right away when the table is already built
    if((m_Table != null) && (fn instanceof RangedFunction))
      buildRangedMeasure(m);

    return m;
  }

  public void removeMeasure(Measure m)
  {
    m_Measures.remove(m);
  }

  public int getMeasureCount()
  {
    return m_Measures.size();
  }

  public Iterator<Measure> getMeasureIterator()
  {
    return m_Measures.iterator();
  }

  public String toString()
  {
    StrBuffer sb = new StrBuffer();
    sb.append("olap.Cube(");
    for(Iterator<Hierarchy> it = m_Hierarchies.values().iterator(); it.hasNext();)
      sb.append(it.next());
    sb.append(",");
    for(Iterator<Measure> it = m_Measures.iterator(); it.hasNext();)
      sb.append(it.next());
    sb.append(")");
    return sb.toString();
  }

  protected DataRecord[] buildTable(PushContext cxt) throws DataException
  {
    // Clearing first means that if build throws, no stale table remains and a later getRecords
    // tries building again.
    m_Table = null;
    m_Table = DataTable.build(cxt, m_DataSource);

    // (re-)build any ranged measures
    if(m_Table != null)
      buildRangedMeasures();

    // A null result from DataTable.build leaves the cube without a table, and null records are
    // returned.
    if(m_Table != null)
      return m_Table.getRecords();

    return null;
  }

  protected void buildRangedMeasures() throws DataException
  {
    for(Iterator<Measure> it = m_Measures.iterator(); it.hasNext();)
    {
      Measure m = it.next();

      if(m.getFunction() instanceof RangedFunction)
        buildRangedMeasure(m);
    }
  }

  // builds out the DataRanges for the specified measure
  protected void buildRangedMeasure(Measure m) throws DataException
  {
    RangedFunction fn = (RangedFunction)m.getFunction();

    // validate the field
    int idx = m.getIndex();
    if(idx < 0)
      throw new DataException("Measure " + m.getName() + " not available");
    // Applies fn over the current table's groups for the measure's column, so it has to run again
    // after each table build.
    m_Table.setRange(fn, m_Table.getGroups(), idx);
  }

  private IDataSource m_DataSource;
  private DataTable m_Table;
  private DataSchema m_Schema;
  /**
   * The TreeMap keeps hierarchies sorted by name, which fixes the order of getHierarchies,
   * getHierarchyIterator and toString.
   */
  private Map<String, Hierarchy> m_Hierarchies = new TreeMap<String, Hierarchy>();
  private Set<Measure> m_Measures = new HashSet<Measure>();
}
