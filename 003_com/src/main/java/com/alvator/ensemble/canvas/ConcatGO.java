package com.alvator.ensemble.canvas;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.Relationship;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataSchema;
import com.alvator.data2.SchemaBuilder;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.images.Icons;
import com.alvator.ensemble.wizard.concat.ConcatWizard;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/** ConcatGO is the concat graphic object. It will concatenate the previous data
 * objects into one single output. It uses a wizard to help you choose the 
 * concatenation type.
 */

public class ConcatGO extends InOutGO {
  /**
   * One input port takes any number of flows and feeds one output. A new object defaults to
   * "Union".
   */
  public ConcatGO() {
    super();
    
    In in = new In(IN_NAME, 0.5);
    in.setWidthToMatchLabel("data");    
    m_Ins.add(in);
    m_Outs.add(new Out("data", 0.5));
    m_Text = I18N.ENSEMBLE.getString("ConcatGO.InitialText");
    setUserProperty("Concat_Type", "Union");
  }

  @Override
  public void showProperties() {
    ElixirFrame f = Elixir.get(ElixirFrame.class);
    f.showWizard(new ConcatWizard(this));
  }

  public Object[] getInFlows() {
    In in = getIn(IN_NAME);
    List<DataFlowGO> flows = getFlowGOs(in);

    Object[] ret = new Object[flows.size()];
    flows.toArray(ret);
    return ret;
  }

  /**
   * Each element must be a DataFlowGO ending at this GO's input; any other flow finds no
   * relationship and disconnect throws. Relationships are reconnected in array order, and
   * reconnect failures are ignored.
   */
  public void setInFlows(Object[] flows) {
    Map<DataFlowGO, Relationship> map = new HashMap<>();
    In in = getIn(IN_NAME);
    for (Relationship r : getOutRelationships()) {
      Node n = r.getDestination();
      if (n instanceof DataFlowGO) {
        DataFlowGO go = (DataFlowGO)n;
        if (go.getStopIO() == in) {
          map.put(go, r);
        }
      }
    }
    for (int i = 0; i < flows.length; i++) {
      DataFlowGO flow = (DataFlowGO)flows[i];
      Relationship r = map.get(flow);
      r.disconnect();
      try {
        r.reconnect();
      } catch (Exception e) {
      }
    }
  }

  /** Get a list of the input schemas. This is useful to determine how many columns
   * will come out. 
   */

  public List<DataSchema> getInputSchemas() {
    // Look at the incoming data flows; the GO at the start of each flow
    // may supply a DataSchema
    In in = getIn(IN_NAME);
    List<DataSchema> schemas = new ArrayList<>();
    
    Iterator<DataFlowGO> it = getFlowGOs(in).iterator();
    while (it.hasNext()) {
      DataFlowGO go = it.next();
      // Assumes the start of each flow is an InOutGO and throws ClassCastException otherwise.
      // Inputs without a schema are skipped.
      DataSchema schema = ((InOutGO)go.getStartGO()).getSchema();
      if (schema != null) {
        schemas.add(schema);
      }
    }
    return schemas;
  }

  @Override
  public void buildParameters(ArgumentMap map) {
    In in = getIn(IN_NAME);
    Iterator<DataFlowGO> it = getFlowGOs(in).iterator();
    while (it.hasNext()) {
      DataFlowGO go = it.next();
      go.buildParameters(map);
    }
  }

  /** Override getSchema so that we concatenate a bunch together. This is a union or
   * intersection of the columns.
   */

  @Override 
  public DataSchema getSchema() {    
    // Returns null when no input supplies a schema. With one, the builder's result for that schema
    // is returned. Otherwise the schemas are folded in flow order, each by intersect or union.
    List<DataSchema> schemas = getInputSchemas();

    if (schemas.size() == 0) {
      return null;
    }

    Iterator<DataSchema> it = schemas.iterator();
    SchemaBuilder sb = new SchemaBuilder(it.next());

    while (it.hasNext()) {
      DataSchema schema = it.next();

      if (isIntersect()) {
        sb.intersect(schema);
      } else {
        sb.union(schema);
      }
    }
    return sb.getSchema();
  }

  protected boolean isIntersect() {
    // Any other value, a missing one included, means union.
    return "Intersection".equals(getUserProperty("Concat_Type"));
  }

  @Override
  protected Shape getShape() {
    // Both sides get an inward notch 5 pixels deep, spanning height/7 above and below centre. E.g.
    // height 70 gives offset 10, a notch from 10 above to 10 below centre.
    int vcenter = m_Rect.verticalCenter();
    int offset = m_Rect.height() / 7;
    GeneralPath path = new GeneralPath();
    path.moveTo(m_Rect.left, m_Rect.top);
    path.lineTo(m_Rect.right, m_Rect.top);
    path.lineTo(m_Rect.right, vcenter - offset);
    path.lineTo(m_Rect.right - 5, vcenter);
    path.lineTo(m_Rect.right, vcenter + offset);
    path.lineTo(m_Rect.right, m_Rect.bottom);
    path.lineTo(m_Rect.left, m_Rect.bottom);
    path.lineTo(m_Rect.left, vcenter + offset);
    path.lineTo(m_Rect.left + 5, vcenter);
    path.lineTo(m_Rect.left, vcenter - offset);
    path.closePath();
    return path;
  }
  
  public static Icon getIcon() {
    return Icons.CONCAT;
  }

  public static final String IN_NAME = "all";
}
