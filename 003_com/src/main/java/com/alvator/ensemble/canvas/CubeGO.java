/*
 * A canvas graphic with one "data" input and one "data" output that describes a cube built over
 * the schema arriving from its single upstream flow. Dimensions, measures and a cached schema are
 * kept as child nodes linked by Owns relations: a DimensionHolder with DimensionNode children, a
 * MeasureHolder with MeasureNode children, and a SchemaNode, each found by exact class. Layout
 * flags and titles are user properties under Cube_ keys. Upstream schema and parameter requests
 * both go through the one flow on the data input, and yield null or do nothing when there is no
 * flow or more than one.
 */
package com.alvator.ensemble.canvas;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataSchema;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.action.ViewCubeListener;
import com.alvator.ensemble.canvas.images.Icons;
import com.alvator.ensemble.wizard.cube.CubeGOWrapper;
import com.alvator.ensemble.wizard.cube.CubeWizard;
import com.alvator.i18n.I18NBypass;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

public class CubeGO extends InOutGO {

  public CubeGO() {
    m_Ins.add(new InOutGO.In("data", 0.5));
    m_Outs.add(new InOutGO.Out("data", 0.5));
    m_Text = I18N.ENSEMBLE.getString("CubeGO.InitialText");
  }

  /**
   * Properties and Delete are enabled only while the graphic is editable; View Cube is enabled
   * only when an upstream schema is available.
   */
  public JPopupMenu getPopupMenu(Point pt) {

      JPopupMenu pm = new JPopupMenu();
      JMenuItem mi;

      // Properties
      mi = I18NBypass.newMenuItem(I18N.ENSEMBLE.getString("GO.PROPERTIES"));
      mi.addActionListener(new GO.ShowGOPropertiesListener());
      mi.setEnabled(isEditable());
      pm.add(mi);

      // View Cube
      mi = I18NBypass.newMenuItem(I18N.ENSEMBLE.getString("CubeGO.VIEW_CUBE"));
      mi.addActionListener(new ViewCubeListener(this));
      mi.setEnabled(getDataSchema() != null);
      pm.add(mi);

      // Delete
      mi = I18NBypass.newMenuItem(I18N.ENSEMBLE.getString("GO.DELETE_GRAPHIC"));
      mi.addActionListener(new GO.DeleteGOListener());
      mi.setEnabled(isEditable());
      pm.add(mi);

      return pm;
  }

  /**
   * Returns the upstream graphic's schema, not the one cached on this cube.
   */
  public DataSchema getDataSchema() {
    InOutGO go = getInput();
    if (go != null) return go.getSchema();
    else return null;
  }

  public InOutGO getInput() {
    In in = getIn("data");
    List<DataFlowGO> list = getFlowGOs(in);
    // Exactly one incoming flow is required; with none or several the cube reports no input. The
    // cast assumes the flow starts at an InOutGO.
    if (list.size() == 1) {
      DataFlowGO go = list.get(0);
      return (InOutGO) go.getStartGO();
    }
    else return null;
  }

  /**
   * Reads the SchemaNode lazily on first use; if no SchemaNode exists the cache stays null and is
   * looked up again on every call.
   */
  public DataSchema getCachedSchema() {
    if (m_CachedSchema == null) extractCachedSchema();
    return m_CachedSchema;
  }
  
  /**
   * Unlike getCachedSchema, this returns null whenever the input is missing, even if a cached
   * SchemaNode is still attached.
   */
  public DataSchema getSchema() {
    if (getDataSchema() != null) {
      if (m_CachedSchema == null) extractCachedSchema();
      return m_CachedSchema;
     } 
    else return null;
  }

  /**
   * The old SchemaNode is disconnected before a new one is added, so getNode never has two schema
   * nodes to choose from; passing null removes the node and clears the cache.
   */
  public void setCachedSchema(DataSchema schema) {
    SchemaNode node;
    node = (SchemaNode) getNode(SchemaNode.class);
    if (node != null) node.disconnect();
    
    if (schema != null) {
      node = new SchemaNode(schema);
      connectTo(node, RelType.Owns);
    }
    m_CachedSchema = schema;
  }

  /**
   * Delegates to the single incoming flow, which asks its start graphic; with zero or several
   * flows the map is left unchanged.
   */
  public void buildParameters(ArgumentMap map) {
    In in = getIn("data");
    List<DataFlowGO> list = getFlowGOs(in);
    if (list.size() == 1) {
      DataFlowGO go = list.get(0);
      go.buildParameters(map);
    }
  }

  /**
   * Disconnects the holder that all dimensions hang under; a later addDimension creates a new
   * holder when none is found.
   */
  public void removeAllDimensions() {
    DimensionHolder node;
    node = (DimensionHolder) getNode(DimensionHolder.class);
    if (node != null) node.disconnect();
  }

  /**
   * The holder is created on the first add, and each call appends a new DimensionNode, so
   * repeating a name adds a second entry.
   */
  public void addDimension(String name, SortNode[] path) {
    DimensionHolder node;
    node = (DimensionHolder) getNode(DimensionHolder.class);
    if (node == null) {
      node = new DimensionHolder();
      connectTo(node, RelType.Owns);
    }
    
    DimensionNode child = new DimensionNode(name, path);
    node.connectTo(child, RelType.Owns);
  }

  /**
   * Counts the holder's outgoing Owns relations; returns 0 when no holder exists.
   */
  public int getDimensionCount() {
    DimensionHolder node;
    node = (DimensionHolder) getNode(DimensionHolder.class);
    if (node == null) return 0;
    
    RelCol dim = node.getOutRelCol(RelType.Owns);
    return dim.getCount();
  }

