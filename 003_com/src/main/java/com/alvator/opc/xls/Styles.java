package com.alvator.opc.xls;

import com.alvator.opc.xls.style.Fill;
import com.alvator.opc.xls.style.Font;
import com.alvator.opc.xls.style.FontManager;
import com.alvator.opc.xls.style.Format;

import java.util.ArrayList;
import java.util.List;

/**
 * The font, fill and number format tables of a styles part. Each getter returns the entry's
 * index, adding it when new; the default font is index 0, and no fill or format is 0 too.
 * A built-in number format ("14") keeps its own id and is not added; custom number formats
 * are numbered from 164, as the built-in ids end below that.
 */
public class Styles
{
    public Styles()
    {
        m_Fonts.add(FontManager.DEFAULT_FONT);
        m_Fills.add(null);
    }

    public int getFontIndex(Font f)
    {
        return indexOf(m_Fonts, f);
    }

    public int getFillIndex(Fill f)
    {
        return indexOf(m_Fills, f);
    }

    public int getFormatIndex(Format f)
    {
        try
        {
            int id = (f == null) ? 0 : Integer.parseInt(f.code);
            if ((id >= 0) && (id < 164))
                return id;
        }
        catch (NumberFormatException ignore)
        {
        }
        return 164 + indexOf(m_Formats, f);
    }

    private static <T> int indexOf(List<T> list, T o)
    {
        int idx = list.indexOf(o);
        if (idx < 0)
        {
            list.add(o);
            idx = list.size() - 1;
        }
        return idx;
    }

    private final List<Font> m_Fonts = new ArrayList<Font>();
    private final List<Fill> m_Fills = new ArrayList<Fill>();
    private final List<Format> m_Formats = new ArrayList<Format>();
}
