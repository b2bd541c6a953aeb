package com.alvator.data2.olap;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;
import com.alvator.data2.grouping.GroupDefinition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** This class fills a shell Cube with usable data and fills in gaps in Dimension definitions to provide
 * usable dimensions for OLAP queries.
 */
public class CubeData
{
  public CubeData(Cube cube)
  {
    m_Cube = cube;
  }

  /** Builds records from the cube's data source and reinitializes this instance
   */
  public void initRecords(PushContext cxt) throws DataException
  {
    m_PushContext = cxt;
    try
    {
      // Cached data sets index the old records, so they are dropped; records are emptied so a
      // failing build leaves no stale rows.
      m_DataSets.clear();
      m_Records = new DataRecord[0];
      m_Records = m_Cube.buildTable(m_PushContext);
    }
    catch(DataException ex)
    {
      m_Records = new DataRecord[0];
      throw ex;
    }
    finally
    {
      // Read even when the build fails, so buildDataSets can still run on the empty records.
      m_Schema = m_Cube.getSchema();
    }
  }

  public DataRecord[] getRecords()
  {
    return m_Records;
  }

  public IDataSet getAllDataSet()
  {
    // Records are null when the table build returned null; that gives an empty set.
    int len = (m_Records != null ? m_Records.length : 0);
    return new AllDataSet(len);
  }

  public DataSets getDataSets(IDimension dim)
  {
    return m_DataSets.get(dim);
  }

  /** Builds Dataset collection for the dimension; looking up in cache first
   */
  public DataSets buildDataSets(IDimension dim)
  {
    if(m_Schema == null)
      throw new IllegalStateException("schema is null");

    // Results are cached per dimension until the next initRecords.
    DataSets dss = m_DataSets.get(dim);
    if(dss == null)
    {
      if(dim instanceof Dimension)
        dss = buildDimension(dim);
      else
        dss = buildHierarchy(dim);
    }
    return dss;
  }

  private Map<Object, IDataSet> buildNamedSets(Level level, DataSetFactory dsf)
  {
    level.resolve(m_PushContext, m_Schema);
    HashMap<Object, IDataSet> sets = new HashMap<Object, IDataSet>();
    // Linked so groups keep the order of their first record; sets holds the same data sets keyed
    // by raw group for lookup.
    HashMap<Object, IDataSet> namedSets = new LinkedHashMap<Object, IDataSet>();
    int idx = level.getIndex();
    if(m_Records != null)
    {
      for(int i = 0; i < m_Records.length; ++i)
      {
        Object test = m_Records[i].getData(idx);

        Object group = level.getGroup(test);
        IDataSet ds = sets.get(group);
        if(ds != null)
          ds.add(i);
        else
        {
          String name = level.getGroupName(test);
          ds = dsf.create(level, group, name);
          ds.add(i);
          sets.put(group, ds);
          // Every group must be Comparable, or this cast throws ClassCastException.
          namedSets.put(new SafeComparable((Comparable)group), ds);
        }
      }
    }
    return namedSets;
  }

  /** the comparator for a level's sort order, or null when it is not sorted */
  private static Comparator<IDataSet> comparator(Level level)
  {
    String sort = level.getSortOrder();
    if(GroupDefinition.isAscending(sort))
      return DataSets.ASCENDING;
    if(GroupDefinition.isDescending(sort))
      return DataSets.DESCENDING;
    return null;
  }

  private DataSets buildDimension(IDimension dim)
  {
    Level level = dim.getLevel(0);

    // build list of unique groupings for this level
    Map<Object, IDataSet> namedSets = buildNamedSets(level, new DataSet.Factory());

    Comparator<IDataSet> comp = comparator(level);
    DataSets dss = new DataSets(dim, namedSets, comp);
    m_DataSets.put(dim, dss);
    return dss;
  }

  private DataSets buildHierarchy(IDimension dim)
  {
    // Built bottom-up: the last level groups records, then each level above groups the sets of the
    // level below.
    int count = dim.getLevelCount();
    // 1. build the bottom layer
    Level level = dim.getLevel(count - 1);

    // build list of unique groupings for this level
    Map<Object, IDataSet> namedSets = buildNamedSets(level, new HierarchyDataSet.Factory());

    // 2. Build the top layers going up
    List<IDataSet> children = new ArrayList<IDataSet>();
    children.addAll(namedSets.values());
    int dssCount = children.size();
    for(int i = count - 2; i >= 0; --i)
    {
      level = dim.getLevel(i);
      level.resolve(m_PushContext, m_Schema);

      // 2a. building the unique groups for this level and matching to
      // the corresponding children
      HashMap<Object, HierarchyDataSet> sets = new HashMap<Object, HierarchyDataSet>();
      // Reused per pass, so afterwards it holds only the top level's sets, or the bottom level's
      // when there is one level.
      namedSets.clear();
      for(int j = 0; j < dssCount; ++j)
      {
        HierarchyDataSet child = (HierarchyDataSet)children.get(j);
        Index index = child.getIndex();
        // An empty child has no record to read its parent group from, so it is left out.
        if(index.isEmpty())
          continue;
        // The parent group comes from the child's first record only, so all of a child's records
        // must share that upper group.
        int idx = index.getFirst();
        Object test = level.getGroup(m_Records[idx]);
        HierarchyDataSet ds = sets.get(test);
        if(ds == null)
        {
          String name = level.getGroupName(m_Records[idx]);
          ds = new HierarchyDataSet(level, test, name);
          sets.put(test, ds);
          namedSets.put(name, ds);
        }
        ds.addChild(child);
      }

      // 2b. sort the level below, in its own order
      Comparator<IDataSet> comp = comparator(dim.getLevel(i + 1));

      // This orders each parent's children; the top layer is passed to DataSets with the top
      // level's comparator.
      if(comp != null)
      {
        for(Iterator<HierarchyDataSet> it = sets.values().iterator(); it.hasNext();)
        {
          HierarchyDataSet set = it.next();
          set.sort(comp);
        }
      }

      // 2c. reset the children to the grouping we just built
      children.clear();
      children.addAll(sets.values());
      dssCount = children.size();
    }
    Comparator<IDataSet> topComp = comparator(level);
    DataSets dss = new DataSets(dim, namedSets, topComp);
    m_DataSets.put(dim, dss);
    return dss;
  }

  private PushContext m_PushContext;
  private Cube m_Cube;
  private HashMap<IDimension, DataSets> m_DataSets = new HashMap<IDimension, DataSets>();
  private DataSchema m_Schema;
  private DataRecord m_Records[];
}
