/*
 * Represents a processor applied to one data flow, with one "data" input and one "data" output.
 * The processor is a ProcessorNode reached through an outgoing Owns relationship, and its type
 * name is kept in the "ProcessorType" user property. The output schema is the processor's
 * transform of the single upstream schema. It is null when there is not exactly one input flow,
 * when the upstream schema is null or when no processor is attached. Parameters come from the
 * upstream chain first and then from the processor. The GO is drawn as a rectangle with fold lines
 * at two corners.
 */
package com.alvator.ensemble.canvas;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.images.Icons;
import com.alvator.ensemble.wizard.processor.ProcessorWizard;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.List;

import javax.swing.Icon;

/**
 * The graphic object that represents a processor hanging off of a data flow.
 *
 */
public class ProcessorGO extends InOutGO
{
	public ProcessorGO()
	{
		m_Ins.add(new In("data", 0.5)); // NON-NLS
		m_Outs.add(new Out("data", 0.5)); // NON-NLS

		m_Text = I18N.ENSEMBLE.getString("ProcessorGO.InitialText");
	}

	@Override
	public void showProperties()
	{
		ElixirFrame f = Elixir.get(ElixirFrame.class);
		f.showWizard(new ProcessorWizard(this));
	}

	public DataSchema getInputSchema()
	{
		// Gives a schema only when exactly one flow feeds the data port; with no flow or several
		// flows it returns null.
		In in = getIn("data");
		List<DataFlowGO> list = getFlowGOs(in);
		if (list.size() == 1)
		{
			DataFlowGO go = list.get(0);
			return ((InOutGO)go.getStartGO()).getSchema();
		}
		return null;
	}

	/**
	 * Gives the upstream GO under the same single-flow rule as getInputSchema.
	 * ProcessorGO.getSchema uses this so it can ask that GO for its schema.
	 */
	public InOutGO getInput()
	{
		In in = getIn("data");
		List<DataFlowGO> list = getFlowGOs(in);
		if (list.size() == 1)
		{
			DataFlowGO go = list.get(0);
			return (InOutGO)go.getStartGO();
		}
		return null;
	}

	@Override
	public DataSchema getSchema()
	{
		InOutGO in = getInput();
		if (in != null)
		{
			DataSchema inSchema = in.getSchema();
			if (inSchema != null)
			{
				ProcessorNode pn = getProcessorNode();
				if (pn != null)
					return pn.getSchema(inSchema);
			}
		}
		return null;
	}

	public String getProcessorType()
	{
		return getUserProperty("ProcessorType"); // NON-NLS
	}

	public void setProcessorType(String type)
	{
		setUserProperty("ProcessorType", type); // NON-NLS
	}

	public void setProcessorNode(ProcessorNode n)
	{
		// The old processor is disconnected first, so at most one ProcessorNode is owned after the
		// call.
		ProcessorNode old = getProcessorNode();
		if (old != null)
			old.disconnect();
		connectTo(n, RelType.Owns);
	}

	public ProcessorNode getProcessorNode()
	{
		RelCol rc = getOutRelCol(RelType.Owns);
		// Returns the first owned ProcessorNode and skips any other owned nodes.
		for (Node n : rc.getTargetElements())
		{
			if (n instanceof ProcessorNode)
				return (ProcessorNode)n;
		}
		return null;
	}

	@Override
	public void buildParameters(ArgumentMap map)
	{
		// walk up the data input's chain
		In in = getIn("data");
		List<DataFlowGO> list = getFlowGOs(in);
		if (list.size() == 1)
		{
			DataFlowGO go = list.get(0);
			go.buildParameters(map);
		}

		// add in the processor's parameters, if a processor has been set
		ProcessorNode pn = getProcessorNode();
		if (pn != null)
			pn.buildParameters(map);
	}

	@Override
	public void drawBox(Graphics2D g)
	{
		super.drawBox(g);

		// draw the sides to show the folded paper
		g.drawLine(m_Rect.left, m_Rect.top + 10, m_Rect.left + 10, m_Rect.top);
		g.drawLine(m_Rect.right, m_Rect.bottom - 10, m_Rect.right - 10, m_Rect.bottom);
	}

	@Override
	public Shape getShape()
	{
		GeneralPath path = new GeneralPath();
		path.moveTo(m_Rect.left, m_Rect.top);

		path.lineTo(m_Rect.right, m_Rect.top);
		path.lineTo(m_Rect.right, m_Rect.bottom);

		path.lineTo(m_Rect.left, m_Rect.bottom);
		path.closePath();
		return path;
	}

	public static Icon getIcon()
	{
		return Icons.PROCESSOR;
	}
}
