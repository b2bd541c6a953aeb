/*
 * Builds a group tree over an array of records by sorting and splitting slices of that array in
 * place, one grouping level per call to process. Each GroupNode covers an inclusive index range of
 * the records. m_Current holds the nodes of the deepest level, and each grouping pass replaces it
 * with their children. Callers run process once per definition and then call getRoot; any process
 * call after that throws.
 */
package com.alvator.data2.grouping;

import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.GroupNode;
import com.alvator.data2.NullGroup;
import com.alvator.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This class does the grouping and sorting of records in order to
 * build a tree representation of a group definition.
 */
public class TreeBuilder
{
  public TreeBuilder(DataRecord[] records)
  {
    m_Records = records;
    if (m_Records.length > 0)
      {m_Schema = m_Records[0].getSchema();}
    else
      {m_Schema = new DataSchema();}
    // With no records the root spans 0 to -1, and process skips all work.
    m_Root = new GroupNode(0, m_Records.length - 1);
    m_Current = new ArrayList<>();
    m_Current.add(m_Root);
  }

  public void process(GroupDefinition def)
  {
    if (m_Current == null)
      {throw new IllegalStateException("Cannot process more groups after getRoot() called");}

    if (m_Records.length > 0)
    {
      List<GroupNode> nextLevel = new ArrayList<>();
      Iterator<GroupNode> it = m_Current.iterator();
      while (it.hasNext())
      {
        GroupNode node = it.next();
        if (def.needsSorting())
          {Arrays.sort(m_Records, node.getStart(), node.getStop()+1, def);}
        if (def.needsGrouping())
          {group(node, def, nextLevel);}
      }

      // A sort-only definition keeps the current level, so the next definition refines the same
      // nodes.
      if (def.needsGrouping())
        {m_Current = nextLevel;}
    }
  }

  public GroupNode getRoot()
  {
    m_Current = null;
    return m_Root;
  }

  protected void group(GroupNode node, GroupDefinition def,
    List<GroupNode> nextLevel)
  {
    if (def.m_Grouper instanceof CountGrouper)
      {counterGroup(node, def, nextLevel);}
    else if (def.m_Grouper != null)
      {grouperGroup(node, def, nextLevel);}
  }

  protected void counterGroup(GroupNode node, GroupDefinition def,
    List<GroupNode> nextLevel)
  {
    int fieldIndex = -1;
    String derivedField = def.getDerivedFieldName();
    if (StringUtil.notEmpty(derivedField))
      {fieldIndex = m_Schema.getColumnIndex(derivedField);}

    CountGrouper grouper = (CountGrouper) def.m_Grouper;
    int chunk = grouper.getChunkSize();
    int pos = 0, group = 0,
      start = node.getStart();
    // Example with chunk 3 over indices 0 to 6: nodes 0 (0-2) and 1 (3-5) are added in the loop
    // and node 2 (6-6) after it; a derived field receives each record's chunk number as a Long.
    for (int i=node.getStart(); i<=node.getStop(); i++)
    {
      if (pos == chunk)
      {
        nextLevel.add(new GroupNode(node, String.valueOf(group),
          start, i-1));
        group++;
        pos = 1;
        start = i;
      }
      else
      {
        pos++;
      }
      if (fieldIndex >= 0)
      {
        m_Records[i].setData(fieldIndex, Long.valueOf(group));
      }
    }
    if (pos != 0)
    {
      nextLevel.add(new GroupNode(node, String.valueOf(group),
        start, node.getStop()));
    }
  }

  protected void grouperGroup(GroupNode node, GroupDefinition def,
    List<GroupNode> nextLevel)
  {
    int fieldIndex = -1;
    String derivedField = def.getDerivedFieldName();
    if (StringUtil.notEmpty(derivedField))
      {fieldIndex = m_Schema.getColumnIndex(derivedField);}

    int idx = def.getIndex();
    int start = node.getStart();
    // Each run of consecutive records with equal group keys becomes one child, named by def from
    // the run's first record.
    Object o1 = m_Records[start].getData(idx);
    Object g1 = def.getGroup(o1);
    if (fieldIndex >= 0)
      {m_Records[start].setData(fieldIndex, derived(g1));}
    for (int i=node.getStart()+1; i<=node.getStop(); i++)
    {
      Object o2 = m_Records[i].getData(idx);
      Object g2 = def.getGroup(o2);
      if (fieldIndex >= 0)
        {m_Records[i].setData(fieldIndex, derived(g2));}
      if (!isSameGroup(g1, g2))
      {
        nextLevel.add(new GroupNode(node, def.getGroupName(m_Records[start]),
          start, i-1));
        start = i;
        o1 = o2;
        g1 = g2;
      }
      else if (def.canMerge(o1, o2))
      {
        m_Records[i].setData(idx, o1);
      }
    }
    nextLevel.add(new GroupNode(node, def.getGroupName(m_Records[start]),
      start, node.getStop()));
  }

  /**
   * The value a derived field holds for a group key: null for the null group.
   */
  private static Object derived(Object g)
  {
    return (g == NullGroup.INSTANCE) ? null : g;
  }

  private boolean isSameGroup(Object g1, Object g2)
  {
    if (g1 == null)
      {return g2 == null;}
    if (g2 == null)
      {return false;}
    return g1.equals(g2);
  }

  private final DataSchema m_Schema;
  private final GroupNode m_Root;
  private final DataRecord[] m_Records;
  private List<GroupNode> m_Current;
}
