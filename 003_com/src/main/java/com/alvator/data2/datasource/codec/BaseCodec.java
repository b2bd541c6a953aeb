/*
 * Shared helpers for codecs that keep settings as child elements in the data-source namespace
 * rather than as attributes.
 */
package com.alvator.data2.datasource.codec;

import com.alvator.data2.Data2Constants;
import com.alvator.data2.datasource.composite.DataStoreCodec;
import org.jdom2.Element;
import com.alvator.util.StringUtil;

public abstract class BaseCodec implements DataStoreCodec
{
    protected String getText(Element e, String name)
    {
        Element child = e.getChild(name, Data2Constants.NS_DATASOURCE);
        if (child != null)
            return child.getText();
        return null;
    }

    /**
     * Adds the child even when StringUtil.notEmpty rejects the text, so an unset value is saved as
     * an empty element and getText later reads it back as an empty string, not null.
     */
    protected void setText(Element e, String name, String text)
    {
        Element child = new Element(name, Data2Constants.NS_DATASOURCE);
        if (StringUtil.notEmpty(text))
            child.setText(text);
        e.addContent(child);
    }

    protected String notNull(String s)
    {
        if (s == null)
            return "";
        return s;
    }
}
