/*
 * Passes data through while gathering parameters from its inputs. It has one "data" input, which
 * may take several flows, one "data" output, and a "params" port placed on top and kept in the
 * input list. Its schema is passed through only when exactly one input schema can be resolved.
 * Parameter building walks every data flow first and then the params flow. Before the params flow
 * is walked, the parameters named by the params source's columns are removed.
 */
package com.alvator.ensemble.canvas;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.Relationship;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataSchema;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.images.Icons;
import com.alvator.ensemble.wizard.parameters.ParametersWizard;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

public class ParametersGO extends InOutGO
{
	public ParametersGO()
	{
		m_Ins.add(new In("data", 0.5)); // NON-NLS
		m_Outs.add(new Out("data", 0.5)); // NON-NLS
		// The params port is a Top port, but it is added to m_Ins so getIn("params") can find it.
		m_Ins.add(new Top("params", 0.5)); // NON-NLS
		m_Text = I18N.ENSEMBLE.getString("ParametersGO.InitialText");
	}

	@Override
	public void showProperties()
	{
		ElixirFrame f = Elixir.get(ElixirFrame.class);
		f.showWizard(new ParametersWizard(this));
	}

	/**
	 * Returns the flows on the data port in the order getFlowGOs gives them.
	 */
	public Object[] getInFlows()
	{
		In in = getIn("data");
		List<DataFlowGO> flows = getFlowGOs(in);
		Object[] ret = new Object[flows.size()];
		flows.toArray(ret);
		return ret;
	}

	/**
	 * Collects the flows that end at the data port and maps each one to its relationship. Each
	 * flow passed in is then disconnected and reconnected in array order. Every element of flows
	 * must be a DataFlowGO that ends at the data port; otherwise map.get gives null.
	 */
	public void setInFlows(Object[] flows)
	{
		Map<DataFlowGO, Relationship> map = new HashMap<>();
		In in = getIn("data");
		for (Relationship r : getOutRelationships())
		{
			Node n = r.getDestination();
			if (n instanceof DataFlowGO)
			{
				DataFlowGO go = (DataFlowGO)n;
				if (go.getStopIO() == in)
					map.put(go, r);
			}
		}
		
		for (int i = 0; i < flows.length; i++)
		{
			DataFlowGO flow = (DataFlowGO)flows[i];
			Relationship r = map.get(flow);
			r.disconnect();
			try
			{
				r.reconnect();
			}
			catch (Exception e)
			{
			}
		}
	}

	public List<DataSchema> getInputSchemas()
	{
		In in = getIn("data");
		List<DataSchema> schemas = new ArrayList<>();
		// Upstream GOs with a null schema are skipped, so the list may be shorter than the number
		// of flows.
		for (DataFlowGO go : getFlowGOs(in))
		{
			DataSchema schema = ((InOutGO)go.getStartGO()).getSchema();
			if (schema != null)
				schemas.add(schema);
		}
		return schemas;
	}

	@Override
	public void buildParameters(ArgumentMap map)
	{
		// walk up the data input's chain
		In in = getIn("data");
		for (DataFlowGO go : getFlowGOs(in))
			go.buildParameters(map);
		
		// walk up the parameters input's chain
		In in1 = getIn("params");
		List<DataFlowGO> flows = getFlowGOs(in1);
		// Only a single params flow is used. The names of its source's columns are removed from
		// the map before that flow's own parameters are added.
		if (flows.size() == 1)
		{
			DataFlowGO go = flows.get(0);
			DataSchema schema = ((InOutGO)go.getStartGO()).getSchema();
			if (schema != null)
			{
				int count = schema.getColumnCount();
				for (int i = 0; i < count; i++)
					map.removeParameter(schema.getColumnName(i));
			}
			go.buildParameters(map);
		}
	}

	@Override
	public DataSchema getSchema()
	{
		// will only work where there is exactly one data input
		List<DataSchema> schemas = getInputSchemas();
		// Two data inputs give two schemas and a null result, and so do zero resolved schemas.
		if (schemas.size() == 1)
			return schemas.get(0);
		return null;
	}

	@Override
	protected Shape getShape()
	{
		// Worked example: a 90 by 60 box gives w=30 and h=30, so the top edge runs from left+30 to
		// right-30 and the side points sit at the vertical middle.
		int w = m_Rect.width() / 3;
		int h = m_Rect.height() / 2;
		GeneralPath path = new GeneralPath();
		path.moveTo(m_Rect.left + w, m_Rect.top);
		path.lineTo(m_Rect.right - w, m_Rect.top);
		path.lineTo(m_Rect.right, m_Rect.top + h);
		path.lineTo(m_Rect.right - w, m_Rect.bottom);
		path.lineTo(m_Rect.left + w, m_Rect.bottom);
		path.lineTo(m_Rect.left, m_Rect.bottom - h);
		path.closePath();
		return path;
	}

	public static Icon getIcon()
	{
		return Icons.PARAMETERS;
	}
}
