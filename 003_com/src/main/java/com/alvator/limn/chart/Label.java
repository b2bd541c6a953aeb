/*
 * Holds one text label anchored at a screen point, and either draws it or reports the screen
 * rectangle it would cover. Both draw and getBoundingBox take the same steps. They move the origin
 * to the anchor and turn a quarter turn for ORIENT_90 or ORIENT_270. They place the text ending
 * at, centred on or starting at the anchor. They drop the baseline by half the ascent, so the text
 * sits roughly centred on the anchor vertically.
 */
package com.alvator.limn.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class Label
    {
    /**
     * The Point is stored as given, not copied, so offsetX and offsetY also move the caller's
     * Point.
     */
    public Label (String text,
                  Point pt,
                  int align,
                  int orient,
                  Color color,
                  Font font)
        {
        m_Text = text;
        m_Point = pt;
        m_Align = align;
        m_Orientation = orient;
        m_Color = color;
        m_Font = font;
        }

    public void offsetX (int x)
        {
        m_Point.x += x;
        }

    public void offsetY (int y)
        {
        m_Point.y += y;
        }

    /**
     * The rotation and translation are undone in reverse order at the end, so the Graphics2D
     * transform is as it was when the call returns normally.
     */
    public void draw (Graphics2D g)
        {
        g.setFont (m_Font);
        g.setColor (m_Color);
        FontMetrics fm = g.getFontMetrics ();
        // Width and ascent are measured in this label's font. Right alignment starts the text at
        // -width so it ends at the anchor, and centre alignment starts it at -width/2.
        int width =fm.stringWidth (m_Text);
        int ascent = fm.getAscent ();
        g.translate (m_Point.x, m_Point.y);
        if (m_Orientation == AbstractAxisOverlay.ORIENT_90)
            g.rotate (Math.PI / 2.0);
        else if (m_Orientation == AbstractAxisOverlay.ORIENT_270)
            g.rotate (-Math.PI / 2.0);
        // any alignment but right or centre is left
        if (m_Align == AbstractAxisOverlay.ALIGN_RIGHT)
            g.drawString (m_Text, -width, ascent / 2);
        else if (m_Align == AbstractAxisOverlay.ALIGN_CENTER)
            g.drawString (m_Text, -width / 2, ascent / 2);
        else
            g.drawString (m_Text, 0, ascent / 2);
        if (m_Orientation == AbstractAxisOverlay.ORIENT_90)
            g.rotate (-Math.PI / 2.0);
        else if (m_Orientation == AbstractAxisOverlay.ORIENT_270)
            g.rotate (Math.PI / 2.0);
        g.translate (-m_Point.x, -m_Point.y);
        }

    /**
     * Mirrors draw using a TextLayout. The layout bounds are relative to the baseline, so their Y
     * is negative above it, and adding half the ascent reproduces draw's baseline drop. The box is
     * then rotated and moved like the text and replaced by its axis-aligned bounds. Finally it is
     * grown by 3 pixels on every side, so a 40 by 12 box becomes 46 by 18.
     */
    public Rectangle2D getBoundingBox (FontRenderContext frc)
        {
        TextLayout tl = new TextLayout (m_Text, m_Font, frc);
        Rectangle2D rc = tl.getBounds ();
        float ascent = tl.getAscent ();
        float offset = (float) rc.getY () + ascent / 2.0f;
        Rectangle2D ret = null;
        AffineTransform af = new AffineTransform ();
        af.translate (m_Point.x, m_Point.y);
        if (m_Orientation == AbstractAxisOverlay.ORIENT_90)
            af.rotate (Math.PI / 2.0);
        else if (m_Orientation == AbstractAxisOverlay.ORIENT_270)
            af.rotate (-Math.PI / 2.0);
        if (m_Align == AbstractAxisOverlay.ALIGN_RIGHT)
            ret = new Rectangle2D.Double (-rc.getWidth (), offset,
                                          rc.getWidth (), rc.getHeight ());
        else if (m_Align == AbstractAxisOverlay.ALIGN_CENTER)
            ret = new Rectangle2D.Double (-rc.getWidth () / 2.0, offset,
                                          rc.getWidth (), rc.getHeight ());
        else
            ret = new Rectangle2D.Double (0, offset, rc.getWidth (), rc.getHeight ());
        ret = af.createTransformedShape (ret).getBounds2D ();
        return grow (ret, 3.0);
        }

    /**
     * Returns a new rectangle, so the caller may write into the result. A null input gives null.
     */
    private Rectangle2D grow (Rectangle2D rc, double value)
        {
        if (rc == null)
            return null;
        return new Rectangle2D.Double (rc.getX () - value,
                                       rc.getY () - value,
                                       rc.getWidth () + 2.0 * value,
                                       rc.getHeight () + 2.0 * value);
        }

    private String m_Text;
    private Point m_Point;
    private int   m_Align;
    private int   m_Orientation;
    private Color m_Color;
    private Font  m_Font;
    }
