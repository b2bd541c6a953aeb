/*
 * A polyline connector that carries data from an output port of one InOutGO to an input port of
 * another. Each end is a LabelConnection holding the graphic and its port, and each end graphic
 * gets a Repaints relationship tagged "start" or "stop" so the ends can be rebuilt when
 * relationships are restored. Schema and parameter requests are passed to the start graphic, and
 * the line is drawn dashed while no schema arrives. Optional text creates a label whose anchor
 * slides along the line and whose text sits at an offset within RADIUS; both positions are saved
 * as properties and dragged with handles 3 and 4.
 */
package com.alvator.ensemble.canvas;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.awt.ITextHolder;
import com.alvator.awt.TextBlock;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.corego.Handle;
import com.alvator.canvas.corego.MovingConnection;
import com.alvator.canvas.corego.PolylineConnectorGO;
import com.alvator.canvas.geometry.Geometry;
import com.alvator.canvas.geometry.RectangleEx;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelType;
import com.alvator.canvas.graph.Relationship;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataSchema;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.images.Icons;
import com.alvator.ensemble.wizard.dataflow.DataFlowWizard;
import com.alvator.util.StringUtil;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

public class DataFlowGO extends PolylineConnectorGO implements ITextHolder {

  public String getTypeName() {
    return "DataFlowGO";
  }

  public void showProperties() {
    ElixirFrame f = Elixir.get(ElixirFrame.class);
    f.showWizard(new DataFlowWizard(this));
  }

  /**
   * Forwards to the start graphic, so parameters are collected back up the upstream chain.
   */
  public void buildParameters(ArgumentMap map) {
    ((InOutGO) getStartGO()).buildParameters(map);
  }

  /**
   * pt picks the output port; if there is no port at pt this throws before m_Start or any
   * relationship changes.
   */
  public void setStart(GO go, Point pt) {
    InOutGO iog = (InOutGO) go;
    InOutGO.IOBase out = iog.getOut(pt);
    
    if (out == null) { throw new RuntimeException(I18N.ENSEMBLE.getString("DataFlowGO.NO_OUTWARD")); }
    
    m_Start = new LabelConnection(iog, out);
    
    // The "start" tag lets buildInwardEdgeConnector tell this end from the stop end when links are
    // restored.
    Relationship repaints = go.connectTo(this, RelType.Repaints);
    repaints.setUserProperty("start", "true");
  }

  public void setStop(GO go, Point pt) {
    InOutGO iog = (InOutGO) go;
    InOutGO.IOBase in = iog.getIn(pt);
    
    if (in == null) { throw new RuntimeException(I18N.ENSEMBLE.getString("DataFlowGO.NO_INWARD")); }
    
    m_Stop = new LabelConnection(iog, in);
    
    Relationship repaints = go.connectTo(this, RelType.Repaints);
    repaints.setUserProperty("stop", "true");
  }

  protected void drawLine(Graphics2D g) {
    // Dashed while the start graphic has no schema; the stroke is reset to solid afterwards so
    // later drawing is not left dashed.
    if (getSchema() == null) g.setStroke(DASHED_STROKE);
    else g.setStroke(SOLID_STROKE);

    Point[] pts = getPoints();
    GeneralPath path = new GeneralPath();
    path.moveTo(pts[0].x, pts[0].y);
    for (int i=1; i<pts.length; i++) path.lineTo(pts[i].x, pts[i].y);
    g.draw(path);
    
    g.setStroke(SOLID_STROKE);
  }

  /**
   * Adds only the connector itself and returns early when it is already present; the end graphics
   * are not added.
   */
  public void buildDeleteSet(Set<Node> set) {
    if (set.contains(this)) return;
    set.add(this);
  }

  public InOutGO.IOBase getStartIO() {
    // The cast holds only if the end was set by setStart or buildInwardEdgeConnector.
    return ((LabelConnection) m_Start).getIOBase();
  }

  public InOutGO.IOBase getStopIO() {
    return ((LabelConnection) m_Stop).getIOBase();
  }

  public DataSchema getSchema() {
    return ((InOutGO) getStartGO()).getSchema();
  }

  /**
   * Picks the segment with the smallest distance, keeping the earlier segment on ties; for points
   * (0,0),(100,0),(100,100) and pt (90,50) the second segment is closer (10 vs 50), giving
   * (100,50). At least two points are needed.
   */
  public Point snapToEdge(Point pt) {
    Point[] points = getPoints();
    
    int id = 0;
    double ln = Double.MAX_VALUE;
    for (int i=0; i<points.length-1; i++) {
      Point start = points[i];
      Point end = points[i+1];
      double dist = Geometry.distanceToLineInclusive(start, end, pt);
      if (dist < ln) {
        id = i;
        ln = dist;
      }
    }

    return Geometry.closestPointOnLineInclusive(points[id], points[id + 1], pt);
  }

  /**
   * Text is stored as the "Input_Test" user property, so setting it also creates or removes the
   * label through setUserProperty.
   */
  public void setText(String text) { setUserProperty("Input_Test", text); }

  public String getText() { return getUserProperty("Input_Test"); }

  /**
   * Rebuilds end connections from the tagged Repaints links. Ports are found from the end's
   * current point when it has one (a link reconnected by undo), else from the first and last line
   * points read on load, not from stored names.
   */
  protected void buildInwardEdgeConnector(Relationship rel) {
    if (rel.getRelType() == RelType.Repaints) {
      if (rel.getUserProperty("start") != null) {
        InOutGO go = (InOutGO) rel.getOrigin();
        InOutGO.Out out = go.getOut(m_Start != null ? m_Start.getPoint() : m_Points[0]);
        m_Start = new LabelConnection(go, out);
      }
      else if (rel.getUserProperty("stop") != null) {
        InOutGO go = (InOutGO) rel.getOrigin();
        InOutGO.In in = go.getIn(m_Stop != null ? m_Stop.getPoint() : m_Points[m_Points.length-1]);
        m_Stop = new LabelConnection(go, in);
      }
    }
  }

