/*
 * Holds a page-range expression as text and, when the text is not empty, adds it to a request as a
 * PageRanges attribute.
 */
package com.alvator.print.attributes;

import com.alvator.arch.Elixir;
import com.alvator.util.StringUtil;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;

public class PrintPageRange extends PrintAttribute
{
    public static final String NAME = "PageRange";

    /******** Attribute Overrides ********/

    public void buildAttributeSet (final PrintRequestAttributeSet set)
    {
        // An empty range adds no attribute at all.
        if (StringUtil.notEmpty (m_PageRange))
        {
            try
            {
                // PageRanges parses text such as "1-3,5". Text it cannot parse throws; the error
                // is reported through Elixir.error and the set is left without a range.
                set.add (new PageRanges (m_PageRange));
            }

            catch (Throwable t) { Elixir.error ("PrintPageRange error setPageRange: " + m_PageRange, t); }
        }
    }

    public PrintPageRange () { }

    public PrintPageRange (final String value)
    {
        m_PageRange = value;
    }

    public String getName ()
    {
        return NAME;
    }

    public void setValue (final String value)
    {
        m_PageRange = value;
    }

    public String getValue ()
    {
        return m_PageRange;
    }

    public String getValueKey ()
    {
        return null;
    }

    /********* PRIVATE ********/

    private String m_PageRange = "";
}
