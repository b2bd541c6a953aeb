/*
 * Inner tree node that keeps child nodes in insertion order plus an expanded flag for display. It
 * has no value or type of its own, so those come from PropertyNode's defaults.
 */
package com.alvator.property;

import java.util.ArrayList;
import java.util.List;

public class PropertyGroup extends PropertyNode {
    public PropertyGroup(Name name) {
        m_Name = name;
    }
    
    public Name getName() {
        return m_Name;
    }

    public String getLabel() {
        return m_Name.getLabel();
    }
    
    /**
     * Rejects a child whose label does not begin with this group's label. Group "Font" accepts
     * "Font.Size" but throws IllegalArgumentException for "Border.Width".
     */
    public void addChild(PropertyNode n) {
        if (!n.getLabel().startsWith(m_Name.getLabel()))
            throw new IllegalArgumentException("Bad child: " + n.getName().getLabel() + " of " + getLabel());
        
        m_Children.add(n);
    }
    
    public int getChildCount() {
        return m_Children.size();
    }
    
    public PropertyNode getChild(int idx) {
        return m_Children.get(idx);
    }
    
    public boolean isExpanded() {
        return m_IsExpanded;
    }

    public void setExpanded(boolean b) {
        m_IsExpanded = b;
    }
    
    public void toggleExpand() {
        m_IsExpanded = !m_IsExpanded;
    }
    
    private final Name m_Name;
    /**
     * Starts false, so a new group is collapsed.
     */
    private boolean m_IsExpanded;
    private final List<PropertyNode> m_Children = new ArrayList<PropertyNode>();
}