  /**
   * Any user property change, not only the text, re-runs checkLabel.
   */
  public void setUserProperty(String name, String value) {
    super.setUserProperty(name, value);
    checkLabel();
  }

  /**
   * Includes the label box so a label drawn away from the line is also repainted.
   */
  public RectangleEx getPaintRect() {
    RectangleEx rc = super.getPaintRect();
    if (m_Label != null) {
      RectangleEx rc2 = getLabelTextBlock().getOutlineRectTop(getLabelPoint());
      return rc.union(rc2);
    }
    return rc;
  }

  /**
   * Hit testing also covers the label box, so clicking the text selects the connector.
   */
  public boolean contains(Point pt) {
    if (super.contains(pt)) return true;
    
    if (m_Label != null) {
      RectangleEx rc = getLabelTextBlock().getOutlineRectTop(getLabelPoint());
      return rc.contains(pt);
    }
    else return false;
  }

  public void draw(Graphics2D g) {
    super.draw(g);

    if (m_Label != null) {
      TextBlock txt = getLabelTextBlock();
      txt.drawTop(g, getLabelPoint());
    }
  }

  /**
   * Builds a fresh TextBlock from the current text on each call.
   */
  TextBlock getLabelTextBlock() {
    TextBlock txt = new TextBlock();
    txt.update(getText());
    return txt;
  }

  /**
   * m_LabelPoint is an offset from the anchor, so the text follows the anchor; an anchor at
   * (200,100) with offset (10,10) places it at (210,110).
   */
  Point getLabelPoint() {
    Point pt = m_Label.getPoint();
    return new Point(m_LabelPoint.x + pt.x, m_LabelPoint.y + pt.y);
  }

  /**
   * Keeps the text within RADIUS of the anchor by moving a farther point onto the circle around
   * it; with the anchor at (0,0) and pt (100,0), the result is (50,0) and the stored offset is
   * (50,0).
   */
  public void setLabelPoint(Point pt) {
    Point labelPoint = m_Label.getPoint();
    Point actual = pt;
    
    if (Geometry.distanceBetweenPoints(labelPoint, pt) > RADIUS) {
      RectangleEx rc = new RectangleEx(labelPoint).grow(RADIUS);
      actual = Geometry.closestPointOnEllipse(rc, actual);
    }
    m_LabelPoint = new Point(actual.x - labelPoint.x, actual.y - labelPoint.y);
  }

  /**
   * Label positions are saved only while a label exists, as strings made by toString.
   */
  public Map<String, String> getProperties() {
    Map<String, String> map = super.getProperties();
    if (m_Label != null) {
      map.put(LABEL_POINT, toString(m_LabelPoint));
      map.put(MOVING_POINT, toString(m_Label.getPoint()));
    }
    return map;
  }

  public void setProperty(String name, String value) {
    if (name.equals(LABEL_POINT)) { m_LabelPoint = parsePoint(value); }
    else if (name.equals(MOVING_POINT)) {
      // Creates the anchor on demand, so a saved anchor position can be applied even before a
      // label exists.
      if (m_Label == null) m_Label = new MovingConnection(this);
      m_Label.setPoint(parsePoint(value));
    }
    else super.setProperty(name, value);
  }

  /**
   * Handles 3 and 4 are built only while a label exists, so m_Label is non-null for those ids.
   */
  public synchronized Point getHandlePoint(Handle h) {
    switch(h.getId()) {
    case 3: return getLabelPoint();
    case 4: return m_Label.getPoint();
    default: return super.getHandlePoint(h);
    }
  }

  public synchronized void setHandlePoint(Handle h, Point pt) {
    switch(h.getId()) {
    case 3: setLabelPoint(pt); break;
    // The dragged anchor is snapped back onto the line.
    case 4: m_Label.setPoint(m_Label.snapToEdge(pt)); break;
    default: super.setHandlePoint(h, pt); break;
    }
  }

  public void buildHandles(List<Handle> list, boolean editable) {
    if (m_Label != null) {
      // handle 3 drags the label text, handle 4 slides its anchor along the line
      list.add(new Handle(3, this, Cursor.MOVE_CURSOR, editable));
      list.add(new Handle(4, this, Cursor.MOVE_CURSOR, editable));
    }
    super.buildHandles(list, editable);
  }

  /**
   * A label is created with the default offset (10,10) when text becomes non-empty, and an
   * existing label keeps its position; empty text drops the label and both positions.
   */
  protected void checkLabel() {
    if (StringUtil.notEmpty(getText())) {
      if (m_Label == null) {
        m_Label = new MovingConnection(this);
        m_LabelPoint = new Point(10, 10);
      }
    }
    else {
      if (m_Label != null) {
        m_Label = null;
        m_LabelPoint = null;
      }
    }
  }

  public static Icon getIcon() {
    return Icons.CONNECTOR;
  }

  /**
   * One-pixel line, 5 on and 5 off, used while no schema is available.
   */
  private static final BasicStroke DASHED_STROKE =
          new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, 
                          new float[] { 5, 5 }, 0f);
  private static final BasicStroke SOLID_STROKE = new BasicStroke(1f);

  /**
   * Largest distance, in pixels, between the label text and its anchor.
   */
  private static final int RADIUS = 50;
  private static final String LABEL_POINT = "labelPoint";
  private static final String MOVING_POINT = "movingPoint";
  
  private MovingConnection m_Label;
  /**
   * Offset of the label text from the anchor; null whenever m_Label is null.
   */
  private Point m_LabelPoint;
}
