/*
 * Sorts data on the canvas, with one "data" input and one "data" output, and owns an ordered list
 * of SortNodes through RelType.Owns. Its output schema is the single upstream node's schema plus
 * one column for each sort that names a derived field. GrouperFactory gives each such column its
 * type from the sorted column's type. buildParameters collects the upstream flow's parameters,
 * then each sort's group data, then the extract value held as a user property. Callers replace the
 * sorts with removeAllSorts followed by addSort calls, and that call order is the order every loop
 * here sees.
 */
package com.alvator.ensemble.canvas;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;
import com.alvator.canvas.graph.Relationship;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.grouping.GrouperFactory;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.images.Icons;
import com.alvator.ensemble.wizard.sort.SortWizard;
import com.alvator.util.StringUtil;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.List;

import javax.swing.Icon;

public class SortGO extends InOutGO
{
  public SortGO()
  {
    m_Ins.add(new In("data", 0.5));
    m_Outs.add(new Out("data", 0.5));

    m_Text = I18N.ENSEMBLE.getString("SortGO.InitialText");
  }

  public void showProperties()
  {
    ElixirFrame f = Elixir.get(ElixirFrame.class);

    f.showWizard(new SortWizard(this));
  }

  public DataSchema getBaseSchema()
  {
    In in = getIn("data");

    // A base schema exists only when exactly one flow enters the input; otherwise this and
    // getSchema both return null.
    List<DataFlowGO> list = getFlowGOs(in);
    if(list.size() == 1) {
      DataFlowGO go = list.get(0);

      return ((InOutGO)go.getStartGO()).getSchema();
    }
    return null;
  }

  public void buildParameters(ArgumentMap map)
  {
    In in = getIn("data");

    List<DataFlowGO> list = getFlowGOs(in);
    if (list.size() == 1) {
      DataFlowGO go = list.get(0);

      go.buildParameters(map);
    }

    // Sort relations are visited in index order, so group data is extracted in the order the sorts
    // were added, after the upstream parameters.
    RelCol sort = getOutRelCol(RelType.Owns);
    for(int i = 0; i < sort.getCount(); ++ i) {
      Relationship rel = sort.getItem(i);
      SortNode node = (SortNode)rel.getDestination();

      map.extractParameters(node.getGroupData());
    }

    // The extract value is taken last, after every sort's group data.
    map.extractParameters(getExtractValue());
  }

  public String getExtractValue()
  {
    return getUserProperty("Sort_Extract");
  }

  public void setExtractValue(String value)
  {
    setUserProperty("Sort_Extract", value);
  }

  public void removeAllSorts()
  {
    removeOutRelationships(RelType.Owns);
  }

  public void addSort(SortNode node)
  {
    connectTo(node, RelType.Owns);
  }

  public int getSortCount()
  {
    RelCol sort = getOutRelCol(RelType.Owns);
    return sort.getCount();
  }

  public SortNode getSort(int idx)
  {
    RelCol sort = getOutRelCol(RelType.Owns);
    // idx must lie between 0 and getSortCount() - 1.
    Relationship rel = sort.getItem(idx);
    return (SortNode)rel.getDestination();
  }

  public DataSchema getSchema()
  {
    DataSchema schema = getBaseSchema();
    if(schema == null) return null;

    SchemaBuilder sb = new SchemaBuilder(schema);

    RelCol sort = getOutRelCol(RelType.Owns);
    for (int i = 0, count = sort.getCount(); i < count; ++i) {
      Relationship rel = sort.getItem(i);
      SortNode sn = (SortNode) rel.getDestination();

      String field = sn.getDerivedField();
      // A sort without a derived field adds no column.
      if(StringUtil.notEmpty(field)) {
        int idx = schema.getColumnIndex(sn.getName());
        // A sort whose name matches no base column is skipped without adding anything; e.g. base
        // columns Region and Sales with a sort on Sales deriving SalesBand yield Region, Sales,
        // SalesBand, the last with empty attributes.
        if(idx >= 0) {
          DataType type = schema.getColumnType(idx);
          DataType inf = GrouperFactory.getGroupType(sn.getGroupOn(), type);

          sb.add(field, inf, new DataAttributes());
        }
      }
    }
    return sb.getSchema();
  }

  public Shape getShape()
  {
    GeneralPath path = new GeneralPath();
    // Trapezoid whose top edge is inset 10 pixels from each side: for left 0 and right 100 the top
    // runs from x=10 to x=90 while the bottom spans 0 to 100.
    path.moveTo(m_Rect.left + 10, m_Rect.top);
    path.lineTo(m_Rect.right - 10, m_Rect.top);
    path.lineTo(m_Rect.right, m_Rect.bottom);
    path.lineTo(m_Rect.left, m_Rect.bottom);
    path.closePath();

    return path;
  }

  public static Icon getIcon()
  {
    return Icons.SORT;
  }
}
