/*
 * A desktop pane that mirrors a QBModel: one internal frame per selected table and one link view
 * per link whose two tables are both selected, each kept in a map keyed by its model object.
 * setModel rebuilds everything; after that, propertyChange applies "selected-tables" and "links"
 * changes one at a time, where an old value means removal and otherwise the new value is added.
 * paintComponent draws the link lines under the child frames. New frames are placed left to right
 * along one row, and updateSize grows the pane to fit all frames.
 */
package com.alvator.qb.ui;

import com.alvator.qb.model.QBLink;
import com.alvator.qb.model.QBModel;
import com.alvator.qb.model.QBTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JDesktopPane;

import org.apache.log4j.Logger;

class QBView
  extends JDesktopPane
  implements    PropertyChangeListener
{
  public
  QBView(
    QBModel model)
  {
    setModel(model);
    setLayout(null);
    setBackground(Color.white);
  }

  public QBModel
  getModel()
  {
    return m_Model;
  }

  public void
  setModel(
    QBModel model)
  {
    // The size is reset to the 1024 square before rebuilding; updateSize may then grow it.
    setSize(new Dimension(1024, 1024));

    // Detaching from the old model stops its changes from reaching this view.
    if (m_Model != null)
      m_Model.removePropertyChangeListener(this);

    m_Model = model;

    if (m_Model != null)
      m_Model.addPropertyChangeListener(this);

    // Old frames are removed and both maps are replaced, so lookups only find views built for the
    // new model.
    removeAll();

    m_Tables = new HashMap<QBTable, QBTableView>();
    m_Links = new HashMap<QBLink, QBLinkView>();

    // build table views
    int tables = m_Model.getSelectedTableCount();

    for (int i = 0; i < tables; i++) {
      QBTable tab = m_Model.getSelectedTable(i);

      QBTableView tv = buildView(tab);
      String  memento = tab.getPositionMemento();

      // Tables with a saved memento keep the bounds their frame restored; only the others get the
      // next free slot.
      if (memento == null) {
        Point pt = getNextTableLocation(tv);
        tv.setLocation(pt.x, pt.y);
      }

      add(tv);
      tv.moveToFront();
    }

    buildLinks();

    updateSize();
    repaint();
  }

  @Override
  public void
  paintComponent(
    Graphics  g)
  {
    super.paintComponent(g);

    // Only links that have a view are drawn; positionIcon runs first so the icon follows the
    // current frame positions.
    QBLink[]  links = m_Model.getLinks();

    for (int i = 0; i < links.length; i++) {
      QBLinkView  lv = lookupView(links[i]);

      if (lv != null) {
        lv.positionIcon();
        lv.paint(g);
      }
    }
  }

  public void
  repaint(
    QBTableView table)
  {
    // The whole pane is repainted whichever frame changed.
    repaint();
  }

  @Override
  public Dimension
  getPreferredSize()
  {
    // The preferred size equals the current size, so an enclosing container follows the size that
    // updateSize sets.
    return getSize();
  }

  public QBTableView
  buildView(
    QBTable table)
  {
    // Idempotent: an existing view is returned, so a table or link never gets two views.
    QBTableView ret = lookupView(table);

    if (ret == null) {
      ret = new QBTableView(this, table);
      m_Tables.put(table, ret);
      ret.setTableViewListener(m_Listener);
    }

    return ret;
  }

  public QBLinkView
  buildView(
    QBLink  link)
  {
    QBLinkView  ret = lookupView(link);

    if (ret == null) {
      ret = new QBLinkView(this, link);
      m_Links.put(link, ret);
      ret.positionIcon();
    }

    return ret;
  }

  public void
  removeView(
    QBTableView view)
  {
    QBTable table = view.getTable();

    // collect dependent links
    List<QBLinkView> toRemove = new ArrayList<QBLinkView>();

    // Links are collected first and removed afterwards, because removeView(QBLinkView) removes
    // entries from m_Links, and that would break this live key iteration.
    Iterator<QBLink> it = m_Links.keySet().iterator();

    while (it.hasNext()) {
      QBLink  link = it.next();

      if (link.getColumn1().getTable() == table || link.getColumn2().getTable() == table)
        toRemove.add(lookupView(link));
    }

    int sz = toRemove.size();

    for (int i = 0; i < sz; i++)
      removeView(toRemove.get(i));

    // delete table
    m_Tables.remove(table);

    // release resources
    view.dispose();
    view.setTableViewListener(null);

    repaint();
  }

  public void
  removeView(
    QBLinkView  view)
  {
    m_Links.remove(view.getLink());
    view.dispose();

    repaint();
  }

  public QBTableView
  lookupView(
    QBTable       table)
  {
    return m_Tables.get(table);
  }

  public QBLinkView
  lookupView(
    QBLink        link)
  {
    return m_Links.get(link);
  }

  @Override
  public void
  propertyChange(
    PropertyChangeEvent ev)
  {
    // listen for table and link changes

    if (ev.getPropertyName().equals("selected-tables")) {
      // we want to respond to table selections and de-selections
      QBTable table = (QBTable)ev.getOldValue();

      // A non-null old value marks a deselection; otherwise the new value is a newly selected
      // table.
      if (table != null) {
        // deselection
        QBTableView tv = lookupView(table);
        if (tv != null)
          removeView(tv);
      }
      else {
        // selection, need to create a view
        table = (QBTable)ev.getNewValue();
        QBTableView tv = buildView(table);
        Point pt = getNextTableLocation(tv);
        tv.setLocation(pt.x, pt.y);
        add(tv);
        tv.moveToFront();
        // Making the new frame active can be vetoed; a veto is ignored and the frame stays open.
        try {
          tv.setSelected(true);
        }
        catch (PropertyVetoException ex) {
          // ignore
        }

        buildLinks();

        updateSize();
      }

      repaint();
    }
    else if (ev.getPropertyName().equals("links")) {
      // create a view if neither endpoint is deselected
      QBLink  link = (QBLink)ev.getOldValue();

      if (link != null) {
        QBLinkView  view = lookupView(link);
        if (view != null)
          removeView(view);
      }
      else {
        link = (QBLink)ev.getNewValue();
        // A link view is built only when both of its tables are selected, matching buildLinks.
        if (link.getTable1().isSelected() && link.getTable2().isSelected())
          buildView(link);
      }

      repaint();
    }
  }

  protected Point
  getNextTableLocation(
    QBTableView tv)
  {
    Dimension sz = tv.getSize();

    Component[] cs = getComponents();

    // Called before the new frame is added, so the union covers only frames already on the pane.
    // Example: frames spanning x 10 to 260 give (300, 10); if the union starts at x 250 or more
    // for a 200-wide frame, there is room at the left edge and (10, 10) is returned.
    if (cs.length == 0)
      return new Point(XOFFSET, YOFFSET);

    Rectangle rc = cs[0].getBounds();

    for (int i = 1; i < cs.length; i++)
      rc.add(cs[i].getBounds());

    // check if line needs to wrap
    if (rc.x >= XOFFSET + sz.width + XGAP)
      return new Point(XOFFSET, YOFFSET);

    return new Point(rc.x + rc.width + XGAP, YOFFSET);
  }

  protected void
  updateSize()
  {
    // The pane is at least 1024 square and grows to include each child's far edge plus 50 pixels;
    // e.g. a frame at x=900 with width 300 gives width 1250.
    Dimension sz = new Dimension(1024, 1024);

    Component[] components = getComponents();

    for (int i = 0; i < components.length; i++) {
      Rectangle rc = components[i].getBounds();

      sz.width = Math.max(sz.width, rc.x + rc.width + 50);
      sz.height = Math.max(sz.height, rc.y + rc.height + 50);
    }

    if (sz.width != 1024 || sz.height != 1024) {
      setSize(sz);
      // revalidate so the enclosing container picks up the new size
      invalidate();
      // The parent's parent is validated so that enclosing layout picks up the new size.
      Component p = getParent();
      if (p != null)
        p.getParent().validate();
      else
        validate();
    }
  }

  private void
  buildLinks()
  {
    // watch out for JDBC drivers that are buggy!
    try {
      QBLink  links[] = m_Model.getLinks();

      for (int i = 0; i < links.length; i++)
        if (links[i] != null) {
          QBTable t1 = links[i].getTable1();
          QBTable t2 = links[i].getTable2();

          if (t1 != null && t2 != null) {
            if (t1.isSelected() && t2.isSelected())
              buildView(links[i]);
          }
        }
    }
    catch (Throwable t) {
      Logger.getLogger(QBView.class).warn("Exception throw in buildLinks, I guess your JDBC driver is buggy.", t);
    }
  }

  private QBModel                         m_Model;
  /**
   * A single listener instance is shared by every table frame in this view.
   */
  private QBTableViewListener             m_Listener = new QBTableViewListener(this);
  private Map<QBTable, QBTableView>       m_Tables;
  private Map<QBLink, QBLinkView>         m_Links;

  /**
   * Layout of new frames: all sit at y=10, the first at x=10, and each later one 40 pixels right
   * of the rest.
   */
  private static final int                XOFFSET = 10;
  private static final int                YOFFSET = 10;
  private static final int                XGAP = 40;
}
