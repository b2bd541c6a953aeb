/*
 * Draws a legend for a continuous value range as a colour bar with tick marks and value labels
 * beside or below it. getViewSize must run first: it rebuilds the items from the range's
 * calculated positions, measures the labels, and sets each tick and label position for the
 * legend's orientation. paint then draws at those stored positions inside m_Rect, and the coloring
 * algorithm fills the bar. North and South legends are laid out horizontally; every other location
 * is laid out vertically.
 */
package com.alvator.map.legend;

import com.alvator.map.FillData;
import com.alvator.map.coloring.IColoringAlgorithm;
import com.alvator.map.model.Font;
import com.alvator.map.model.Format;
import com.alvator.map.model.Legend;
import com.alvator.map.util.Range;
import com.alvator.map.view.AbstractView;
import com.alvator.ui.StandardColor;
import com.alvator.util.StringUtil;
import com.alvator.util.format.IFormat;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class ContinuousLegendView extends AbstractView implements ILegendView
{
// Constructor
    //---------------------------------------------------------------------------------------------

    public ContinuousLegendView (IColoringAlgorithm alg)
    {
        // paintBar relies on fillContinuousRange, so only algorithms that support a continuous
        // range are accepted.
        if (!alg.supportsContinuousRange ())
            throw new IllegalArgumentException ("Incompatible algorithm");
        m_Algorithm = alg;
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
    public String getLocation ()
    {
        return m_Legend.getLocation ();
    }

    @Override
    public Dimension getViewSize (Rectangle rc)
    {
        Range range = m_FillData.getValueRange ();

        // With no value range, the size is 0x0 and the previous items are left untouched.
        if (range != null)
        {
            // Without a legend format, a default Format is used to produce the label text.
            IFormat format = m_Legend.getFormat ();
            if (format == null)
                format = new Format ();

            List<Range.Position> positions = range.calculateContinuousPositions (format);
            m_Items.clear ();
            for (Range.Position pos : positions)
            {
                ContinuousLegendItem item = new ContinuousLegendItem (pos.label, (float) pos.location);
                m_Items.add (item);
            }
            // Measuring must come before layout, because layout reads m_FontAscent and each
            // label's size.
            sizeLabels ();
            // Direction 0 (any location other than the four sides) falls through to the vertical
            // layout.
            if (getDirection () == 1)
            {
                return layoutHorizontal (rc);
            } else
            {
                return layoutVertical (rc);
            }
        } else
        {
            return new Dimension (0, 0);
        }
    }

    private boolean isAscending ()
    {
        String sort = m_Legend.getSort ();
        // Any value other than exactly "Descending", including null, counts as ascending.
        return !"Descending".equals (sort);
    }

    private Dimension layoutVertical (Rectangle rc)
    {
        int width = 0;
        // Example: with rc.height 200 and ascent 12, the bar length is 200 - 8 - 12 = 180 and yOff
        // = 4 + 6 = 10.
        int height = getVerticalBarLength (rc.height);
        boolean ascending = isAscending ();
        int xOff = BAR_GAP + BAR_WIDTH + BAR_GAP;
        // Must match the y used for the bar in paintBar so that ticks line up with the bar.
        int yOff = BORDER_GAP + m_FontAscent / 2;

        for (ContinuousLegendItem item : m_Items)
        {
            // Descending flips the fraction, so an item at 0.25 is placed at 0.75.
            float pos = ascending ? item.pos : (1f - item.pos);
            // For example, pos 0.5 gives y = 10 + 90 = 100, and the label baseline goes to 106,
            // which roughly centres the text on the tick.
            int y = yOff + (int) (pos * height);
            int itemWidth = item.labelSize.width;

            item.tickPosition = new Point (BAR_GAP + BAR_WIDTH, y);
            item.labelPosition = new Point (xOff, y + m_FontAscent / 2);
            width = Math.max (width, itemWidth);
        }

        // The width is the widest label plus the bar, the border gap and two bar gaps; the height
        // fills the whole given height.
        return new Dimension (width + BAR_WIDTH + BORDER_GAP + BAR_GAP * 2, rc.height);
    }

    private Dimension layoutHorizontal (Rectangle rc)
    {
        int height = m_FontAscent;
        int width = getHorizontalBarLength (rc.width);
        boolean ascending = isAscending ();
        // Labels start below the bar at 4 + 10 + 4 = 18; the baseline adds the ascent.
        int y = BAR_GAP + BAR_WIDTH + BAR_GAP;

        for (ContinuousLegendItem item : m_Items)
        {
            float pos = ascending ? item.pos : (1f - item.pos);
            // Example: bar length 292 (width 300) and pos 0.25 give x = 73, so the tick is drawn
            // at 77.
            int x = (int) (pos * width);
            item.tickPosition = new Point (x + BAR_GAP, BAR_GAP + BAR_WIDTH);
            // The label is centred on the tick and then clamped to the bar; a 40-wide label gives
            // 53, kept within 0..252.
            x = (int) (x - item.labelSize.width / 2.0f);
            if (x < 0)
                x = 0;
            int maxX = width - item.labelSize.width;
            if (x > maxX)
                x = maxX;
            item.labelPosition = new Point (x + BAR_GAP, y + m_FontAscent);
        }

        return new Dimension (rc.width, height + BAR_WIDTH + BORDER_GAP + BAR_GAP * 2);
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

    /**
     * Space left for the bar after a BAR_GAP at each end.
     */
    private int getHorizontalBarLength (int width)
    {
        return width - BAR_GAP * 2;
    }

    private int getVerticalBarLength (int height)
    {
        // The ascent is also subtracted so that half-height labels at both ends stay inside the
        // view.
        return height - BAR_GAP * 2 - m_FontAscent;
    }

    @Override
    public void paint (Graphics2D g2)
    {
        // A zero-width stroke draws the thinnest possible lines for the border, bar outline and
        // ticks.
        g2.setStroke (new BasicStroke (0));

        String bg = m_Legend.getBackgroundColor ();
        String border = m_Legend.getBorderColor ();

        if (StringUtil.notEmpty (bg))
        {
            g2.setColor (StandardColor.lookup (bg, Color.WHITE));
            g2.fill (m_Rect);
        }

        if (StringUtil.notEmpty (border))
        {
            g2.setColor (StandardColor.lookup (border, Color.BLACK));
            g2.draw (m_Rect);
        }

        // Layout positions are relative to the legend rectangle; the matching negative translate
        // afterwards restores the transform for whatever is painted next.
        g2.translate (m_Rect.x, m_Rect.y);
        paintBar (g2);

        Font font = m_Legend.getFont ();
        g2.setFont (font.getAWTFont ());
        String fg = font.getColor ();
        g2.setColor (StandardColor.lookup (fg, Color.BLACK));

        for (ContinuousLegendItem item : m_Items)
            g2.drawString (item.label, item.labelPosition.x, item.labelPosition.y);
        
        g2.translate (-m_Rect.x, -m_Rect.y);
    }

    private void paintBar (Graphics2D g2)
    {
        g2.setColor (Color.black);

        if (getDirection () == 1)
        {
            int length = getHorizontalBarLength (m_Rect.width);
            g2.drawRect (BAR_GAP, BAR_GAP, length, BAR_WIDTH);
            // drawRect covers width+1 pixels, so the fill starts one pixel inside with size minus
            // one, which keeps it off the outline.
            Rectangle rc = new Rectangle (BAR_GAP + 1, BAR_GAP + 1, length - 1, BAR_WIDTH - 1);
            // Only the vertical bar passes true as the third argument; the sort direction is
            // passed through so the colours match the flipped tick positions.
            m_Algorithm.fillContinuousRange (g2, rc, false, isAscending ());

            g2.setColor (Color.black);
            for (ContinuousLegendItem item : m_Items)
            {
                Point pt = item.tickPosition;
                // Ticks are 2-pixel marks hanging below the bottom edge of the bar, where
                // tickPosition was placed.
                g2.drawLine (pt.x, pt.y, pt.x, pt.y + 2);
            }
        } else
        {
            int length = getVerticalBarLength (m_Rect.height);
            // Same offset as yOff in layoutVertical.
            int y = BORDER_GAP + m_FontAscent / 2;
            g2.drawRect (BAR_GAP, y, BAR_WIDTH, length);
            Rectangle rc = new Rectangle (BAR_GAP + 1, y + 1, BAR_WIDTH - 1, length - 1);
            m_Algorithm.fillContinuousRange (g2, rc, true, isAscending ());

            g2.setColor (Color.black);
            for (ContinuousLegendItem item : m_Items)
            {
                Point pt = item.tickPosition;
                // In the vertical case, ticks extend 2 pixels right of the bar's right edge.
                g2.drawLine (pt.x, pt.y, pt.x + 2, pt.y);
            }
        }
    }

    private void sizeLabels ()
    {
        // A small scratch image supplies a Graphics2D for FontMetrics without needing an on-screen
        // component; it is disposed and flushed afterwards.
        BufferedImage im = new BufferedImage (10, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = im.createGraphics ();

        FontMetrics fm = g2.getFontMetrics (m_Legend.getFont ().getAWTFont ());
        // The ascent is stored in a field because layout and paintBar both need it later.
        m_FontAscent = fm.getAscent ();
        int height = fm.getHeight ();

        for (ContinuousLegendItem item : m_Items)
        {
            int width = fm.stringWidth (item.label);
            item.labelSize = new Dimension (width, height);
        }

        g2.dispose ();
        im.flush ();
    }
    private final IColoringAlgorithm m_Algorithm;
    private Legend m_Legend;
    private final List<ContinuousLegendItem> m_Items = new ArrayList<> ();
    private int m_FontAscent;
    private FillData m_FillData;
    private static final int BORDER_GAP = 4;
    private static final int BAR_GAP = 4;
    private static final int BAR_WIDTH = 10;
}
