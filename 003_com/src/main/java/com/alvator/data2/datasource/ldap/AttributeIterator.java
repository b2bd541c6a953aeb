package com.alvator.data2.datasource.ldap;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * Wrapper for an attribute list. Used for returning a data record even if the LDAPSource has multiple values
 * for an attribute and returned with one (see below).
 */
public class AttributeIterator {
    /**
     * Builds one wrapper per requested name. A name the entry lacks gets a wrapper over null,
     * which yields a single null value.
     */
    public AttributeIterator(String[] attrNames, Attributes attrs) {
        m_AttributeNames = attrNames;
        m_Attributes = new AttributeWrapper[m_AttributeNames.length];
        for (int i = 0; i < m_AttributeNames.length; i++) {
            m_Attributes[i] = new AttributeWrapper(attrs.get(m_AttributeNames[i]));
        }
    }

    /**
     * whether you can call getRecord() again to get another record
     *
     * @return whether you can call getRecord() again to get another record
     */
    public boolean hasNext() {
        return m_HasNext;
    }

    /**
     * get a data record. If any of the attributes has multiple values (depending on the configuration of the
     * LDAPSource), then others with only a single value are replicated until the one with the most values
     * is exhausted. Then a new record is returned with the next value of the last exhausted column and the
     * iteration is restarted. to get the next data record, call getRecord again.
     *
     * @return get a data record
     *
     * @throws NamingException
     */
    public Object[] getRecord() throws NamingException {
        // Values are read before advance(), so the first record holds the first value of every
        // attribute.
        Object[] data = new Object[m_AttributeNames.length];
        for (int i = 0; i < m_AttributeNames.length; i++) {
            data[i] = m_Attributes[i].getValue();
        }
        advance();
        return data;
    }

    /**
     * advances the iteration.
     */
    private void advance() {
        // Works like an odometer: the first attribute turns fastest, and an exhausted one is reset
        // to its first value while the carry passes to the next. Records are the cross product, so
        // 2 and 3 values give 6 records. When every attribute carries, all are back at index 0 and
        // m_HasNext turns false.
        boolean advanced = false;
        for (int i = 0; i < m_AttributeNames.length; i++) {
            if (m_Attributes[i].hasNext()) {
                m_Attributes[i].next();
                advanced = true;
                break;
            }
            m_Attributes[i].reset();
        }
        m_HasNext = advanced;
    }

    /**
     * Starts true, so even an entry with none of the named attributes yields one all-null record.
     */
    private boolean m_HasNext = true;                  // whether any records are left.
    private String[] m_AttributeNames;                 // named attributes
    private AttributeWrapper[] m_Attributes;           // all of them
}
