/*
 * Holds one sort or grouping entry as plain strings: column name, sort order, group-on mode, group
 * data, derived field name and total title, plus a show-totals flag. It converts to and from
 * GroupDefinition, and getProperties/setProperty map the same fields to string keys. SortGO owns
 * these nodes and reads the name, group-on, group data and derived field when it builds its schema
 * and parameters.
 */
package com.alvator.ensemble.canvas;

import com.alvator.canvas.graph.Node;
import com.alvator.data2.grouping.GroupDefinition;

import java.util.Map;

public class SortNode extends Node
{
  /**
   * Values meant for m_SortOrder; nothing in this class checks that a value set is one of them.
   */
  public static final String ASCENDING = "Ascending";
  public static final String DESCENDING = "Descending";
  public static final String NONE = "None";

  public static final String ASCENDING_LEXICOGRAPHIC = "Ascending-Lexicographic";
  public static final String DESCENDING_LEXICOGRAPHIC = "Descending-Lexicographic";

  public SortNode()
  {
  }

  /**
   * Stores every argument as given, without checks; note that totalTitle comes before showTotals
   * in the parameter list.
   */
  public SortNode(String name, String sort, String groupOn, String groupData,
                  String derivedField, String totalTitle, boolean showTotals)
  {
    m_Name = name;
    m_SortOrder = sort;
    m_GroupOn = groupOn;
    m_GroupData = groupData;
    m_DerivedField = derivedField;
    m_ShowTotals = showTotals;
    m_TotalTitle = totalTitle;
  }

  /**
   * Copies all seven fields, so later setter calls on either node do not affect the other.
   */
  public SortNode(SortNode copy)
  {
    m_Name = copy.m_Name;
    m_SortOrder = copy.m_SortOrder;
    m_GroupOn = copy.m_GroupOn;
    m_GroupData = copy.m_GroupData;
    m_DerivedField = copy.m_DerivedField;
    m_TotalTitle = copy.m_TotalTitle;
    m_ShowTotals = copy.m_ShowTotals;
  }

  public SortNode(GroupDefinition gd)
  {
    m_Name = gd.getName();
    m_SortOrder = gd.getSortOrder();
    m_GroupOn = gd.getGroupOn();
    m_GroupData = gd.getGroupData();
    m_DerivedField = gd.getDerivedFieldName();
    m_ShowTotals = gd.isShowTotals();

    // GroupDefinition carries no total title, so the title starts empty here and
    // getGroupDefinition leaves it out; a round trip through GroupDefinition loses it.
    m_TotalTitle = "";
  }

  public GroupDefinition getGroupDefinition()
  {
    return new GroupDefinition(m_Name, m_SortOrder, m_GroupOn, m_GroupData, m_DerivedField, m_ShowTotals);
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

  public String getDerivedField()
  {
    return m_DerivedField;
  }

  public String getTotalTitle()
  {
    return m_TotalTitle;
  }

  public void setName(String name)
  {
    m_Name = name;
  }

  public void setSortOrder(String order)
  {
    m_SortOrder = order;
  }

  public void setGroupOn(String groupOn)
  {
    m_GroupOn = groupOn;
  }

  public void setGroupData(String data)
  {
    m_GroupData = data;
  }

  public void setDerivedField(String field)
  {
    m_DerivedField = field;
  }

  public void setTotalTitle(String field)
  {
    m_TotalTitle = field;
  }

  public Map<String, String> getProperties()
  {
    Map<String, String> map = super.getProperties();

    map.put("Name", m_Name);
    map.put("SortOrder", m_SortOrder);
    map.put("GroupOn", m_GroupOn);
    map.put("GroupData", m_GroupData);
    map.put("DerivedField", m_DerivedField);
    map.put("TotalTitle", m_TotalTitle);
    // ShowTotals is written as "Yes" or "No"; setProperty treats only the exact string "Yes" as
    // true.
    map.put("ShowTotals", m_ShowTotals ? "Yes" : "No");

    return map;
  }

  public void setProperty(String name, String value)
  {
    if (name.equals("Name")) {
      m_Name = value;
    } else if (name.equals("SortOrder")) {
      m_SortOrder = value;
    } else if (name.equals("GroupOn")) {
      m_GroupOn = value;
    } else if (name.equals("GroupData")) {
      m_GroupData = value;
    } else if (name.equals("DerivedField")) {
      m_DerivedField = value;
    } else if (name.equals("ShowTotals")) {
      m_ShowTotals = "Yes".equals(value);
    } else if (name.equals("TotalTitle")) {
      m_TotalTitle = value;
    } else {
      super.setProperty(name, value);
    }
  }

  public boolean isShowTotals()
  {
    return m_ShowTotals;
  }

  public void setShowTotals(boolean b)
  {
    m_ShowTotals = b;
  }

  private String m_Name;
  private String m_SortOrder;
  private String m_GroupOn;
  private String m_GroupData;
  private String m_DerivedField;
  private String m_TotalTitle;
  /**
   * Defaults to true, so a node made with the no-argument constructor shows totals until it is set
   * otherwise.
   */
  private boolean m_ShowTotals = true;
}
