package com.alvator.data2.datasource.ldap;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;

/**
 * Wrapper for an attribute value. It is advanced through the values until they are exhausted , and then it is
 * reset at which point the valyes  can run through again.  Note that this class itself does not extend
 * Iterator. That is used in conjunction with AttributeIterator.
 */
public class AttributeWrapper {
    /**
     * making an attribute wrapper around an Attribute
     *
     * @param attr
     */
    public AttributeWrapper(Attribute attr) {
        m_Attribute = attr;
    }

    /**
     * get the current value
     *
     * @return get the current value
     */
    public Object getValue() throws NamingException {
        // A missing attribute acts as one null value, so AttributeIterator still emits a record
        // for the entry.
        if (m_Attribute == null) {
            return null;
        }
        return m_Attribute.get(m_Index);
    }

    /**
     * whether there are more values left.
     *
     * @return whether there are more values left.
     */
    public boolean hasNext() {
        if (m_Attribute == null) {
            return false;
        }
        // True while a further index exists. With 3 values, indexes 0 and 1 report true and index
        // 2 reports false.
        return (m_Index + 1) < m_Attribute.size();
    }

    /**
     * advance to the next value if there is one.
     */
    public void next() {
        // There is no bound check, so callers must test hasNext() first.
        m_Index++;
    }

    /**
     * reset the start of iteration.
     */
    public void reset() {
        m_Index = 0;
    }

    private Attribute m_Attribute;
    private int m_Index;
}
