package com.alvator.data2.olap;

import com.alvator.data2.DataRecord;
import com.alvator.data2.function.Function;

/**
 * The records (as an Index) that share one key at one level of a cube.
 */
public interface IDataSet
{
   public Level getLevel();

   public Object getKey();

   public String getName();

   public void add(int i);

   public Index getIndex();

   public TreeNode buildTreeNode(TreeNode parent, Index treeIndex);

   public void apply(Function fn, DataRecord[] recs, int idx);
}
