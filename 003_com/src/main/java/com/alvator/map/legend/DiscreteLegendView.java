/*
 * Lays out and paints a legend with one colour swatch and text label per distinct coloured value.
 * getViewSize must run before paint. It rebuilds the items from the fill data's value-to-colour
 * map, optionally sorts them, formats and measures the labels, and flows them into rows
 * (North/South) or columns (other locations), storing each item's position and the total size.
 * paint centres that block inside m_Rect, draws the optional background and border, and then draws
 * each item at its stored position.
 */
package com.alvator.map.legend;

import com.alvator.map.FillData;
import com.alvator.map.model.Font;
import com.alvator.map.model.Legend;
import com.alvator.map.view.AbstractView;
import com.alvator.ui.Icons;
import com.alvator.ui.StandardColor;
import com.alvator.util.StringUtil;
import com.alvator.util.format.FormatUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

public class DiscreteLegendView extends AbstractView implements ILegendView
{
// Constructor
    //---------------------------------------------------------------------------------------------

    public DiscreteLegendView ()
    {

    }

    @Override
    public void setLegend (Legend legend)
    {
        m_Legend = legend;
    }

    @Override
    public void setFillData (FillData data)
    {
        m_FillData = data;
    }

    @Override
    protected String getLocation ()
    {
        return m_Legend.getLocation ();
    }

    @Override
    public Dimension getViewSize (Rectangle rc)
    {
        // Items are cleared first, so with no fill data the list stays empty and paint draws
        // nothing.
        m_Items.clear ();

        if (m_FillData == null)
            return new Dimension (0, 0);

        Set<Object> set = new HashSet<> ();
        set.addAll (m_FillData.getValueSet ());

        for (Map.Entry<Object, Color> entry : m_FillData.getValueColorMap ().entrySet ())
        {
            Color color = entry.getValue ();
            // Values mapped to a null colour get no legend entry.
            if (color != null)
                m_Items.add (new DiscreteLegendItem (entry.getKey (), color));
        }

        String sort = m_Legend.getSort ();
        // Any sort value other than "Ascending" or "Descending" keeps the map's iteration order.
        if ("Ascending".equals (sort))
        {
            Collections.sort (m_Items);
        } else if ("Descending".equals (sort))
        {
            Collections.sort (m_Items, new DescendingSort ());
        }

        // Labels must be built before sizing, because sizeLabels measures item.label and sets
        // m_FontAscent.
        buildLabels ();
        sizeLabels ();

        if (getDirection () == 1)
        {
            m_LabelDimensions = layoutHorizontal (rc);
        } else
        {
            m_LabelDimensions = layoutVertical (rc);
        }

        return m_LabelDimensions;
    }

    private Dimension layoutVertical (Rectangle rc)
    {
        int width = 0;
        int height = 0;
        int x = 0;
        int y = 0;
        int colWidth = 0;

        for (DiscreteLegendItem item : m_Items)
        {
            int itemWidth = ICON_SIZE + ICON_LABEL_GAP + item.labelSize.width;
            int itemHeight = item.labelSize.height;

            // y > 0 forces at least one item per column, even when an item is taller than the
            // available length from getLength. Example: with length 40 and items 15 high, the
            // third item would end at 45, so it starts a new column.
            if (y > 0 && y + itemHeight > getLength (rc))
            {
                y = 0;
                // colWidth is never reset, so each new column starts past the widest item seen so
                // far.
                x = x + colWidth + ITEM_GAP;
            }
            item.labelPosition = new Point (x, y);
            y += itemHeight;
            colWidth = Math.max (colWidth, itemWidth);
            width = Math.max (width, x + colWidth);
            height = Math.max (height, y);
        }
        // BORDER_GAP is added on every side, matching the inset that paint translates by.
        return new Dimension (width + BORDER_GAP * 2, height + BORDER_GAP * 2);
    }

    private Dimension layoutHorizontal (Rectangle rc)
    {
        int width = 0;
        int height = 0;
        int x = 0;
        int y = 0;
        int rows = 1;

        for (DiscreteLegendItem item : m_Items)
        {
            int itemWidth = ICON_SIZE + ICON_LABEL_GAP + item.labelSize.width;

            // Example: with length 100 and 50-wide items, the second item would reach 56 + 50 =
            // 106, so it wraps to a new row.
            if (x > 0 && x + itemWidth > getLength (rc))
            {
                x = 0;
                ++rows;
                // height holds the tallest item in the row just finished; it is reset for the new
                // row.
                y += height;
                height = 0;
            }
            item.labelPosition = new Point (x, y);
            x += itemWidth;
            width = Math.max (width, x);
            height = Math.max (height, item.labelSize.height);
            // The gap is added after the width is updated, so a trailing gap never widens the
            // legend.
            x += ITEM_GAP;
        }
        // The total height is the row count times the last row's height; sizeLabels gives every
        // item the same font height.
        return new Dimension (width + BORDER_GAP * 2, rows * height + BORDER_GAP * 2);
    }

