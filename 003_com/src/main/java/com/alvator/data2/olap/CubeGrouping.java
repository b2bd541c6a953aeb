/*
 * Builds a tree of grouped nodes over cube data along one axis from an ordered list of dimensions.
 * The root covers all data. For each dimension in turn, every current leaf is split by
 * intersecting its index with each data set of that dimension, and the new nodes become the leaves
 * for the next pass. With no dimensions the root is the only leaf and there are no levels. Options
 * decide whether empty intersections are dropped.
 */
package com.alvator.data2.olap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CubeGrouping
{
	public CubeGrouping(CubeData cubeData, IDimension[] dim, CubeGroupingOptions options)
	{
		m_Dimensions = dim;
		m_Options = options;
		if (m_Dimensions.length > 0)
		{
			buildLevels();
			buildLeaves(cubeData);
		}
		else
		{
			m_Levels = new Level[0];
			m_Root = new RootTreeNode(this, cubeData.getAllDataSet());
			m_LeafNodes.add(m_Root);
		}
	}

	public List<TreeNode> getLeafNodes()
	{
		// A read-only view of the live list, not a copy.
		return Collections.unmodifiableList(m_LeafNodes);
	}

	/**
	 * Collects every leaf plus every node that shows totals. With showAfter true, children come
	 * before their parent, so a total follows its group: a1, a2, A. With false, the parent comes
	 * first: A, a1, a2.
	 */
	public List<TreeNode> getAugmentedLeafNodes(boolean showAfter)
	{
		List<TreeNode> all = new ArrayList<>();
		buildNodes(m_Root, all, showAfter);
		return all;
	}

	private static void buildNodes(TreeNode n, List<TreeNode> list, boolean showAfter)
	{
		if (showAfter)
		{
			for (TreeNode child : n.getChildren())
			{
				buildNodes(child, list, showAfter);
			}
			if (n.isLeaf() || n.isShowTotals())
			{
				list.add(n);
			}
		}
		else
		{
			if (n.isLeaf() || n.isShowTotals())
			{
				list.add(n);
			}
			for (TreeNode child : n.getChildren())
			{
				buildNodes(child, list, showAfter);
			}
		}
	}

	/**
	 * Flattens the levels of all dimensions in order; for example, a two-level hierarchy followed
	 * by a single-level dimension gives three levels.
	 */
	private void buildLevels()
	{
		List<Level> levels = new ArrayList<>();
		for (int i = 0; i < m_Dimensions.length; i++)
		{
			int count = m_Dimensions[i].getLevelCount();
			for (int j = 0; j < count; j++)
			{
				levels.add(m_Dimensions[i].getLevel(j));
			}
		}
		m_Levels = new Level[levels.size()];
		levels.toArray(m_Levels);
	}

	private void buildLeaves(CubeData cubeData)
	{
		m_Root = new RootTreeNode(this, cubeData.getAllDataSet());
		List<TreeNode> leafNodes = new ArrayList<>();
		leafNodes.add(m_Root);
		// Each pass replaces the leaf list with the next layer; for example, two dimensions with 3
		// and 4 data sets and removeEmpty off give 3 × 4 = 12 leaves.
		for (int i = 0; i < m_Dimensions.length; i++)
		{
			leafNodes = buildLeafGroups(cubeData, leafNodes, m_Dimensions[i]);
		}
		m_LeafNodes.addAll(leafNodes);
	}

	public void setTitle(String title)
	{
		m_Root.setName(title);
	}

	public int getLevelCount()
	{
		return m_Levels.length;
	}

	public Level getLevel(int idx)
	{
		return m_Levels[idx];
	}

	public int getDepth()
	{
		return m_Levels.length;
	}

	public CubeGroupingOptions getOptions()
	{
		return m_Options;
	}

	public RootTreeNode getRoot()
	{
		return m_Root;
	}


	private List<TreeNode> buildLeafGroups(CubeData cubeData, List<TreeNode> list, IDimension dim)
	{
		DataSets dss = cubeData.getDataSets(dim);
		List<TreeNode> newLeaves = new ArrayList<>();
		Iterator<TreeNode> it = list.iterator();
		while (it.hasNext())
		{
			TreeNode parent = it.next();
			Index parentIndex = parent.getTreeIndex();
			IDataSet[] ds = dss.getDataSets();
			boolean removeEmpty = m_Options.isRemoveEmpty();
			for (int i = 0; i < ds.length; i++)
			{
				// A child's records are those in both its parent and the data set, so each deeper
				// level narrows the parent's group.
				Index treeIndex = parentIndex.intersection(ds[i].getIndex());
				// Without removeEmpty, a child is created even when the intersection is empty.
				if (!removeEmpty || !treeIndex.isEmpty())
				{
					TreeNode child = ds[i].buildTreeNode(parent, treeIndex);
					child.buildLeaves(newLeaves);
				}
			}
		}
		return newLeaves;
	}

	private final IDimension[] m_Dimensions;
	private final List<TreeNode> m_LeafNodes = new ArrayList<>();
	private final CubeGroupingOptions m_Options;
	private Level[] m_Levels;
	private RootTreeNode m_Root;


}
