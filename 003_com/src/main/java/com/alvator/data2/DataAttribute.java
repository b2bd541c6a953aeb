/*
 * Base type for named attributes of a data source. Its factories choose a subclass by name, from
 * either an XML element or a memento string. A memento is the name, a dot, then text for the
 * subclass; this base class writes only "name.". equals, hashCode and toString go through
 * getRenderableName, and compareTo goes through getName. In this base class both return the name,
 * so two attributes with the same name are equal whatever else they hold.
 */
package com.alvator.data2;

import com.alvator.arch.IRenderable2;
import com.alvator.data2.attributes.ColumnSecurity;
import com.alvator.data2.attributes.Comments;
import com.alvator.data2.attributes.Enumeration;
import com.alvator.data2.attributes.ForeignKey;
import com.alvator.data2.attributes.Format;
import com.alvator.data2.attributes.Nullable;
import com.alvator.data2.attributes.PrimaryKey;
import com.alvator.data2.attributes.Range;
import com.alvator.data2.attributes.RegExp;
import org.jdom2.Element;

import javax.swing.Icon;

public class DataAttribute
    implements IRenderable2, Comparable<DataAttribute>
{
    /**
     * Returns null for an unknown or absent name attribute.
     */
    public static DataAttribute newDataAttribute(Element e)
    {
        String name = e.getAttributeValue("name");
        if ("ColumnSecurity".equals(name))
            return ColumnSecurity.newColumnSecurity(e);
        if ("Comments".equals(name))
            return Comments.newComments(e);
        if ("Enumeration".equals(name))
            return Enumeration.newEnumeration(e);
        if ("ForeignKey".equals(name))
            return ForeignKey.newForeignKey(e);
        if ("Format".equals(name))
            return Format.newFormat(e);
        if ("Nullable".equals(name))
            return Nullable.newNullable(e);
        if ("PrimaryKey".equals(name))
            return PrimaryKey.newPrimaryKey(e);
        if ("Range".equals(name))
            return Range.newRange(e);
        if ("RegExp".equals(name))
            return RegExp.newRegExp(e);
        return null;
    }

    /**
     * Splits at the first dot, for example "Format.abc" gives the name "Format" and the rest
     * "abc". A memento with no dot makes indexOf -1, and substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    public static DataAttribute newDataAttribute(String memento)
    {
        int idx = memento.indexOf('.');
        String name = memento.substring(0, idx);
        String rest = memento.substring(idx + 1);
        if ("ColumnSecurity".equals(name))
            return ColumnSecurity.newColumnSecurity(rest);
        if ("Comments".equals(name))
            return Comments.newComments(rest);
        if ("Enumeration".equals(name))
            return Enumeration.newEnumeration(rest);
        if ("ForeignKey".equals(name))
            return ForeignKey.newForeignKey(rest);
        if ("Format".equals(name))
            return Format.newFormat(rest);
        if ("Nullable".equals(name))
            return Nullable.newNullable(rest);
        if ("PrimaryKey".equals(name))
            return PrimaryKey.newPrimaryKey(rest);
        if ("Range".equals(name))
            return Range.newRange(rest);
        if ("RegExp".equals(name))
            return RegExp.newRegExp(rest);
        return null;
    }

    public DataAttribute(String name)
    {
        m_Name = name;
    }

    public String id()
    {
        return m_Name;
    }

    public String getName()
    {
        return m_Name;
    }

    /**
     * The trailing dot keeps the result readable by newDataAttribute("Name.") with an empty rest.
     */
    public String getMemento()
    {
        return m_Name + '.';
    }

    public String getRenderableName()
    {
        return m_Name;
    }

    public String getRenderableValue()
    {
        return "";
    }

    public Icon getRenderableIcon()
    {
        return null;
    }

    /**
     * Orders by name, which DataAttributes.sort relies on.
     */
    public int compareTo(DataAttribute o)
    {
        return getName().compareTo(o.getName());
    }

    public Element getElement()
    {
        Element e = new Element("attribute", Data2Constants.NS_DATASOURCE);
        e.setAttribute("name", m_Name);
        return e;
    }

    /**
     * Keeps hashCode consistent by hashing the same renderable name.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof DataAttribute)
            return getRenderableName().equals(
                ((DataAttribute) obj).getRenderableName());
        return false;
    }

    public int hashCode()
    {
        return getRenderableName().hashCode();
    }

    public String toString()
    {
        return getRenderableName();
    }

    protected final String m_Name;
}
