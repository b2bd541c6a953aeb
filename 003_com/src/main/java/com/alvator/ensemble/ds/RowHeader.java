/*
 * Draws a bracket tree beside a table's rows that shows the group hierarchy in the table model,
 * and a click on a bracket selects that group's rows. Painting records the leaf group that covers
 * each row, and getPreferredSize records the tree depth. Hit tests use both values to turn a mouse
 * position into a group, so their results are only correct after a size query and a paint.
 */
package com.alvator.ensemble.ds;

import com.alvator.data2.GroupNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ToolTipManager;

/**
 * Hierarchical Row Header Component.
 */
@SuppressWarnings ("serial")
public class RowHeader extends JComponent
{
  public RowHeader (JTable table, DataTableModel model)
  {
    m_Table = table;
    m_TableModel = model;
    m_RowHeight = m_Table.getRowHeight ();

    ToolTipManager.sharedInstance ().registerComponent (this);
    addMouseListener (new ML ());
  }

  @Override
  public Dimension getPreferredSize ()
  {
    int width = 0;
    GroupNode root = m_TableModel.getRoot ();

    m_ChildDepth = 0;
    if (root != null && root.hasChildren ())
    {
      m_ChildDepth = childDepth (root);
      // Each level is 8 pixels wide plus a 10 pixel margin, so a tree two levels deep gives a
      // width of 26.
      width = 10 + 8 * m_ChildDepth;
    }

    int height = m_Table.getRowCount () * m_RowHeight;

    return new Dimension (width, height);
  }

  @Override
  public Dimension getMaximumSize ()
  {
    return getPreferredSize ();
  }

  @Override
  public Dimension getMinimumSize ()
  {
    return getPreferredSize ();
  }

  @Override
  public void paintComponent (Graphics g)
  {
    if (isOpaque ())
    {
      Dimension dim = getSize ();
      g.setColor (getBackground ());
      g.fillRect (0, 0, dim.width, dim.height);
      g.setColor (Color.black);
    }

    // The list is rebuilt on each paint, and render appends leaves in traversal order;
    // getGroupNode later reads its index as a table row.
    m_LeafNodes.clear ();
    GroupNode root = m_TableModel.getRoot ();

    if (root != null && root.hasChildren ())
    {
      Iterator<GroupNode> it = root.getChildIterator ();
      while (it.hasNext ())
      {
        GroupNode child = it.next ();
        render (g, 5, child);
      }
    }
  }

  @Override
  public boolean contains (int x, int y)
  {
    GroupNode node = getGroupNode (x, y);
    if (node != null)
      setToolTipText (node.getName ());
    else
      setToolTipText (null);

    // This always returns true so the whole area takes mouse events, and the tooltip is updated as
    // a side effect of the hit test.
    return true;
  }

  protected GroupNode getGroupNode (int x, int y)
  {
    // Brackets start at x = 5 and step 8 pixels per level; for example x = 13 gives (13 - 3) / 8 +
    // 1 = 2, the second level.
    int depth = Math.max (0, (x - 3) / 8) + 1;
    int row = y / m_RowHeight;

    if (row >= m_Table.getRowCount ())
      return null;

    if (row >= 0 && row < m_LeafNodes.size ())
    {
      GroupNode n = m_LeafNodes.get (row);
      // Climbs from the row's leaf up to the clicked level; with a tree depth of 3 and level 2,
      // one step up reaches the level-2 group.
      for (int i = 0; i < m_ChildDepth - depth; i++)
        n = n.getParent ();

      return n;
    }

    return null;
  }

  protected void render (Graphics g, int x, GroupNode n)
  {
    int start = n.getStart ();
    int stop = n.getStop ();

    // The bracket runs from a third of the way into the first row to two thirds into the last;
    // with row height 18, start 2 and stop 4 it spans y = 42 to 84.
    int top = start * m_RowHeight + m_RowHeight / 3;
    int bottom = stop * m_RowHeight + 2 * m_RowHeight / 3;

    g.drawLine (x, top, x, bottom);
    g.drawLine (x, top, x + 3, top);
    g.drawLine (x, bottom, x + 3, bottom);

    if (n.hasChildren ())
    {
      Iterator<GroupNode> it = n.getChildIterator ();
      while (it.hasNext ())
      {
        GroupNode child = it.next ();
        render (g, x + 8, child);
      }
    }
    else
    {
      for (int i = start; i <= stop; i++)
        m_LeafNodes.add (n);
    }
  }

  protected int childDepth (GroupNode node)
  {
    int depth = 0;

    GroupNode curr = node;
    while (curr.hasChildren ())
    {
      // Only the first child is followed, so the result assumes every branch is equally deep.
      curr = curr.getChildList ().get (0);
      depth++;
    }

    return depth;
  }

  private DataTableModel m_TableModel;
  JTable m_Table;
  private int m_RowHeight;

  private List<GroupNode> m_LeafNodes = new ArrayList<> ();

  private int m_ChildDepth;

  private class ML extends MouseAdapter
  {
    @Override
    public void mousePressed (MouseEvent ev)
    {
      GroupNode node = getGroupNode (ev.getX (), ev.getY ());

      if (node != null)
        m_Table.getSelectionModel ().setSelectionInterval (node.getStart (), node.getStop ());
    }
  }
}
