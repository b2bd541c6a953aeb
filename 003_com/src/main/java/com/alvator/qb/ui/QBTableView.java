/*
 * Shows one table as an internal frame holding a vertical stack of column views, after loading the
 * table's columns through the model's extractor. The frame's bounds are kept in the table as an
 * "x,y,width,height" memento: paint writes it and the constructor reads it back, so a rebuilt
 * frame reappears where it was. The connector methods turn a column row into link-line endpoints
 * in the QBView's coordinates, and getPaintRect widens a repaint to cover the lines attached to
 * the table. Component, internal-frame and forwarded item events go to the one listener set
 * through setTableViewListener. Scrolling and a popup menu with select-all and deselect-all
 * complete the interaction.
 */
package com.alvator.qb.ui;

import com.alvator.data2.DataException;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NBypass;
import com.alvator.i18n.I18NUtil;
import com.alvator.qb.model.QBColumn;
import com.alvator.qb.model.QBLink;
import com.alvator.qb.model.QBTable;
import com.alvator.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

class QBTableView
  extends JInternalFrame
  implements ItemListener
{
  public
  QBTableView(
    QBView      view,
    QBTable     table)
  {
    m_View = view;
    m_Table = table;

    Container c = getContentPane();

    String schema = m_Table.getSchema();

    if (StringUtil.isEmpty(schema))
      setTitle(m_Table.getName());
    else
      setTitle(m_Table.getName() + " (" + schema + ")");

    setFrameIcon(ICON);
    setClosable(true);

    m_Columns = Box.createVerticalBox();

    try {
      // fillTable fills in the table's columns; on DataException only a warning is logged and the
      // frame is built from whatever getColumns then returns.
      m_Table.getModel().getExtractor().fillTable(m_Table);
    }
    catch (DataException ex) {
      m_Log.warn("Can't load columns for " + m_Table.getName());
    }

    QBColumn[]  cols = m_Table.getColumns();

    for (int i = 0; i < cols.length; i++) {
      QBColumnView  cv = new QBColumnView(this, cols[i]);
      cv.addMouseListener(new PopupML());
      m_Columns.add(cv);
      // The map from model column to its row view lets the connector methods find a column's
      // on-screen position.
      m_ColumnMap.put(cols[i], cv);
    }

    JScrollPane sp = new JScrollPane(m_Columns);
    // Scrolling moves column rows without resizing the frame, so ScrollTracker re-fires
    // componentResized to make listeners repaint the link lines.
    sp.getVerticalScrollBar().addAdjustmentListener(new ScrollTracker());
    c.add(sp, BorderLayout.CENTER);

    setResizable(true);
    pack();

    String  memento = m_Table.getPositionMemento();

    // The memento has the form written by paint; e.g. "10,10,200,300" gives bounds at (10,10) of
    // size 200x300.
    if (memento != null) {
      String[]  ss = memento.split(",");
      int[]     values = new int[4];
      for (int i = 0; i < 4; i++)
        values[i] = Integer.parseInt(ss[i]);
      Rectangle rc = new Rectangle(values[0],
                                   values[1],
                                   values[2],
                                   values[3]);
      setBounds(rc);
    }
    else {
      // packed size, clamped to the minimum size and a maximum height
      Dimension sz = getSize();
      Dimension minsz = getMinimumSize();
      if (sz.width  < minsz.width)
        sz.width  = minsz.width;
      if (sz.height < minsz.height)
        sz.height = minsz.height;
      if (sz.height > 1024)
        sz.height = 1024;

      setSize(sz);
    }

    setVisible(true);
  }

  public void
  setTableViewListener(
    QBTableViewListener listener)
  {
    // The old listener is removed from both registrations before replacing it, so events never
    // reach two listeners; passing null just detaches.
    if (m_Listener != null) {
      removeComponentListener(m_Listener);
      removeInternalFrameListener(m_Listener);
    }

    m_Listener = listener;
    
    if (m_Listener != null) {
      addComponentListener(listener);
      addInternalFrameListener(listener);
    }
  }

  public QBView
  getView()
  {
    return m_View;
  }

  public QBTable
  getTable()
  {
    return m_Table;
  }

  public void
  paint(
    Graphics  g)
  {
    super.paint(g);

    // Bounds are recorded on every paint, so the memento follows each move or resize.
    Rectangle rc = getBounds();

    // remember the current bounds in the QBTable
    m_Table.setPositionMemento(rc.x + "," + rc.y + "," + rc.width + "," + rc.height);
  }

  public Point
  getCenter()
  {
    Rectangle rc = getBounds();
    return new Point(rc.x + rc.width / 2,
                     rc.y + rc.height / 2);
  }
  
  public Connector
  getLeftConnector(
    QBColumn  col)
  {
    // Returns null when the column has no row in this frame.
    QBColumnView  cv = m_ColumnMap.get(col);

    if (cv != null) {
      Rectangle rc = cv.getBounds();

      // Converts the row's bounds from the column box's coordinates to the QBView's, the space in
      // which links are drawn.
      rc = SwingUtilities.convertRectangle(cv.getParent(), rc, m_View);

      Rectangle rc2 = getBounds();

      // The row's y is clamped into the frame, so a row scrolled out of sight still attaches at
      // the top or bottom edge; e.g. frame y=50, height 200, row height 20 at y=300 gives min(300,
      // 230) = 230 and a touching point (frame x, 240), with the protruding point 20 pixels
      // further left.
      rc.y = Math.max(rc.y, rc2.y);
      rc.y = Math.min(rc.y, rc2.y + rc2.height - rc.height);

      Point touching = new Point(rc2.x, rc.y + rc.height / 2);
      Point protruding = new Point(touching.x - CONNECTOR_LENGTH, touching.y);

      return new Connector(touching, protruding);
    }

    return null;
  }

  public Connector
  getRightConnector(
    QBColumn  col)
  {
    QBColumnView  cv = m_ColumnMap.get(col);

    if (cv != null) {
      Rectangle rc = cv.getBounds();
      rc = SwingUtilities.convertRectangle(cv.getParent(), rc, m_View);

      Rectangle rc2 = getBounds();

      rc.y = Math.max(rc.y, rc2.y);
      rc.y = Math.min(rc.y, rc2.y + rc2.height - rc.height);

      // Mirror of getLeftConnector: the touching point lies on the frame's right edge, and the
      // protruding point lies CONNECTOR_LENGTH further right.
      Point touching = new Point(rc2.x + rc2.width, rc.y + rc.height / 2);
      Point protruding = new Point(touching.x + CONNECTOR_LENGTH, touching.y);

      return new Connector(touching, protruding);
    }

    return null;
  }

  public Rectangle
  getPaintRect()
  {
    // Unites the frame bounds with each link view's bounding rectangle, taken both before and
    // after recalculating it, so one repaint clears the old line position and draws the new one.
    Rectangle rc = getBounds();

    QBLink[]  links = m_Table.getLinks();

    for (int i = 0; i < links.length; i++) {
      QBLinkView  lv = m_View.lookupView(links[i]);
      if (lv != null) {
        Rectangle rc2 = lv.getBoundingRect();
        if (rc2 != null)
          rc.add(rc2);
        lv.calcBoundingRect();
        Rectangle rc3 = lv.getBoundingRect();
        if (rc3 != null)
          rc.add(rc3);
      }
    }

    return rc;
  }

  public void
  itemStateChanged(
    ItemEvent ev)
  {
    // Column views are built with this frame, and item events arriving here are passed on to the
    // listener; they are dropped when no listener is set.
    if (m_Listener != null)
      m_Listener.itemStateChanged(ev);
  }

  protected void
  selectAll()
  {
    // Every child of m_Columns is a QBColumnView, since the constructor adds nothing else, so the
    // cast holds.
    int count = m_Columns.getComponentCount();

    for (int i = 0; i < count; i++) {
      QBColumnView  cv = (QBColumnView)m_Columns.getComponent(i);
      cv.setSelected(true);
    }
  }

  protected void
  deselectAll()
  {
    int count = m_Columns.getComponentCount();

    for (int i = 0; i < count; i++) {
      QBColumnView  cv = (QBColumnView)m_Columns.getComponent(i);
      cv.setSelected(false);
    }
  }

  /**
   * One end of a link line: touchingPoint lies on the frame edge, and protrudingPoint lies
   * CONNECTOR_LENGTH outside it at the same height.
   */
  public static class Connector
  {
    public
    Connector(
      Point touching,
      Point protruding)
    {
      this.touchingPoint = touching;
      this.protrudingPoint = protruding;
    }

    @Override
    public String
    toString()
    {
      return "[" + touchingPoint + "][" + protrudingPoint + "]";
    }

    public final Point  touchingPoint;
    public final Point  protrudingPoint;
  }

  private class ScrollTracker
    implements AdjustmentListener
  {
    @Override
    public void
    adjustmentValueChanged(
      AdjustmentEvent ev)
    {
      // The synthetic event's source is the frame, which QBTableViewListener casts back to
      // QBTableView.
      ComponentEvent  cev = new ComponentEvent(QBTableView.this, ComponentEvent.COMPONENT_RESIZED);

      EventListener[] ls = getListeners(ComponentListener.class);

      for (int i = 0; i < ls.length; i++)
        ((ComponentListener)ls[i]).componentResized(cev);
    }
  }

  private class PopupML
    extends MouseAdapter
    implements ActionListener
  {
    @Override
    public void
    mousePressed(
      MouseEvent  e)
    {
      // The popup trigger is checked on both press and release because platforms differ on which
      // event carries it.
      if (e.isPopupTrigger())
        popup(e);
    }

    @Override
    public void
    mouseReleased(
      MouseEvent  e)
    {
      if (e.isPopupTrigger())
        popup(e);
    }

    @Override
    public void
    actionPerformed(
      ActionEvent ev)
    {
      String  cmd = ev.getActionCommand();

      // These commands match the action commands set on the two menu items in popup.
      if ("select".equals(cmd))
        selectAll();
      else if ("deselect".equals(cmd))
        deselectAll();
    }

    private void
    popup(
      MouseEvent  e)
    {
      // A new menu is built on each trigger and shown at the mouse position within the clicked
      // column view.
      JPopupMenu  pm = new JPopupMenu();
      JMenuItem   mi = I18NBypass.newMenuItem(I18N.ENSEMBLE.getString("Select-All"));
      mi.setActionCommand("select");
      mi.addActionListener(this);
      pm.add(mi);
      JMenuItem   mi2 = I18NBypass.newMenuItem(I18N.ENSEMBLE.getString("Deselect-All"));
      mi2.setActionCommand("deselect");
      mi2.addActionListener(this);
      pm.add(mi2);
      pm.show(e.getComponent(), e.getX(), e.getY());
    }
  }

  private QBView                          m_View;
  private QBTable                         m_Table;
  private QBTableViewListener             m_Listener;
  private Box                             m_Columns;
  private Map<QBColumn, QBColumnView>     m_ColumnMap = new HashMap<>();

  /**
   * Horizontal length in pixels of the stub that a connector extends beyond the frame edge.
   */
  private final static int        CONNECTOR_LENGTH = 20;

  private static final Icon               ICON =
    I18NUtil.getIcon(I18N.ENSEMBLE, "Table");

  private static final Logger             m_Log =
    Logger.getLogger(QBTableView.class);
}
