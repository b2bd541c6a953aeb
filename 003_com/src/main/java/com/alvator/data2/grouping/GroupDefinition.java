/*
 * Describes one grouping level: the column to group on, its sort order, how values are bucketed,
 * and an optional derived column. Construction only records the settings. resolve must then run
 * against a schema to find the column index and build the sort comparator and grouper, which the
 * record and value methods rely on. As a Comparator over records, it puts null values first and
 * passes all other pairs to the resolved sort comparator.
 */
package com.alvator.data2.grouping;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.PushContext;

import java.util.Comparator;

import org.apache.log4j.Logger;

public class GroupDefinition implements Comparator<DataRecord>
{
  public static boolean isAscending(String s)
  {
    return (SORT_ASCENDING.equals(s) || SORT_ASCENDING_LEXICOGRAPHIC.equals(s));
  }

  public static boolean isDescending(String s)
  {
    return (SORT_DESCENDING.equals(s) || SORT_DESCENDING_LEXICOGRAPHIC.equals(s));
  }

  public GroupDefinition(String name)
  {
    // The defaults are ascending order and "Each Value" grouping, with no group data and no
    // derived field.
    this(name, SORT_ASCENDING, "Each Value", null, null);
  }

  public GroupDefinition(String name, String sortOrder)
  {
    this(name, sortOrder, "Each Value", null, null);
  }

  public GroupDefinition(String name, String sortOrder, String groupOn, String groupData)
  {
    this(name, sortOrder, groupOn, groupData, null, true);
  }

  public GroupDefinition(String name, String sortOrder, String groupOn, String groupData, String derivedName)
  {
    // Totals are shown by default.
    this(name, sortOrder, groupOn, groupData, derivedName, true);
  }

  public GroupDefinition(String name, String sortOrder, String groupOn, String groupData, String derivedName, boolean showTotals)
  {
    // groupOn is the only setting that must be non-null; the others may be null.
    if (groupOn == null)
    {
      throw new IllegalArgumentException("groupOn is null");
    }

    m_Name             = name;
    m_SortOrder        = sortOrder;
    m_GroupOn          = groupOn;
    m_GroupData        = groupData;
    m_DerivedFieldName = derivedName;
    m_ShowTotals       = showTotals;
  }

  public void buildParameters(ArgumentMap map)
  {
    // Only the group data is scanned for parameters; name and sort order are used as given.
    map.extractParameters(m_GroupData);
  }

  public void resolve(PushContext cxt, DataSchema schema)
  {
    assert schema != null;

    // A column missing from the schema leaves m_Index negative and does not touch the comparator
    // or grouper, so after a first resolve both needsSorting and needsGrouping return false.
    m_Index = schema.getColumnIndex(m_Name);

    if (m_Index >= 0)
    {
      m_SourceType = schema.getColumnType(m_Index);
      // The sort comparator and the grouper both get the grouping data with context parameters
      // substituted.
      String data = cxt != null ? cxt.substitute(m_GroupData) : m_GroupData;
      m_SortComparator = ComparatorFactory.getSortComparator(m_SourceType,
                                                             m_SortOrder,
                                                             m_GroupOn,
                                                             data);

      m_Grouper = GrouperFactory.getInstance(cxt, schema, m_SourceType, m_GroupOn, data);
      if (m_Grouper != null)
      {
        // m_GroupType is updated only when the factory returns a grouper.
        m_GroupType = m_Grouper.getGroupType(m_SourceType);
      }
    }
    else
    {
      m_Log.error("Cannot resolve grouping field " + m_Name);
    }
  }

  public int getIndex()
  {
    return m_Index;
  }

  public String getName()
  {
    return m_Name;
  }

  public String getSortOrder()
  {
    return m_SortOrder;
  }

  public String getGroupOn()
  {
    return m_GroupOn;
  }

  public String getGroupData()
  {
    return m_GroupData;
  }

  public String getDerivedFieldName()
  {
    return m_DerivedFieldName;
  }

  public String getGroupName(DataRecord rec)
  {
    if (m_Grouper instanceof NamedGrouper)
    {
      Object data = rec.getData(m_Index);
      // A named grouper yields "column=group", for example "Region=North"; any other grouper
      // yields just the column name.
      return m_Name + "=" + ((NamedGrouper)m_Grouper).getGroupName(data, m_SourceType);
    }

    return m_Name;
  }

  public DataType getType()
  {
    if (m_Grouper != null)
    {
      return m_GroupType;
    }

    return m_SourceType;
  }

  public boolean needsSorting()
  {
    return m_SortComparator != null;
  }

  public boolean needsGrouping()
  {
    return m_Grouper != null;
  }

  public int compare(DataRecord dr1, DataRecord dr2)
  {
    // Nulls sort before any value and two nulls compare equal; only pairs of non-null values reach
    // the sort comparator.
    Object d1 = dr1.getData(m_Index);
    Object d2 = dr2.getData(m_Index);
    if (d1 == null)
    {
      return d2 == null ? 0 : -1;
    }
    else if (d2 == null)
    {
      return 1;
    }

    return m_SortComparator.compare(d1, d2);
  }

  public boolean isSameGroup(Object o1, Object o2)
  {
    // Without a grouper, no two values count as the same group.
    if (m_Grouper == null)
    {
      return false;
    }

    Object g1 = m_Grouper.getGroup(o1);
    Object g2 = m_Grouper.getGroup(o2);

    // Two null group keys match each other, but a null key never matches a non-null one.
    if (g1 == null)
    {
      return g2 == null;
    }

    if (g2 == null)
    {
      return false;
    }

    return g1.equals(g2);
  }

  public Object getGroup(Object o)
  {
    if (m_Grouper == null)
    {
      return null;
    }

    return m_Grouper.getGroup(o);
  }

  public String getGroupName(Object o)
  {
    if (m_Grouper == null)
    {
      return null;
    }

    if (m_Grouper instanceof NamedGrouper)
    {
      return ((NamedGrouper)m_Grouper).getGroupName(o, m_SourceType);
    }

    // Other groupers are shown as the text of their group key, which is "null" for a null key.
    return String.valueOf(m_Grouper.getGroup(o));
  }

  public boolean canMerge(Object o1, Object o2)
  {
    // Unlike isSameGroup, a null never merges, not even with another null.
    if (o1 == null || o2 == null)
    {
      return false;
    }

    return o1.equals(o2);
  }

  public boolean isShowTotals()
  {
    return m_ShowTotals;
  }

  protected final String m_Name;
  protected final String m_SortOrder;
  protected final String m_GroupOn;
  protected final String m_GroupData;
  protected final String m_DerivedFieldName;
  protected final boolean m_ShowTotals;
  protected DataType m_SourceType;
  protected DataType m_GroupType;
  /**
   * Set by resolve; while it is null, needsSorting returns false.
   */
  protected Comparator m_SortComparator;
  /**
   * Column index found by resolve; negative when the column is missing from the schema.
   */
  protected int m_Index;
  protected Grouper m_Grouper;

  public static final String SORT_ASCENDING                  = "Ascending";
  public static final String SORT_DESCENDING                 = "Descending";
  public static final String SORT_ASCENDING_LEXICOGRAPHIC    = "Ascending-Lexicographic";
  public static final String SORT_DESCENDING_LEXICOGRAPHIC   = "Descending-Lexicographic";

  public static final String SORT_NONE = "None";

  private static final Logger m_Log = Logger.getLogger(GroupDefinition.class);
}
