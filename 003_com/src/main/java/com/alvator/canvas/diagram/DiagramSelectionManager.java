package com.alvator.canvas.diagram;

import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.corego.Handle;
import com.alvator.canvas.corego.IParentGO;
import com.alvator.canvas.geometry.RectangleEx;
import com.alvator.canvas.graph.Node;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class manages the collection of selections for the canvas. It contains a
 * collection of GOs that are currently selected. An GO can be selected or
 * deselected to modify the collection.
 *
 * The manager also provides utility functions to determine the rectangle that
 * surround all the selected GOs.
 *
 */
public class DiagramSelectionManager implements SelectionManager {

  /**
   * Field initializers run before the constructor body, so the lists declared at the bottom
   * already exist when buildSelectionCache is called here.
   */
  protected Diagram m_Diagram;

  /**
   * Construct a manager.
   */
  public DiagramSelectionManager(Diagram d) {
    m_Diagram = d;
    buildSelectionCache();
  }

  /**
   * Select GOs that are inside a rectangle.
   */
  @Override
  public void select(RectangleEx rc) {
    // Queue the old selection area for repaint before clearing it, because getSelectionRect reads
    // the current selections. Every damaged rect is grown by 3 on each side.
    damage(getSelectionRect().grow(3));
    m_Selections.clear();
    // Each returned Node is cast to GO. A rectangle that holds no shapes leaves the selection
    // empty.
    List<Node> shapes = m_Diagram.shapesInRect(rc);
    Iterator<Node> it = shapes.iterator();
    while (it.hasNext()) {
      GO go = (GO) it.next();
      m_Selections.add(go);
      damage(go.getPaintRect().grow(3));
    }
    buildSelectionCache();
    repaintCanvas();
    notifySelectionChanged();
  }

  /**
   * Shift select GOs that are inside a rectangle.
   */
  @Override
  public void shiftSelect(RectangleEx rc) {
    // Shapes inside the rectangle are toggled, not added: a selected shape is deselected and an
    // unselected one is selected.
    List<Node> shapes = m_Diagram.shapesInRect(rc);
    Iterator<Node> it = shapes.iterator();
    while (it.hasNext()) {
      GO go = (GO) it.next();
      if (m_Selections.contains(go))
        m_Selections.remove(go);
      else
        m_Selections.add(go);
      damage(go.getPaintRect().grow(3));
    }
    buildSelectionCache();
    repaintCanvas();
    notifySelectionChanged();
  }

  /**
   * Return the rectangle that surrounds all selected GOs.
   */
  @Override
  public RectangleEx getSelectionRect() {
    // The union of the paint rects of all selections. An empty selection gives a zero-size rect at
    // the origin rather than null.
    Iterator<GO> it = m_Selections.iterator();
    if (it.hasNext()) {
      GO go = it.next();
      RectangleEx selRect = go.getPaintRect();

      while (it.hasNext()) {
        go = it.next();
        selRect = selRect.union(go.getPaintRect());
      }
      return selRect;
    }
    return new RectangleEx(0, 0, 0, 0);
  }

  /**
   * Return the rectangle that surrounds all selected GOs including their
   * repaints regions.
   */
  @Override
  public RectangleEx getSelectionPaintRect() {
    Iterator<GO> it = m_Selections.iterator();
    if (it.hasNext()) {
      GO go = it.next();
      // This uses the repaint rects, which can extend beyond the paint rects used by
      // getSelectionRect.
      RectangleEx selRect = go.getRepaintsRect();

      while (it.hasNext()) {
        go = it.next();
        selRect = selRect.union(go.getRepaintsRect());
      }
      return selRect.grow(3);
    }
    return new RectangleEx(0, 0, 0, 0);
  }

  /**
   * Return a rectangle that the selection is constrained to move within.
   */
  @Override
  public RectangleEx getSelectionContainer() {

    // find all the parents
    List<IParentGO> parents = new ArrayList<IParentGO>();
    // Expects at least one selection, since parents.get(0) below needs an entry. Once the
    // selections span two parents, they can only be held to the whole diagram, so the loop returns
    // early.
    for (GO go : m_Selections) {
      IParentGO parent = go.getParentGO();
      if (!parents.contains(parent))
        parents.add(parent);
      if (parents.size() > 1)
        return new RectangleEx(new Point(0, 0), m_Diagram.getDiagramSize());
    }

    IParentGO parent = parents.get(0);
    // This is a clone, so the caller may move or change it without altering the parent's child
    // rect.
    return (RectangleEx) parent.getChildRect().clone();
  }

  /**
   * Move all the selected GOs if they don't have a parent in the selection
   * list.
   */
  @Override
  public void moveSelections(int offx, int offy) {
    for (GO go : m_Selections) {
      // A GO is skipped when any ancestor is selected, so each move call goes only to the topmost
      // selected GOs.
      if (!isParentSelected(go))
        go.move(offx, offy);
    }
  }

  /**
   * Test if a GO is in the selection list.
   */
  @Override
  public boolean isSelected(GO go) {
    return m_Selections.contains(go);
  }

  /**
   * Add a new GO to the selection list.
   */
  @Override
  public void addSelection(GO go) {
    // Selecting a GO that is already selected does nothing and fires no event.
    if (!m_Selections.contains(go)) {
      damage(getSelectionRect().grow(3));
      m_Selections.add(go);
      buildSelectionCache();
      damage(getSelectionRect().grow(3));
      repaintCanvas();
      notifySelectionChanged();
    }
  }

