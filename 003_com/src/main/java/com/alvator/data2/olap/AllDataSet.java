/*
 * An index and data set standing for every record of a group, held only as a record count. Every
 * position tests as a member, so intersecting returns the other index unchanged and union returns
 * this one. Functions and collection run over the whole record array instead of a subset.
 */
package com.alvator.data2.olap;

import com.alvator.data2.DataRecord;
import com.alvator.data2.function.Function;
import com.alvator.data2.function.RecordFunction;

import java.util.BitSet;

/** All DataSet represents all the data in a group by setting
 */
public class AllDataSet extends Index implements IDataSet
{
  public AllDataSet(int length)
  {
    m_Length = length;
  }

  public Level getLevel()
  {
    return null;
  }

  public Object getKey()
  {
    return "All";
  }

  public String getName()
  {
    return "All";
  }

  public Index getIndex()
  {
    return this;
  }

  /**
   * Membership is fixed by the count, so no position can be added.
   */
  public void add(int idx)
  {
    throw new UnsupportedOperationException("Can't add to an AllDataSet");
  }

  public boolean get(int idx)
  {
    return true;
  }

  public int size()
  {
    return m_Length;
  }

  public String toString()
  {
    return "AllIndex";
  }

  public Index intersection(Index idx)
  {
    // Every position is already a member, so the intersection is just the other index.
    return idx;
  }

  public Index union(Index idx)
  {
    return this;
  }

  public boolean isEmpty()
  {
    return m_Length == 0;
  }

  public TreeNode buildTreeNode(TreeNode parent, Index treeIndex)
  {
    return new TreeNode(parent, this, treeIndex);
  }

  /**
   * Feeds every record to fn in order. A RecordFunction is first told which column to use and then
   * gets whole records; any other function gets only the value at column idx.
   */
  public void apply(Function fn, DataRecord[] recs, int idx)
  {
    if(fn instanceof RecordFunction)
    {
      ((RecordFunction)fn).setColumnIndex(idx);
      for(int i = 0; i < recs.length; ++i)
        fn.update(recs[i]);
    }
    else
    {
      for(int i = 0; i < recs.length; ++i)
        fn.update(recs[i].getData(idx));
    }
  }
  
  public Object[] collect(DataRecord[] recs, int idx)
  {
    Object[] ret = new Object[recs.length];
    for(int i = 0; i < ret.length; ++i)
      ret[i] = recs[i].getData(idx);
    return ret;
  }
  
  public BitSet getBitSet()
  {
    BitSet ret = new BitSet();
    // Sets bits 0 to m_Length-1. For example, length 3 sets bits 0, 1 and 2, and length 0 leaves
    // the set empty.
    ret.set(0, m_Length);
    return ret;
  }
  
  private int m_Length;
}
