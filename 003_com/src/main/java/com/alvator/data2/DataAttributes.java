/*
 * Holds DataAttribute objects sorted by name and reads them from or writes them to an "attributes"
 * XML element. The element, list and varargs-free list constructors, and addAttribute, sort after
 * changing the list. The copy constructor keeps the source's order, and removal leaves the order
 * intact. equals compares position by position, so two collections count as equal only when they
 * hold equal attributes in the same order.
 */
package com.alvator.data2;

import com.alvator.arch.IRenderable2;
import org.jdom2.Element;
import com.alvator.util.StrBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

public class DataAttributes
    implements IRenderable2
{
    public DataAttributes()
    {
    }

    /**
     * Reads "attribute" children in the datasource namespace; names the factory does not know are
     * skipped.
     */
    @SuppressWarnings("unchecked")
    public DataAttributes(Element e)
    {
        for (Element c :
            e.getChildren("attribute",
                                         Data2Constants.NS_DATASOURCE))
        {
            DataAttribute da = DataAttribute.newDataAttribute(c);
            if (da != null)
                m_Attributes.add(da);
        }
        sort();
    }

    public Element getElement()
    {
        Element attrs = new Element("attributes", Data2Constants.NS_DATASOURCE);
        for (DataAttribute attr : m_Attributes)
            attrs.addContent(attr.getElement());
        return attrs;
    }

    public boolean isEmpty()
    {
        return m_Attributes.isEmpty();
    }

    public DataAttributes(List<DataAttribute> attrs)
    {
        m_Attributes.addAll(attrs);
        sort();
    }

    /**
     * Takes the other collection's current order without sorting.
     */
    public DataAttributes(DataAttributes attrs)
    {
        m_Attributes.addAll(attrs.getAttributes());
    }

    /**
     * Re-sorts the whole list on each add. Equal names are allowed and end up next to each other.
     */
    public void addAttribute(DataAttribute attr)
    {
        m_Attributes.add(attr);
        sort();
    }

    public void removeAttribute(DataAttribute attr)
    {
        // remove uses equals, so it drops the first attribute with the same name, not necessarily
        // this instance.
        m_Attributes.remove(attr);
    }

    /**
     * Needs an exact class match, so a subclass of cls is not returned. Gives the first match, or
     * null.
     */
    public <T extends DataAttribute> T getAttribute(Class<T> cls)
    {
        for (DataAttribute da : m_Attributes)
        {
            if (da.getClass().equals(cls))
                return cls.cast(da);
        }
        return null;
    }

    /**
     * Read-only view that reflects later changes to the list.
     */
    public List<DataAttribute> getAttributes()
    {
        return Collections.unmodifiableList(m_Attributes);
    }

    /**
     * Comma-joined names, for example "Format,Nullable"; an empty collection gives "".
     */
    public String getRenderableName()
    {
        StrBuffer sb = new StrBuffer();
        Iterator<DataAttribute> it = m_Attributes.iterator();
        while (it.hasNext())
        {
            DataAttribute da = it.next();
            sb.append(da.getRenderableName());
            if (it.hasNext())
                sb.append(',');
        }
        return sb.toString();
    }

    public Icon getRenderableIcon()
    {
        return null;
    }

    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (o instanceof DataAttributes)
        {
            DataAttributes other = (DataAttributes) o;
            if (m_Attributes.size() != other.m_Attributes.size())
                return false;
            List<DataAttribute> das1 = getAttributes();
            List<DataAttribute> das2 = other.getAttributes();
            int sz = das1.size();
            if (sz == das2.size())
            {
                for (int i = 0; i < sz; ++i)
                {
                    if (!das1.get(i).equals(das2.get(i)))
                        return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Size XOR each element hash. The result ignores order, so equal collections give equal
     * hashes.
     */
    public int hashCode()
    {
        int value = m_Attributes.size();
        for (DataAttribute da : m_Attributes)
        {
            value ^= da.hashCode();
        }
        return value;
    }

    public String toString()
    {
        return getRenderableName();
    }

    /**
     * Collections.sort is stable, so attributes with equal names keep their insertion order.
     */
    private void sort()
    {
        Collections.sort(m_Attributes);
    }

    private final List<DataAttribute> m_Attributes =
        new ArrayList<DataAttribute>();
}
