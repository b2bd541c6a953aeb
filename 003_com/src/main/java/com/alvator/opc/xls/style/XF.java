/*
 * Holds one cell format, made of a font, an optional number format, an optional fill and
 * horizontal and vertical alignment codes, and turns it into a SpreadsheetML xf element. equals
 * and hashCode cover all five values, so two XFs set up the same way compare equal and hash alike.
 * getElement writes whatever indexes the passed Styles reports for the font, format and fill, adds
 * fixed border and parent entries, and adds an alignment child only when an alignment is set.
 */
package com.alvator.opc.xls.style;

import org.jdom2.Element;
import com.alvator.opc.Build;
import com.alvator.opc.xls.Styles;

public class XF
{
    public XF()
    {
    }

    public void setFont(Font f)
    {
        m_Font = f;
    }

    public void setFormat(Format f)
    {
        m_Format = f;
    }

    public void setFill(Fill f)
    {
        m_Fill = f;
    }

    public void setHAlignment(int alignment)
    {
        m_HAlignment = alignment;
    }

    public void setVAlignment(int alignment)
    {
        m_VAlignment = alignment;
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof XF) {
            XF other = (XF) obj;
            // Font is compared directly because it starts as the default font, while format and
            // fill go through the null-aware helper because both start as null.
            return m_Font.equals(other.m_Font)
                && equals(m_Format, other.m_Format)
                && equals(m_Fill, other.m_Fill)
                && (m_HAlignment == other.m_HAlignment)
                && (m_VAlignment == other.m_VAlignment);
        }

        return false;
    }

    /**
     * Null-aware equality: two nulls are equal, and a null is never equal to a non-null.
     */
    private boolean equals(Object o1, Object o2)
    {
        if (o1 == null) {
            return o2 == null;
        }
        
        return o1.equals(o2);
    }

    public int hashCode()
    {
        // A null format or fill counts as 0, which matches the null handling in equals, so equal
        // XFs get equal hashes.
        return m_Font.hashCode()
             + 11*(m_Format == null ? 0 : m_Format.hashCode())
             + 23*(m_Fill == null ? 0 : m_Fill.hashCode())
             + 171*m_HAlignment
             + 233*m_VAlignment;
    }

    public Element getElement(Styles styles)
    {
        String numFmtId = null;
        try {
            // A code that parses as a positive integer is used as the numeric format id as it
            // stands, e.g. code "14" gives numFmtId "14". A code such as "0.00" throws
            // NumberFormatException, which is swallowed so the lookup below runs.
            if ((m_Format != null) && Integer.parseInt(m_Format.code) > 0) {
                numFmtId = m_Format.code;
            }
        } catch (NumberFormatException ignore) {
        }

        if (numFmtId == null) {
            // Covers a null format, a non-numeric code and codes of zero or below.
            numFmtId = String.valueOf(styles.getFormatIndex(m_Format));
        }

        Element xf = new Element("xf", Build.NS_S);
        xf.setAttribute("numFmtId", numFmtId);
        xf.setAttribute("fontId", String.valueOf(styles.getFontIndex(m_Font))); 
        xf.setAttribute("fillId", String.valueOf(styles.getFillIndex(m_Fill)));
        // Border and parent style are always written as entry 0.
        xf.setAttribute("borderId", "0");
        xf.setAttribute("xfId", "0");

        // These apply flags are set only when a format or fill was given.
        if (hasNumberFormat()) {
            xf.setAttribute("applyNumberFormat", "1");
        }
        if (hasFill()) {
            xf.setAttribute("applyFill", "1");
        }

        // A value with no matching case writes no attribute for that direction, e.g. ALIGN_TOP
        // given as horizontal or ALIGN_LEFT given as vertical.
        if ((m_HAlignment != ALIGN_UNKNOWN) 
                                   || (m_VAlignment != ALIGN_UNKNOWN)) { 
            Element alignment = new Element("alignment", Build.NS_S);
            switch(m_HAlignment) {
                case ALIGN_LEFT: 
                    alignment.setAttribute("horizontal","left");
                    break;
                case ALIGN_CENTER: 
                    alignment.setAttribute("horizontal","center");
                    break;
                case ALIGN_RIGHT: 
                    alignment.setAttribute("horizontal","right");
                    break;
            }
            switch(m_VAlignment) {
                case ALIGN_CENTER: 
                    alignment.setAttribute("vertical","center");
                    break;
                case ALIGN_TOP: 
                    alignment.setAttribute("vertical","top");
                    break;
                case ALIGN_BOTTOM: 
                    alignment.setAttribute("vertical","bottom");
                    break;
            }

            xf.addContent(alignment);
        }

        return xf;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(m_Font));
        sb.append(", ");
        sb.append(m_Format);
        sb.append(", ");
        sb.append(m_Fill);
        sb.append(", ");
        sb.append(m_HAlignment);
        sb.append(", ");
        sb.append(m_VAlignment);

        return sb.toString();
    }

    private boolean hasNumberFormat()
    {
        return m_Format != null;
    }    

    private boolean hasFill()
    {
        return m_Fill != null;
    }    

    private Font   m_Font      = FontManager.DEFAULT_FONT;
    private Format m_Format    = null;
    private Fill   m_Fill      = null;
    /**
     * Both alignments start at 0, which is ALIGN_UNKNOWN.
     */
    private int    m_HAlignment;
    private int    m_VAlignment;

    /**
     * Going by the switches in getElement, CENTER works in both directions, LEFT and RIGHT work
     * only horizontally, and TOP and BOTTOM work only vertically.
     */
    public final static int ALIGN_UNKNOWN  = 0;
    public final static int ALIGN_LEFT     = 1;
    public final static int ALIGN_CENTER   = 2;
    public final static int ALIGN_RIGHT    = 3;

    public final static int ALIGN_TOP      = 4;
    public final static int ALIGN_BOTTOM   = 5;
}
