/*
 * Property identifier pairing an interned key with a display label. Equality and hashing use only
 * the key, while ordering and toString use the label.
 */
package com.alvator.property;

import java.io.Serializable;

public class Name implements Comparable<Name>, Serializable {
    public Name(String name) {
        m_Name = name.intern();
        m_Label = m_Name;
    }
    
    public Name(String name, String label) {
        m_Name = name.intern();
        m_Label = label;
    }
    
    public String toString() {
        return m_Label;
    }
    
    public String getName() {
        return m_Name;
    }
    
    public String getLabel() {
        return m_Label;
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof Name) {
            return m_Name.equals(((Name)obj).m_Name);
        }
        return false;
    }
    
    /**
     * Sorts by label, so two names with equal keys but different labels compare unequal, and
     * distinct keys sharing a label compare as zero.
     */
    public int compareTo(Name other) {
        return m_Label.compareTo(other.m_Label);
    }

	@Override
	public int hashCode() {
		return m_Name.hashCode();
	}
    
    private final String m_Name;    //!< Name
    private final String m_Label;   //!< Label
}