  /**
   * Replace the current selection with the passed GO.
   */
  @Override
  public void setSelection(GO go) {
    damage(getSelectionRect().grow(3));
    m_Selections.clear();
    m_Selections.add(go);
    // Handles must be rebuilt before repaintCanvas so the redraw shows the new selection's
    // handles.
    buildSelectionCache();
    damage(getSelectionRect().grow(3));
    repaintCanvas();
    notifySelectionChanged();
  }

  /**
   * Replace the current selection with the passed GO array.
   */
  @Override
  public void setSelections(GO[] gos) {
    damage(getSelectionRect().grow(3));
    m_Selections.clear();
    for (int i = 0; i < gos.length; i++)
      m_Selections.add(gos[i]);
    buildSelectionCache();
    damage(getSelectionRect().grow(3));
    repaintCanvas();
    notifySelectionChanged();
  }

  /**
   * Remove the passed GO from the selection list.
   */
  @Override
  public void removeSelection(GO d) {
    damage(getSelectionRect().grow(3));
    m_Selections.remove(d);
    buildSelectionCache();
    repaintCanvas();
    notifySelectionChanged();
  }

  /**
   * Deselect all previous selections.
   */
  @Override
  public void removeAllSelections() {
    // An empty selection fires no event.
    if (m_Selections.size() > 0) {
      damage(getSelectionRect().grow(3));
      m_Selections.clear();
      buildSelectionCache();
      repaintCanvas();
      notifySelectionChanged();
    }
  }

  /**
   * Find a selection editing handle at a point if there is one.
   */
  @Override
  public Handle handleAtPoint(Point pt) {
    if (m_Handles == null)
      return null;

    // When handles overlap, the first in list order wins, and that order follows the selection
    // order.
    for (Handle h : m_Handles) {
      if (h.contains(pt))
        return h;
    }
    return null;
  }

  /**
   * Add a listener to be notified when the selection changes.
   */
  @Override
  public synchronized void addSelectionListener(SelectionListener sl) {
    m_SelectionListeners.add(sl);
  }

  /**
   * Remove a listener that was listening for selection changes.
   */
  @Override
  public synchronized void removeSelectionListener(SelectionListener sl) {
    m_SelectionListeners.remove(sl);
  }

  /**
   * Notify all listeners when the selection is changed.
   */
  protected void notifySelectionChanged() {
    List<SelectionListener> list;
    // Listeners are copied under the lock and called outside it, so a listener may add or remove
    // listeners during the callback.
    synchronized (this) {
      list = new ArrayList<SelectionListener>(m_SelectionListeners);
    }

    SelectionEvent se = new SelectionEvent(this);
    for (SelectionListener sl : list) {
      sl.selectionChanged(se);
    }
  }

  /**
   * Test if "go" has a parent that is in the selection list.
   */
  protected boolean isParentSelected(GO go) {
    IParentGO parent = go.getParentGO();
    if (parent != null) {
      if (m_Selections.contains(parent))
        return true;

      // The walk climbs only through parents that are also GOs and stops at the first parent that
      // is not.
      if (parent instanceof GO) {
        return isParentSelected((GO) parent);
      }
    }
    return false;
  }

  /**
   * Return an array of GOs that are currently selected.
   */
  @Override
  public GO[] getSelections() {
    GO[] ds = new GO[m_Selections.size()];
    m_Selections.toArray(ds);
    return ds;
  }

  public List<Handle> getHandles() {
    // This is a view of the current list. buildSelectionCache replaces the list, so a view taken
    // earlier does not see later rebuilds.
    return Collections.unmodifiableList(m_Handles);
  }

  /**
   * Build a list of handles that are edittable for the currently selected GOs.
   * This has to be called after selection changes.
   */
  @Override
  public final void buildSelectionCache() {
    boolean editable = m_Diagram.isEditable();
    m_Handles = new ArrayList<Handle>();
    for (GO go : m_Selections) {
      m_Handles.addAll(go.handles(editable));
    }
  }

  protected void damage(RectangleEx rc) {
    // Damage is only queued here. Nothing is redrawn until repaintCanvas flushes the queue.
    m_Damages.add(rc);
  }

  public void repaintCanvas() {
    for (RectangleEx rc : m_Damages) {
      repaintCanvas(rc);
    }
    // Clearing the queue after the flush keeps later calls from redrawing old areas again.
    m_Damages.clear();
  }

  protected void repaintCanvas(RectangleEx rc) {
    m_Diagram.drawRect(rc.left, rc.top, rc.width(), rc.height());
  }

  /**
   * Draw the edittable handles on the canvas.
   */
  @Override
  public void drawHandles(Graphics2D g) {
    Stroke oldStroke = g.getStroke();
    // A width of 0 gives the thinnest line the device can draw. The caller's stroke is restored at
    // the end.
    g.setStroke(THIN_STROKE);

    Rectangle clip = g.getClipBounds();
    // RectangleEx takes left, top, right and bottom, so the clip's width and height are added to
    // its origin.
    RectangleEx rc = new RectangleEx(clip.x, clip.y, clip.x + clip.width, clip.y + clip.height);
    for (Handle h : m_Handles) {
      if (rc.intersects(h.getPaintRect())) {
        h.draw(g);
      }
    }

    g.setStroke(oldStroke);
  }

  protected List<GO> m_Selections = new LinkedList<GO>();
  protected List<SelectionListener> m_SelectionListeners = new ArrayList<SelectionListener>();
  protected List<RectangleEx> m_Damages = new ArrayList<RectangleEx>();
  protected List<Handle> m_Handles = new ArrayList<Handle>();

  private final static Stroke THIN_STROKE = new BasicStroke(0.0f);
}
