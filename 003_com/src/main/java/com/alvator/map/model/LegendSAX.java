/*
 * Parses a legend element from SAX events into a Legend that exists from construction and is
 * returned by getObject. The first start of its own tag reads the attributes. Font and format
 * starts hand off to new child parsers, and their matching end events store each child parser's
 * object on the legend.
 */
package com.alvator.map.model;

import com.alvator.sax.BasicSAXDelegate;

import org.xml.sax.Attributes;

public class LegendSAX extends BasicSAXDelegate {
    public LegendSAX() {
        this("legend");
    }

    public LegendSAX(String tag) {
        m_Tag = tag;
        setLegend(new Legend());
    }

    public String getTag() {
        return m_Tag;
    }

    protected void setLegend(Legend obj) {
        m_Legend = obj;
    }

    public Object getObject() {
        return m_Legend;
    }

    protected void doStart(String localName, Attributes atts) {
        // Only the first start of the own tag reads attributes, and only while the inherited flag
        // is unset; a later start of the same name falls through to the superclass.
        if (!m_AttributesInitialized && localName.equals(m_Tag)) {
            initAttributes(atts);
        } else if (localName.equals("font")) {
            m_Delegate = new FontSAX("font");
        } else if (localName.equals("format")) {
            m_Delegate = new FormatSAX("format");
        } else {
            super.doStart(localName, atts);
        }
    }

    protected void initAttributes(Attributes atts) {
        // getValue returns null for an absent attribute, so a missing one replaces the default
        // with null. continuous-range alone keeps its value when absent, and only the exact text
        // Yes sets it true, so yes gives false.
        m_Legend.setLocation(atts.getValue("location"));
        m_Legend.setType(atts.getValue("type"));
        m_Legend.setSort(atts.getValue("sort"));
        m_Legend.setBorderColor(atts.getValue("border-color"));
        m_Legend.setBackgroundColor(atts.getValue("background-color"));
        String continuousRange = atts.getValue("continuous-range");
        if (continuousRange != null) {
            m_Legend.setContinuousRange("Yes".equals(continuousRange));
        }
        super.initAttributes(atts);
    }

    protected void doEnd(String localName) {
        if (localName.equals("font")) {
            m_Legend.setFont((Font) m_Delegate.getObject());
        } else if (localName.equals("format")) {
            m_Legend.setFormat((Format) m_Delegate.getObject());
        } else {
            super.doEnd(localName);
        }
    }

    protected Legend m_Legend;
    private String m_Tag;
}