    // 1 = horizontal (north/south), 2 = vertical (east/west), 0 = other
    private int getDirection ()
    {
        String location = m_Legend.getLocation ();

        if ("North".equals (location) || "South".equals (location))
            return 1;
        else if ("East".equals (location) || "West".equals (location))
            return 2;
        else
            return 0;
    }

    @Override
    public void paint (Graphics2D g2)
    {
        // Empty items also mean m_LabelDimensions may never have been set, so nothing is drawn.
        if (m_Rect != null && m_Items.size () > 0)
        {
            g2.setStroke (new BasicStroke (0));

            // The label block is centred in the view; for example, m_Rect width 200 and block
            // width 100 give an offset of 50.
            int centreOffsetX = (m_Rect.width - m_LabelDimensions.width) / 2;
            int centreOffsetY = (m_Rect.height - m_LabelDimensions.height) / 2;
            Rectangle rc =
                new Rectangle (m_Rect.x + centreOffsetX, m_Rect.y + centreOffsetY,
                    m_LabelDimensions.width, m_LabelDimensions.height);
            String bg = m_Legend.getBackgroundColor ();
            String border = m_Legend.getBorderColor ();

            if (StringUtil.notEmpty (bg))
            {
                g2.setColor (StandardColor.lookup (bg, Color.WHITE));
                g2.fill (rc);
            }

            if (StringUtil.notEmpty (border))
            {
                g2.setColor (StandardColor.lookup (border, Color.BLACK));
                g2.draw (rc);
            }

            g2.translate (rc.x, rc.y);
            g2.translate (BORDER_GAP, BORDER_GAP);

            for (DiscreteLegendItem item : m_Items)
                drawItem (g2, item);

            g2.translate (-BORDER_GAP, -BORDER_GAP);
            g2.translate (-rc.x, -rc.y);
        }
    }

    private void drawItem (Graphics2D g2, DiscreteLegendItem item)
    {
        Icon icon = Icons.getColourIcon (item.value);
        int x = item.labelPosition.x;
        // y is the text baseline: the stored top plus the font ascent.
        int y = item.labelPosition.y + m_FontAscent;

        // The swatch is drawn ICON_SIZE above the baseline so that it sits on the text line.
        icon.paintIcon (null, g2, x, y - ICON_SIZE);

        Font font = m_Legend.getFont ();
        g2.setFont (font.getAWTFont ());
        String fg = font.getColor ();

        g2.setColor (StandardColor.lookup (fg, Color.BLACK));
        g2.drawString (item.label,  (x + ICON_SIZE + ICON_LABEL_GAP), y);
    }

    private void buildLabels ()
    {
        java.text.Format f = null;

        com.alvator.map.model.Format format = m_Legend.getFormat ();
        // A formatter is used only when a format is set and FormatUtil.notNone accepts it.
        if (format != null && FormatUtil.notNone (format))
        {
            f = format.getFormatter ();
            if (f == null)
            {
                f = FormatUtil.buildFormatter (format, Locale.getDefault ());
                // A built formatter is cached on the model Format, so later layouts reuse it.
                format.setFormatter (f);
            }
        }
        if (f != null)
        {
            for (DiscreteLegendItem item : m_Items)
            {
                try
                {
                    item.label = f.format (item.data);
                } catch (Throwable ex)
                {
                    // A value the formatter rejects falls back to its plain string form, with
                    // "null" for null data.
                    item.label = String.valueOf (item.data);
                }
            }
        } else
        {
            for (DiscreteLegendItem item : m_Items)
                item.label = String.valueOf (item.data);
        }
    }

    private void sizeLabels ()
    {
        // A scratch image supplies FontMetrics without an on-screen component; it also sets
        // m_FontAscent, which drawItem uses later.
        BufferedImage im = new BufferedImage (10, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = im.createGraphics ();

        FontMetrics fm = g2.getFontMetrics (m_Legend.getFont ().getAWTFont ());
        m_FontAscent = fm.getAscent ();
        int height = fm.getHeight ();

        for (DiscreteLegendItem item : m_Items)
        {
            int width = fm.stringWidth (item.label);
            item.labelSize = new Dimension (width, height);
        }

        g2.dispose ();
        im.flush ();
    }
    private Legend m_Legend;
    private final List<DiscreteLegendItem> m_Items = new ArrayList<> ();
    private int m_FontAscent;
    private FillData m_FillData;
    private Dimension m_LabelDimensions;
    private static final int BORDER_GAP = 4;
    private static final int ICON_SIZE = 8;
    private static final int ICON_LABEL_GAP = 4;
    private static final int ITEM_GAP = 6;
}