  public DimensionNode getDimension(int idx) {
    DimensionHolder node;
    node = (DimensionHolder) getNode(DimensionHolder.class);
    // Has no null check: at least one dimension must have been added, and idx must lie in
    // 0..getDimensionCount()-1.
    return (DimensionNode) node.getChildArray()[idx];
  }

  public void removeAllMeasures() {
    MeasureHolder node;
    node = (MeasureHolder) getNode(MeasureHolder.class);
    if (node != null) node.disconnect();
  }

  /**
   * Same lazy-holder pattern as addDimension; each call appends a MeasureNode holding the name,
   * function and pattern strings.
   */
  public void addMeasure(String name, String fn, String pattern) {
    MeasureHolder node;
    node = (MeasureHolder) getNode(MeasureHolder.class);
    if (node == null) {
      node = new MeasureHolder();
      connectTo(node, RelType.Owns);
    }
    
    MeasureNode child = new MeasureNode(name, fn, pattern);
    node.connectTo(child, RelType.Owns);
  }

  public int getMeasureCount() {
    MeasureHolder node;
    node = (MeasureHolder) getNode(MeasureHolder.class);
    if (node == null) return 0;
    
    RelCol dim = node.getOutRelCol(RelType.Owns);
    return dim.getCount();
  }

  public MeasureNode getMeasure(int idx) {
    MeasureHolder node;
    node = (MeasureHolder) getNode(MeasureHolder.class);
    // Same precondition as getDimension: a holder must exist and idx must be below
    // getMeasureCount().
    return (MeasureNode) node.getChildArray()[idx];
  }

  public boolean isCollapseRows() {
    // Each layout flag is a boolean user property under its own Cube_ key.
    return isUserProperty("Cube_CollapseRows");
  }

  public void setCollapseRows(boolean b) {
    setUserProperty("Cube_CollapseRows", b);
  }

  public boolean isCollapseColumns() {
    return isUserProperty("Cube_CollapseColumns");
  }

  public void setCollapseColumns(boolean b) {
    setUserProperty("Cube_CollapseColumns", b);
  }

  public boolean isKeepRowTotals() {
    return isUserProperty("Cube_KeepRowTotals");
  }

  public void setKeepRowTotals(boolean b) {
    setUserProperty("Cube_KeepRowTotals", b);
  }

  public boolean isKeepColumnTotals() {
    return isUserProperty("Cube_KeepColumnTotals");
  }

  public void setKeepColumnTotals(boolean b) {
    setUserProperty("Cube_KeepColumnTotals", b);
  }

  public boolean isShowColumnTotalsAfterDetails() {
    return isUserProperty("Cube_ShowColumnTotalsAfterDetails");
  }

  public void setShowColumnTotalsAfterDetails(boolean b) {
    setUserProperty("Cube_ShowColumnTotalsAfterDetails", b);
  }

  public boolean isShowRowTotalsAfterDetails() {
    return isUserProperty("Cube_ShowRowTotalsAfterDetails");
  }

  public void setShowRowTotalsAfterDetails(boolean b) {
    setUserProperty("Cube_ShowRowTotalsAfterDetails", b);
  }

  public void setRowTitle(String s) {
    setUserProperty("Cube_RowTitle", s);
  }

  public void setColumnTitle(String s) {
    setUserProperty("Cube_ColumnTitle", s);
  }

  public String getRowTitle() {
    return getUserProperty("Cube_RowTitle");
  }

  public String getColumnTitle() {
    return getUserProperty("Cube_ColumnTitle");
  }

  public void showProperties() {
    ElixirFrame f = Elixir.get(ElixirFrame.class);
    // The wizard edits the cube through a wrapper rather than directly.
    f.showWizard(new CubeWizard(new CubeGOWrapper(this)));
  }

  /**
   * Draws a rectangle with the top-left and bottom-right corners cut off by one fifth of the
   * shorter side; for a 100x60 rectangle the offset is min(20,12)=12.
   */
  protected Shape getShape() {
    int width = m_Rect.width();
    int height = m_Rect.height();
    int offset =Math.min(width/5, height/5);
    GeneralPath path = new GeneralPath();
    path.moveTo(m_Rect.left + offset, m_Rect.top);
    path.lineTo(m_Rect.right, m_Rect.top);
    path.lineTo(m_Rect.right, m_Rect.bottom - offset);
    path.lineTo(m_Rect.right - offset, m_Rect.bottom);
    path.lineTo(m_Rect.left, m_Rect.bottom);
    path.lineTo(m_Rect.left, m_Rect.top + offset);
    path.closePath();
    return path;
  }

  public static Icon getIcon() {
    return Icons.CUBE;
  }

  /**
   * Leaves the cache unchanged when no SchemaNode is attached.
   */
  private void extractCachedSchema() {
    SchemaNode n = (SchemaNode) getNode(SchemaNode.class);
    if (n != null) m_CachedSchema = n.getSchema();  
  }

  /**
   * Matches the exact class, so subclasses are not found; the first matching Owns target wins.
   */
  private Node getNode(Class<?> cls) {
    RelCol rc = getOutRelCol(RelType.Owns);
    for (Node n : rc.getTargetElements()) {
      if (n.getClass().equals(cls)) return n;
    }
    return null;
  }

  private DataSchema m_CachedSchema;

  /**
   * Empty marker nodes that getNode tells apart only by their class.
   */
  public static class DimensionHolder extends Node {}

  public static class MeasureHolder extends Node  {}

  final static Logger m_Log = Logger.getLogger(CubeGO.class);
}
