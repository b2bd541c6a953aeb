/*
 * Models a join step on the canvas with two input ports, "primary" and "secondary", and one "data"
 * output. The join options are user properties, and each join column pair is a JoinNode reached
 * through an outgoing Owns relationship. The output schema is the primary input's columns followed
 * by the secondary input's columns. Columns named in each side's discard set are dropped, and each
 * side's trimmed prefix, if set, is added to the names it keeps. Parameters are gathered by
 * walking back up both input flows.
 */
package com.alvator.ensemble.canvas;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;
import com.alvator.canvas.graph.Relationship;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.SchemaItem;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.images.Icons;
import com.alvator.ensemble.wizard.join.JoinWizard;
import com.alvator.util.StringUtil;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

/**
 * The GO to join two input streams into one output stream.
 *
 */
public class JoinGO extends InOutGO
{
	public JoinGO()
	{
		In in = new In("primary", 0.2); // NON-NLS
		// The primary port takes its width from the label "secondary" rather than from its own
		// name.
		in.setWidthToMatchLabel("secondary"); // NON-NLS
		m_Ins.add(in);
		m_Ins.add(new In("secondary", 0.8)); // NON-NLS

		m_Outs.add(new Out("data", 0.5)); // NON-NLS

		m_Text = I18N.ENSEMBLE.getString("JoinGO.InitialText");

		// Default join options, which JoinWizard may later change through the same user property
		// keys.
		setUserProperty("Join_Crossed", false); // NON-NLS
		setUserProperty("Join_ZeroSecondary", "Keep"); // NON-NLS
		setUserProperty("Join_MultipleSecondary", "Repeat"); // NON-NLS
		setUserProperty("Join_PrimaryPrefix", ""); // NON-NLS
		setUserProperty("Join_SecondaryPrefix", ""); // NON-NLS
	}

	@Override
	public void showProperties()
	{
		ElixirFrame f = Elixir.get(ElixirFrame.class);
		f.showWizard(new JoinWizard(this));
	}

	public DataSchema getPrimarySchema()
	{
		// A schema comes back only when exactly one flow feeds the port. With no flow or several
		// flows the result is null. The upstream GO must be an InOutGO for the cast to succeed.
		In in = getIn("primary"); // NON-NLS
		List<DataFlowGO> list = getFlowGOs(in);
		if (list.size() == 1)
		{
			DataFlowGO go = list.get(0);
			return ((InOutGO)go.getStartGO()).getSchema();
		}
		return null;
	}

	public DataSchema getSecondarySchema()
	{
		In in = getIn("secondary"); // NON-NLS
		List<DataFlowGO> list = getFlowGOs(in);
		if (list.size() == 1)
		{
			DataFlowGO go = list.get(0);
			return ((InOutGO)go.getStartGO()).getSchema();
		}
		return null;
	}

	@Override
	public void buildParameters(ArgumentMap map)
	{
		// walk up the primary input's chain
		In in = getIn("primary"); // NON-NLS
		List<DataFlowGO> list = getFlowGOs(in);
		// Each input adds to the same map only when exactly one flow feeds it, and the primary
		// chain is always walked before the secondary chain.
		if (list.size() == 1)
		{
			DataFlowGO go = list.get(0);
			go.buildParameters(map);
		}
		
		// walk up the secondary input's chain
		In in1 = getIn("secondary"); // NON-NLS
		List<DataFlowGO> list1 = getFlowGOs(in1);
		if (list1.size() == 1)
		{
			DataFlowGO go = list1.get(0);
			go.buildParameters(map);
		}
	}

	public void removeAllJoins()
	{
		// Join pairs are stored only as Owns destinations, so removing those relationships clears
		// every join.
		removeOutRelationships(RelType.Owns);
	}

	/**
	 * The secondary column name comes first here and in the JoinNode constructor.
	 */
	public void addJoin(String secondary, String primary)
	{
		JoinNode node = new JoinNode(secondary, primary);
		connectTo(node, RelType.Owns);
	}

	public int getJoinCount()
	{
		RelCol derived = getOutRelCol(RelType.Owns);
		return derived.getCount();
	}

	public JoinNode getJoin(int idx)
	{
		RelCol joins = getOutRelCol(RelType.Owns);
		Relationship rel = joins.getItem(idx);
		// The cast assumes that everything this GO owns is a JoinNode.
		return (JoinNode)rel.getDestination();
	}

	public boolean isCrossedJoin()
	{
		return isUserProperty("Join_Crossed"); // NON-NLS
	}

	@Override
	public DataSchema getSchema()
	{
		DataSchema primary = getPrimarySchema();
		DataSchema secondary = getSecondarySchema();
		// The output schema is null unless both inputs each resolve to exactly one upstream
		// schema.
		if ((primary != null) && (secondary != null))
		{
			String primaryPrefix = getUserProperty("Join_PrimaryPrefix"); // NON-NLS
			String secondaryPrefix = getUserProperty("Join_SecondaryPrefix"); // NON-NLS
			Set<String> primaryDiscards = GOUtil.getDiscardSet(this, "Join_PrimaryDiscard"); // NON-NLS
			Set<String> secondaryDiscards = GOUtil.getDiscardSet(this, "Join_SecondaryDiscard"); // NON-NLS

			// Case sensitivity follows the primary schema only.
			SchemaBuilder sb = new SchemaBuilder(primary.isCaseSensitive());
			int count = primary.getColumnCount();
			for (int i = 0; i < count; i++)
			{
				String name = primary.getColumnName(i);
				DataType type = primary.getColumnType(i);
				// Discards are matched against the original column name, before any prefix is
				// added. For example, with primary columns id and name, secondary columns id and
				// total, and a secondary prefix of " s_", the result is id, name, s_id, s_total.
				if (! primaryDiscards.contains(name))
				{
					if (StringUtil.notEmpty(primaryPrefix))
						name = primaryPrefix.trim() + name;
					SchemaItem item = new SchemaItem(name, type);
					sb.add(item);
				}
			}
			count = secondary.getColumnCount();
			for (int i = 0; i < count; i++)
			{
				String name = secondary.getColumnName(i);
				DataType type = secondary.getColumnType(i);
				if (! secondaryDiscards.contains(name))
				{
					if (StringUtil.notEmpty(secondaryPrefix))
						name = secondaryPrefix.trim() + name;
					sb.add(new SchemaItem(name, type));
				}
			}
			return sb.getSchema();
		}
		return null;
	}

	@Override
	protected Shape getShape()
	{
		int vcenter = m_Rect.verticalCenter();
		// Worked example: with a height of 70, offset is 10, so the left notch runs from
		// vcenter+10 in to left+10 and back out to vcenter-10.
		int offset = m_Rect.height() / 7;
		GeneralPath path = new GeneralPath();
		path.moveTo(m_Rect.left, m_Rect.top);
		path.lineTo(m_Rect.right - 20, m_Rect.top);

		// The right side comes to a point 20 pixels wide at the vertical centre.
		path.lineTo(m_Rect.right, vcenter);

		path.lineTo(m_Rect.right - 20, m_Rect.bottom);
		path.lineTo(m_Rect.left, m_Rect.bottom);

		path.lineTo(m_Rect.left, vcenter + offset);
		path.lineTo(m_Rect.left + 10, vcenter);
		path.lineTo(m_Rect.left, vcenter - offset);

		path.closePath();
		return path;
	}

	public static Icon getIcon()
	{
		return Icons.JOIN;
	}
}
