/*
 * A data set in a tree of data sets: each holds a level, a group key, a name and an index of
 * record positions, and a parent gains its children's rows as they are attached. buildTreeNode
 * turns the tree into TreeNode objects, narrowing each child's rows to those of the branch above.
 * buildMeasure stores per-measure aggregates computed over this set's rows.
 */
package com.alvator.data2.olap;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.function.Function;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class HierarchyDataSet implements IDataSet, Comparable<HierarchyDataSet>
{
    public static class Factory implements DataSetFactory
    {
        @Override
        public IDataSet create(Level level, Object key, String name)
        {
            return new HierarchyDataSet(level, key, name);
        }
    }

    public HierarchyDataSet(Level level, Object key, String name)
    {
        m_Level = level;
        m_Key = key;
        m_Name = name;
    }

    @Override
    public int compareTo(HierarchyDataSet obj)
    {
        try
        {
            // Compares the raw keys. If they cannot be compared, for instance a null or mismatched
            // key, the exception is logged and the two sets count as equal.
            return ((Comparable)m_Key).compareTo(obj.m_Key);
        }
        catch(Exception ex)
        {
            m_Log.debug("error in compareTo: " + ex);
            return 0;
        }
    }

    @Override
    public Level getLevel()
    {
        return m_Level;
    }

    @Override
    public Object getKey()
    {
        return m_Key;
    }

    @Override
    public String getName()
    {
        return m_Name;
    }

    @Override
    public void add(int i)
    {
        m_Index.add(i);
    }

    public void dump(PrintWriter pw)
    {
        pw.println("\tSet " + m_Key + " : " + m_Index);
    }

    @Override
    public Index getIndex()
    {
        return m_Index;
    }

    @Override
    public TreeNode buildTreeNode(TreeNode parent, Index treeIndex)
    {
        TreeNode root = new TreeNode(parent, this, treeIndex);
        if (m_Children != null)
        {
            for (IDataSet ds : m_Children)
            {
                // Each child sees only the rows shared by the branch above and its own index, so a
                // grandchild's tree index is the intersection along its whole path.
                Index childTreeIndex = treeIndex.intersection(ds.getIndex());
                ((HierarchyDataSet)ds).buildTreeNode(root, childTreeIndex);
            }
        }
        return root;
    }

    public void buildMeasure(DataRecord[] recs, Measure m) throws DataException
    {
        Function fn = m.getFunction();
        int idx = m.getIndex();

        // A negative column index marks a measure with no source column, so it is rejected before
        // any record is read.
        if (idx < 0)
        {
            throw new DataException("Measure " + m.getName() + " not available");
        }

        // Stores one result per measure. Index.getResult resets the function afterwards, so one
        // Function can be reused across data sets.
        m_MeasureValues.put(m, m_Index.getResult(fn, recs, idx));
    }

    @Override
    public void apply(Function fn, DataRecord[] recs, int idx)
    {
        m_Index.apply(fn, recs, idx);
    }

    public void setParent(HierarchyDataSet parent)
    {
        m_Parent = parent;
    }

    public HierarchyDataSet getParent()
    {
        return m_Parent;
    }

    public void addChild(HierarchyDataSet hds)
    {
        if (m_Children == null)
        {
            m_Children = new ArrayList<>();
        }

        m_Children.add(hds);
        hds.setParent(this);

        // The union is a new Index, so rows added to the child after this call do not reach the
        // parent; fill a child before attaching it. If the child's index is an AllDataSet, the
        // parent's index becomes that set.
        m_Index = m_Index.union(hds.getIndex());
    }

    public void sort(Comparator<? super IDataSet> comp)
    {
        if (m_Children!= null)
        {
            // Reorders only the direct children; grandchildren keep their order unless sort is
            // called on them as well.
            Collections.sort(m_Children, comp);
        }
    }

    private final Level m_Level;
    private final Object m_Key;
    private final String m_Name;
    private Index m_Index = new Index();
    private Map<Measure, Object> m_MeasureValues = new HashMap<>();
    private HierarchyDataSet m_Parent;
    private List<IDataSet> m_Children;
    private static final Logger m_Log = Logger.getLogger(HierarchyDataSet.class);
}
