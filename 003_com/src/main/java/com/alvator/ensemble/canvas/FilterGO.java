/*
 * A diagram box that sits between one input connector and one output connector and holds its
 * filter conditions as FilterNode children linked by Owns relationships. It reports the schema of
 * the single upstream box wired to its input. If the input has no flow, or more than one, it
 * reports null. buildParameters collects parameters from that upstream flow, then from each
 * filter's value text, then from the optional script property.
 */
package com.alvator.ensemble.canvas;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;
import com.alvator.canvas.graph.Relationship;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.filter.When;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.images.Icons;
import com.alvator.ensemble.wizard.filter.FilterWizard;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.List;

import javax.swing.Icon;

public class FilterGO extends InOutGO
{
    public FilterGO()
    {
        // The input id "filter" is the key that getSchema and buildParameters use to look it up;
        // both connectors sit at 0.5, halfway down the box.
        m_Ins.add(new In("filter", 0.5));
        m_Outs.add(new Out("data", 0.5));
        m_Text = I18N.ENSEMBLE.getString("FilterGO.InitialText");
    }

    public DataSchema getSchema()
    {
        In in = getIn("filter");
        List<DataFlowGO> list = getFlowGOs(in);
        // Only an input fed by exactly one flow yields a schema; null here also disables the "view
        // output" menu item built in InOutGO.
        if (list.size() == 1) {
            DataFlowGO go = list.get(0);
            // The cast assumes the flow starts at an InOutGO.
            return ((InOutGO)go.getStartGO()).getSchema();
        }
        return null;
    }

    public void buildParameters(ArgumentMap map)
    {
        In in = getIn("filter");
        List<DataFlowGO> list = getFlowGOs(in);
        if (list.size() == 1) {
            DataFlowGO go = list.get(0);
            // Upstream parameters are gathered before the filters' own, so the map sees them in
            // that order.
            go.buildParameters(map);
        }

        int count = getFilterCount();
        for (int i = 0; i < count; i++) {
            FilterNode node = getFilter(i);
            map.extractParameters(node.getValue());
        }

        String js = getUserProperty("Filter_JavaScript");
        if (js != null)
            map.extractParameters(js);
    }

    public void removeAllFilters()
    {
        // Dropping every outgoing Owns relationship detaches each FilterNode added by addFilter,
        // after which getFilterCount returns 0.
        removeOutRelationships(RelType.Owns);
    }

    public void addFilter(
        int set,
        String name,
        When when,
        String value)
    {
        FilterNode node = new FilterNode(set, name, when, value);
        // Filters live only as Owns relationships, so their count and order come from the
        // relationship collection rather than a field.
        connectTo(node, RelType.Owns);
    }

    public int getFilterCount()
    {
        RelCol derived = getOutRelCol(RelType.Owns);
        return derived.getCount();
    }

    public FilterNode getFilter(int idx)
    {
        RelCol derived = getOutRelCol(RelType.Owns);
        Relationship rel = derived.getItem(idx);
        // idx must be below getFilterCount(); the cast relies on Owns destinations being
        // FilterNodes, as addFilter creates them.
        return (FilterNode)rel.getDestination();
    }

    public void showProperties()
    {
        ElixirFrame f = Elixir.get(ElixirFrame.class);
        f.showWizard(new FilterWizard(this));
    }

    /**
     * Outline is a funnel from the full left edge narrowing at the centre to a band one third of
     * the box height. For a box from (0,0) to (80,40): thinHeight is 40/6 = 6 and the centre is
     * (40,20), giving points (0,0), (40,14), (80,14), (80,26), (40,26), (0,40).
     */
    public Shape getShape()
    {
        GeneralPath path = new GeneralPath();
        int hcenter = m_Rect.horizontalCenter();
        int vcenter = m_Rect.verticalCenter();
        int thinHeight = m_Rect.height() / 6;

        path.moveTo(m_Rect.left, m_Rect.top);
        path.lineTo(hcenter, vcenter - thinHeight);
        path.lineTo(m_Rect.right, vcenter - thinHeight);
        path.lineTo(m_Rect.right, vcenter + thinHeight);
        path.lineTo(hcenter, vcenter + thinHeight);
        path.lineTo(m_Rect.left, m_Rect.bottom);
        path.closePath();
        return path;
    }

    public static Icon getIcon()
    {
        return Icons.FILTER;
    }

}    // FilterGO
