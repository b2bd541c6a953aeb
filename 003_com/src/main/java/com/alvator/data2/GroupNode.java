/*
 * A tree of named groups, each with a level, start and stop positions and an optional list of
 * children. Building a child through the parent-taking constructors appends it to that parent's
 * child list at once, and its level is one more than the parent's. The no-argument constructor
 * makes a root, and the start and stop constructor makes a "Temporary" node. Neither of these has
 * a parent or is attached anywhere.
 */
package com.alvator.data2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>A simple node representing a group, with its start and stop positions and child groups.</p>
 */

public class GroupNode extends DataGroup
{
    public GroupNode()
    {
        // The root sits at level -1 so that groups directly under it get level 0.
        super(-1, "Root");
        m_Parent = null;
    }

    public GroupNode(GroupNode parent, String name)
    {
        super(parent.getLevel() + 1, name);
        m_Parent = parent;
        // Construction already attaches the node, so calling addGroup for it as well would list it
        // twice.
        m_Parent.addGroup(this);
    }

    public GroupNode(GroupNode parent, String name, int start, int stop)
    {
        super(parent.getLevel() + 1, name);
        m_Parent = parent;
        m_Start = start;
        m_Stop = stop;
        m_Parent.addGroup(this);
    }
    
    public GroupNode(int start, int stop)
    {
        // Level -1 and no parent; this node is not added to any tree.
        super(-1, "Temporary");
        m_Parent = null;
        m_Start = start;
        m_Stop = stop;
    }

    public void addGroup(GroupNode node)
    {
        if(m_Children == null)
            m_Children = new ArrayList<GroupNode>();
        m_Children.add(node);
    }
    
    public void removeGroup(GroupNode node)
    {
        if(m_Children != null)
            m_Children.remove(node);
    }
    
    /**
     * Set the name of this group to the indicated string.
     *
     * @param name the new name
     */
    
    @Override
    public void setName(String name)
    {
        super.setName(name);
    }
    
    public boolean hasChildren()
    {
        // True once any child was ever added, even after all were removed, because the list is
        // never set back to null.
        return m_Children != null;
    }

    public Iterator<GroupNode> getChildIterator()
    {
        // Throws NullPointerException when no child was ever added, so check hasChildren first.
        return m_Children.iterator();
    }
    
    public List<GroupNode> getChildList()
    {
        // Returns the live list itself, or null when no child was ever added.
        return m_Children;
    }
    
    public void setStart(int start)
    {
        m_Start = start;
    }
    
    public int getStart()
    {
        return m_Start;
    }

    public void setStop(int stop)
    {
        m_Stop = stop;
    }
    
    public int getStop()
    {
        return m_Stop;
    }
    
    public GroupNode getParent()
    {
        return m_Parent;
    }
    
    @Override
    public String toString()
    {
        return "Group "+m_Name+" depth="+m_Level+" start="+m_Start+" stop="+m_Stop+" hasChildren="+hasChildren();
    }

    protected final GroupNode      m_Parent;
    protected List<GroupNode>      m_Children;
    protected int                  m_Start;
    protected int                  m_Stop;
}
