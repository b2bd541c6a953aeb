/*
 * Describes a rectangle with an optional background, border, rounded corners and padding, and
 * paints it with Java2D. Callers set properties through the setters and then call draw, which
 * paints the background and then the border, or call either step alone. Border painting picks its
 * route by style and radius: double borders with no radius use filled bands, styles for which
 * BorderStyle.getStroke gives a stroke draw the path from getBorderPath, and the rest go to
 * drawSpecialBorder, which fills bevel polygons. The same fields also yield the content rectangle
 * and the clip shape for children. Sides are chosen throughout by the LEFT, TOP, RIGHT and BOTTOM
 * bit flags.
 */
package com.alvator.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

public class GRectangle
{
    /**
     * The side flags are distinct powers of two, so sums act as bit sets; ALL is 15, and masks
     * such as TOP+LEFT are used both for bit tests and as switch labels.
     */
    public static final int LEFT = 1;
    public static final int TOP = 2;
    public static final int RIGHT = 4;
    public static final int BOTTOM = 8;
    public static final int ALL = LEFT+TOP+RIGHT+BOTTOM;

    /**
     * Stored as given, so a caller who later changes this Rectangle changes what is drawn and
     * measured; it must be non-null before any draw or geometry call, since each of them reads it.
     */
    private Rectangle m_Rectangle;
    private Color m_BackgroundColor;
    private BorderStyle m_BorderStyle;
    private int m_BorderWidth;
    private int m_BorderRadiusX;
    private int m_BorderRadiusY;
    /**
     * True only when both radii are positive; it is set only by setBorderRadius.
     */
    private boolean m_Curve;
    private Color m_BorderColor;
    /**
     * Bit set of the sides that carry a border; it is cleared to 0 when the style is null or NONE.
     */
    private int m_BorderSides;
    private int m_PaddingLeft;
    private int m_PaddingTop;
    private int m_PaddingRight;
    private int m_PaddingBottom;
    /**
     * Read only by getChildClipShape and getChildClipRect; a curved clip also turns on the padding
     * inset in getChildClipRect.
     */
    private boolean m_CurvedClip;
    private boolean m_PaddedClip;

    public GRectangle(Rectangle rc)
    {
        m_Rectangle = rc;
    }

    /**
     * A null color or one with alpha 0 counts as no background, as hasBackground shows.
     */
    public void setBackground(Color color)
    {
        m_BackgroundColor = color;
    }

    public Color getBackground()
    {
        return m_BackgroundColor;
    }

    /**
     * Negative widths clamp to 0. A null or NONE style zeroes both width and sides, so hasBorder
     * turns false and the child rectangles get no border inset, but the color is still kept for
     * getBorderColor.
     */
    public void setBorder(BorderStyle style, int width, Color color, int sides)
    {
        m_BorderStyle = style;
        m_BorderWidth = Math.max(0, width);
        m_BorderColor = color;
        m_BorderSides = sides;

        if (m_BorderStyle == null || m_BorderStyle == BorderStyle.NONE) {
            m_BorderWidth = 0;
            m_BorderSides = 0;
        }
    }

    /**
     * Both radii must be positive to round corners; for example (8, 0) keeps m_Curve false and the
     * fill stays square.
     */
    public void setBorderRadius(int borderX, int borderY)
    {
        m_BorderRadiusX = Math.max(0, borderX);
        m_BorderRadiusY = Math.max(0, borderY);
        m_Curve = (m_BorderRadiusX > 0 && m_BorderRadiusY > 0);
    }

    /**
     * Values are stored unclamped; a negative padding widens the child rectangles instead of
     * shrinking them.
     */
    public void setPadding(int left, int top, int right, int bottom)
    {
        m_PaddingLeft = left;
        m_PaddingTop = top;
        m_PaddingRight = right;
        m_PaddingBottom = bottom;
    }

    public void setCurvedClip(boolean curved)
    {
        m_CurvedClip = curved;
    }

    public void setPaddedClip(boolean padded)
    {
        m_PaddedClip = padded;
    }

    public Color getBorderColor()
    {
        return m_BorderColor;
    }

    public boolean willDraw()
    {
        return (hasBackground() || hasBorder());
    }

    /**
     * The background goes first so the border paints over its edge.
     */
    public void draw(Graphics2D g2)
    {
        drawBackground(g2);
        drawBorder(g2);
    }

    public void drawBackground(Graphics2D g2)
    {
        if (hasBackground()) {
            g2.setColor(m_BackgroundColor);
            // Rounded fill uses getFillPath, whose radii grow by half the border width so the fill
            // reaches out to the stroke.
            if (m_Curve) {
                Shape shape = getFillPath();
                g2.fill(shape);
            } else {
                g2.fill(m_Rectangle);
            }
        }
    }

    public void drawBorder(Graphics2D g2)
    {
        if (hasBorder()) {
            g2.setColor(m_BorderColor);
            // Styles are compared by ID here, but drawSpecialBorder compares the style objects
            // themselves.
            boolean isDouble = (m_BorderStyle.ID == BorderStyle.DOUBLE_ID);

            // Only when both radii are zero; a radius on one axis sends a double border down the
            // stroke route even though m_Curve is false and the corners stay square.
            if (isDouble && m_BorderRadiusX == 0 && m_BorderRadiusY == 0) {
                drawDoubleBorder(g2);
                return;
            }

            // A null stroke marks a style that cannot be drawn as a line and is filled by
            // drawSpecialBorder instead.
            Stroke stroke = BorderStyle.getStroke(m_BorderWidth, m_BorderStyle.ID);

            if (m_BorderSides == ALL) {
                if (stroke != null) {
                    g2.setStroke(stroke);
                    // A stroke is centred on its line, so the outline is inset by half the width;
                    // width 4 on x=10, width 100 gives drawRect(12, …, 96), and the stroke covers
                    // 10 to 110.
                    int halfWidth = m_BorderWidth / 2;
                    int left = m_Rectangle.x+halfWidth;
                    int top = m_Rectangle.y+halfWidth;
                    int width = m_Rectangle.width-m_BorderWidth;
                    int height = m_Rectangle.height-m_BorderWidth;
                    if (m_Curve) {
                        g2.draw(getBorderPath());
                    } else {
                        g2.drawRect(left, top, width, height);
                    }
                } else {
                    drawSpecialBorder(g2);
                }
            } else if (stroke != null) {
                // For a double style on some sides only, the stroke is clipped to the rectangle,
                // and the previous clip is put back afterwards so later painting is not limited by
                // it.
                Shape oldClip = null;
                if (isDouble) {
                    oldClip = g2.getClip();
                    g2.clip(m_Rectangle);
                }

                g2.setStroke(stroke);
                GeneralPath path = getBorderPath();
                g2.draw(path);

                if (isDouble) {
                    g2.setClip(oldClip);
                }
            } else {
                drawSpecialBorder(g2);
            }
        }
    }

    public boolean hasBackground()
    {
        // A fully transparent color paints nothing, so it counts as absent.
        return (m_BackgroundColor != null && m_BackgroundColor.getAlpha() > 0);
    }

    public boolean hasBorder()
    {
        // Every condition must hold; a zero width or an empty side set alone is enough to skip the
        // border.
        return (m_BorderColor != null && m_BorderColor.getAlpha() > 0 && m_BorderStyle != null && m_BorderSides != 0 && m_BorderWidth > 0);
    }

    public Shape getShape()
    {
        return getFillPath();
    }

    /**
     * A rounded clip is built only when both m_Curve and m_CurvedClip are set; it starts from
     * getChildClipRect, which then always includes padding. Each corner radius shrinks by the
     * padding of its two sides, but not by border width: radius 10 with right padding 4 and top
     * padding 3 gives rx 6 and ry 7 at the top-right corner.
     */
    public Shape getChildClipShape()
    {
        if (m_Curve && m_CurvedClip) {
            Rectangle rc = getChildClipRect();

            int left = rc.x;
            int top = rc.y;
            int right = rc.x+rc.width;
            int bottom = rc.y+rc.height;

            GeneralPath path = new GeneralPath();
            // Starting at the middle of the top edge lets each corner branch begin with lineTo;
            // the path runs top-right, bottom-right, bottom-left, top-left.
            path.moveTo(rc.x+rc.width/2, rc.y);

            // A corner is rounded only when both of its sides carry a border; otherwise the path
            // goes straight to the square corner.
            if ((m_BorderSides&(TOP+RIGHT)) == (TOP+RIGHT)) {
                int rx = Math.max(0, m_BorderRadiusX-m_PaddingRight);
                int ry = Math.max(0, m_BorderRadiusY-m_PaddingTop);
                // If the vertical radius is used up by padding, the horizontal one is dropped too,
                // so the corner becomes square instead of a flat curve.
                if (ry == 0) {
                    rx = 0;
                }
                path.lineTo(right-rx, top);
                if (ry > 0) {
                    path.quadTo(right, top, right, top+ry);
                }
            } else {
                path.lineTo(right, top);
            }

            if ((m_BorderSides&(RIGHT+BOTTOM)) == (RIGHT+BOTTOM)) {
                int rx = Math.max(0, m_BorderRadiusX-m_PaddingRight);
                int ry = Math.max(0, m_BorderRadiusY-m_PaddingBottom);
                // Here the test is reversed: a zero horizontal radius drops the vertical one.
                if (rx == 0) {
                    ry = 0;
                }
                path.lineTo(right, bottom-ry);
                if (rx > 0) {
                    path.quadTo(right, bottom, right-rx, bottom);
                }
            } else {
                path.lineTo(right, bottom);
            }

            if ((m_BorderSides&(LEFT+BOTTOM)) == (LEFT+BOTTOM)) {
                int rx = Math.max(0, m_BorderRadiusX-m_PaddingLeft);
                int ry = Math.max(0, m_BorderRadiusY-m_PaddingBottom);
                if (ry == 0) {
                    rx = 0;
                }
                path.lineTo(left+rx, bottom);
                if (ry > 0) {
                    path.quadTo(left, bottom, left, bottom-ry);
                }
            } else {
                path.lineTo(left, bottom);
            }

            if ((m_BorderSides&(LEFT+TOP)) == (LEFT+TOP)) {
                int rx = Math.max(0, m_BorderRadiusX-m_PaddingLeft);
                int ry = Math.max(0, m_BorderRadiusY-m_PaddingTop);
                if (rx == 0) {
                    ry = 0;
                }
                path.lineTo(left, top+ry);
                if (rx > 0) {
                    path.quadTo(left, top, left+rx, top);
                }
            } else {
                path.lineTo(left, top);
            }
            path.closePath();
            return path;
        } else {
            return getChildClipRect();
        }
    }

    /**
     * Always insets by padding, and by the border width on each side in the mask. For rectangle
     * (0,0,100,50) with padding 5 and border 2 on all sides it gives (7,7,86,36); large insets can
     * make width or height negative.
     */
    public Rectangle getChildRect()
    {
        int left = m_Rectangle.x+m_PaddingLeft;
        int top = m_Rectangle.y+m_PaddingTop;
        int right = m_Rectangle.x+m_Rectangle.width-m_PaddingRight;
        int bottom = m_Rectangle.y+m_Rectangle.height-m_PaddingBottom;

        if ((m_BorderSides&LEFT) != 0) {
            left += m_BorderWidth;
        }
        if ((m_BorderSides&TOP) != 0) {
            top += m_BorderWidth;
        }
        if ((m_BorderSides&RIGHT) != 0) {
            right -= m_BorderWidth;
        }
        if ((m_BorderSides&BOTTOM) != 0) {
            bottom -= m_BorderWidth;
        }
        return new Rectangle(left, top, right-left, bottom-top);
    }

    /**
     * Unlike getChildRect, padding is removed only when a padded or curved clip is asked for,
     * while border width is always removed; the same (0,0,100,50) with border 2 and neither flag
     * gives (2,2,96,46).
     */
    public Rectangle getChildClipRect()
    {
        int left = m_Rectangle.x;
        int top = m_Rectangle.y;
        int right = m_Rectangle.x+m_Rectangle.width;
        int bottom = m_Rectangle.y+m_Rectangle.height;

        if (m_PaddedClip || m_CurvedClip) {
            left += m_PaddingLeft;
            top += m_PaddingTop;
            right -= m_PaddingRight;
            bottom -= m_PaddingBottom;
        }

        if ((m_BorderSides&LEFT) != 0) {
            left += m_BorderWidth;
        }
        if ((m_BorderSides&TOP) != 0) {
            top += m_BorderWidth;
        }
        if ((m_BorderSides&RIGHT) != 0) {
            right -= m_BorderWidth;
        }
        if ((m_BorderSides&BOTTOM) != 0) {
            bottom -= m_BorderWidth;
        }
        return new Rectangle(left, top, right-left, bottom-top);
    }

    /**
     * Styles other than INSET, OUTSET, GROOVE and RIDGE paint nothing here.
     */
    private void drawSpecialBorder(Graphics2D g2)
    {
        if (m_BorderStyle == BorderStyle.INSET || m_BorderStyle == BorderStyle.OUTSET) {
            boolean inset = (m_BorderStyle == BorderStyle.INSET);

            // Inset lights the bottom-right and shades the top-left; outset does the reverse. Both
            // bevels use the full border width and the outer rectangle.
            g2.setColor(inset ? m_BorderColor.darker() : m_BorderColor.brighter());
            GeneralPath topLeft = getTopLeft(m_Rectangle, m_Rectangle, m_BorderWidth, m_BorderSides);
            if (topLeft != null) {
                g2.fill(topLeft);
            }

            g2.setColor(inset ? m_BorderColor.brighter() : m_BorderColor.darker());
            GeneralPath bottomRight = getBottomRight(m_Rectangle, m_Rectangle, m_BorderWidth, m_BorderSides);
            if (bottomRight != null) {
                g2.fill(bottomRight);
            }
        } else if (m_BorderStyle == BorderStyle.GROOVE || m_BorderStyle == BorderStyle.RIDGE) {
            boolean groove = (m_BorderStyle == BorderStyle.GROOVE);

            // Groove and ridge first stroke each side at full width in the base color; lines sit
            // half a width inside the edge, and butt caps keep them from running past the
            // rectangle.
            int halfWidth = m_BorderWidth/2;
            int right = m_Rectangle.x+m_Rectangle.width;
            int bottom = m_Rectangle.y+m_Rectangle.height;
            g2.setColor(m_BorderColor);
            g2.setStroke(new BasicStroke((float)m_BorderWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
            if ((m_BorderSides&TOP) != 0) {
                g2.drawLine(m_Rectangle.x, m_Rectangle.y+halfWidth, right, m_Rectangle.y+halfWidth);
            }
            if ((m_BorderSides&RIGHT) != 0) {
                g2.drawLine(right-halfWidth, m_Rectangle.y, right-halfWidth, bottom);
            }
            if ((m_BorderSides&BOTTOM) != 0) {
                g2.drawLine(right, bottom-halfWidth, m_Rectangle.x, bottom-halfWidth);
            }
            if ((m_BorderSides&LEFT) != 0) {
                g2.drawLine(m_Rectangle.x+halfWidth, bottom, m_Rectangle.x+halfWidth, m_Rectangle.y);
            }

            // The border is split into thirds. irc is inset by two thirds on every side, so its
            // bevel bands cover the inner third and the outer rectangle's bands cover the outer
            // third, while the middle third keeps the base color. For width 9 the thirds are 3
            // pixels, and irc is inset by 6; widths under 3 give zero-thickness bands.
            int width = m_BorderWidth/3;
                    
            int ix = m_Rectangle.x+2*width;
            int iy = m_Rectangle.y+2*width;
            int iw = m_Rectangle.width-4*width;
            int ih = m_Rectangle.height-4*width;
            Rectangle irc = new Rectangle(ix, iy, iw, ih);
            
            // Groove: inner top-left and outer bottom-right are brighter, outer top-left and inner
            // bottom-right darker; ridge swaps the two colors.
            g2.setColor(groove ? m_BorderColor.brighter() : m_BorderColor.darker());

            GeneralPath topLeft = getTopLeft(irc, m_Rectangle, width, m_BorderSides);
            if (topLeft != null) {
                g2.fill(topLeft);
            }
            GeneralPath bottomRight = getBottomRight(m_Rectangle, m_Rectangle, width, m_BorderSides);
            if (bottomRight != null) {
                g2.fill(bottomRight);
            }

            g2.setColor(groove ? m_BorderColor.darker() : m_BorderColor.brighter());
            topLeft = getTopLeft(m_Rectangle, m_Rectangle, width, m_BorderSides);
            if (topLeft != null) {
                g2.fill(topLeft);
            }
            bottomRight = getBottomRight(irc, m_Rectangle, width, m_BorderSides);
            if (bottomRight != null) {
                g2.fill(bottomRight);
            }
        }
    }

    /**
     * Draws two solid bands per side, each a third of the width: one at the outer edge and one
     * ending at the full border width. For width 9 the top bands cover y to y+3 and y+6 to y+9.
     */
    private void drawDoubleBorder(Graphics2D g2)
    {
        int width = m_BorderWidth/3;
        int inner = (2*m_BorderWidth)/3;

        g2.setColor(m_BorderColor);
        // Insets hold the inner offset only for sides that are present, so an inner band runs to
        // the rectangle edge where the next side has no border.
        Insets insets = new Insets(0, 0, 0, 0);
        if ((m_BorderSides&TOP) != 0) {
            insets.top = inner;
        }
        if ((m_BorderSides&BOTTOM) != 0) {
            insets.bottom = inner;
        }
        if ((m_BorderSides&LEFT) != 0) {
            insets.left = inner;
        }
        if ((m_BorderSides&RIGHT) != 0) {
            insets.right = inner;
        }

        if ((m_BorderSides&TOP) != 0) {
            g2.fillRect(m_Rectangle.x, m_Rectangle.y, m_Rectangle.width, width);
            // The extra pixel when a right inset exists shortens the inner band by one more; with
            // x=0, width 100 and border 9 on all sides, the top inner band spans 6 to 93.
            int rightOffset = insets.left+insets.right;
            if (insets.right > 0) {
                ++rightOffset;
            }
            g2.fillRect(m_Rectangle.x+insets.left, m_Rectangle.y+inner, m_Rectangle.width-rightOffset, width);
        }

        if ((m_BorderSides&BOTTOM) != 0) {
            int bottom = m_Rectangle.y+m_Rectangle.height;
            g2.fillRect(m_Rectangle.x, bottom-width, m_Rectangle.width, width);
            int rightOffset = insets.left+insets.right;
            if (insets.right > 0) {
                ++rightOffset;
            }
            g2.fillRect(m_Rectangle.x+insets.left, bottom-m_BorderWidth, m_Rectangle.width-rightOffset, width);
        }

        if ((m_BorderSides&LEFT) != 0) {
            g2.fillRect(m_Rectangle.x, m_Rectangle.y, width, m_Rectangle.height);
            int bottomOffset = insets.top+insets.bottom;
            if (insets.bottom > 0) {
                ++bottomOffset;
            }
            g2.fillRect(m_Rectangle.x+inner, m_Rectangle.y+insets.top, width, m_Rectangle.height-bottomOffset);
        }

        if ((m_BorderSides&RIGHT) != 0) {
            int right = m_Rectangle.x+m_Rectangle.width;
            g2.fillRect(right-width, m_Rectangle.y, width, m_Rectangle.height);
            int bottomOffset = insets.top+insets.bottom;
            if (insets.bottom > 0) {
                ++bottomOffset;
            }
            g2.fillRect(right-m_BorderWidth, m_Rectangle.y+insets.top, width, m_Rectangle.height-bottomOffset);
        }
    }

    /**
     * Both radii grow by half the border width and are capped at half the rectangle's size. For a
     * 100x30 rectangle with radius 10 and border 4, rx=min(12,50)=12 and ry=min(12,15)=12. Without
     * rounding, the stored Rectangle itself is returned, not a copy.
     */
    public Shape getFillPath()
    {
        if (m_Curve) {
            int halfWidth = m_BorderWidth/2;
            int maxRX = m_Rectangle.width/2;
            int maxRY = m_Rectangle.height/2;
            int rx = Math.min(m_BorderRadiusX+halfWidth, maxRX);
            int ry = Math.min(m_BorderRadiusY+halfWidth, maxRY);
            int right = m_Rectangle.x+m_Rectangle.width;
            int bottom = m_Rectangle.y+m_Rectangle.height;

            GeneralPath path = new GeneralPath();
            path.moveTo(m_Rectangle.x+m_Rectangle.width/2, m_Rectangle.y);

            // As in getChildClipShape, only corners whose two sides both have a border are
            // rounded.
            if ((m_BorderSides&(TOP+RIGHT)) == (TOP+RIGHT)) {
                path.lineTo(right-rx, m_Rectangle.y);
                path.quadTo(right, m_Rectangle.y, right, m_Rectangle.y+ry);
            } else {
                path.lineTo(right, m_Rectangle.y);
            }
            if ((m_BorderSides&(RIGHT+BOTTOM)) == (RIGHT+BOTTOM)) {
                path.lineTo(right, bottom-ry);
                path.quadTo(right, bottom, right-rx, bottom);
            } else {
                path.lineTo(right, bottom);
            }
            if ((m_BorderSides&(LEFT+BOTTOM)) == (LEFT+BOTTOM)) {
                path.lineTo(m_Rectangle.x+rx, bottom);
                path.quadTo(m_Rectangle.x, bottom, m_Rectangle.x, bottom-ry);
            } else {
                path.lineTo(m_Rectangle.x, bottom);
            }
            if ((m_BorderSides&(LEFT+TOP)) == (LEFT+TOP)) {
                path.lineTo(m_Rectangle.x, m_Rectangle.y+ry);
                path.quadTo(m_Rectangle.x, m_Rectangle.y, m_Rectangle.x+rx, m_Rectangle.y);
            } else {
                path.lineTo(m_Rectangle.x, m_Rectangle.y);
            }
            path.closePath();
            return path;
        } else {
            return m_Rectangle;
        }
    }

    /**
     * Builds the centre line of the stroke, inset by half the width, with radii capped at half the
     * inner span and then raised by a quarter of the width. For width 8 on (0,0,100,40) with
     * radius 10, the edges are 4, 96, 4 and 36, and rx=ry=10+2=12.
     */
    public GeneralPath getBorderPath()
    {
        int halfWidth = m_BorderWidth/2;
        int left = m_Rectangle.x+halfWidth;
        int top = m_Rectangle.y+halfWidth;
        int right = m_Rectangle.x+m_Rectangle.width-halfWidth;
        int bottom = m_Rectangle.y+m_Rectangle.height-halfWidth;
        int rx = Math.min(m_BorderRadiusX, (right-left)/2);
        int ry = Math.min(m_BorderRadiusY, (bottom-top)/2);
        if (rx > 0) {
            rx += halfWidth/2;
        }
        if (ry > 0) {
            ry += halfWidth/2;
        }

        // Each connected side set gets its own path; single sides, LEFT+RIGHT, TOP+BOTTOM and an
        // empty mask fall to the default branch.
        switch (m_BorderSides) {
        case TOP+LEFT:
            {
                GeneralPath path = new GeneralPath();
                // Open ends are pushed out by half the width so the stroke reaches the rectangle
                // edge exactly where the border stops, since those edges were pulled in by the
                // same amount.
                bottom += halfWidth;
                right += halfWidth;
                path.moveTo(left, bottom);
                if (m_Curve) {
                    path.lineTo(left, top+ry);
                    path.quadTo(left, top, left+rx, top);
                    path.lineTo(right, top);
                } else {
                    path.lineTo(left, top);
                    path.lineTo(right, top);
                }
                return path;
            }
        case TOP+RIGHT:
            {
                GeneralPath path = new GeneralPath();
                bottom += halfWidth;
                left -= halfWidth;
                path.moveTo(left, top);
                if (m_Curve) {
                    path.lineTo(right-rx, top);
                    path.quadTo(right, top, right, top+ry);
                    path.lineTo(right, bottom);
                } else {
                    path.lineTo(right, top);
                    path.lineTo(right, bottom);
                }
                return path;
            }
        case LEFT+RIGHT+TOP:
            {
                GeneralPath path = new GeneralPath();
                bottom += halfWidth;
                // Corners are rounded only when m_Curve is set, so a single nonzero radius never
                // bends the path even though rx or ry may be nonzero.
                path.moveTo(left, bottom);
                if (m_Curve) {
                    path.lineTo(left, top+ry);
                    path.quadTo(left, top, left+rx, top);
                    path.lineTo(right-rx, top);
                    path.quadTo(right, top, right, top+ry);
                    path.lineTo(right, bottom);
                } else {
                    path.lineTo(left, top);
                    path.lineTo(right, top);
                    path.lineTo(right, bottom);
                }
                return path;
            }
        case BOTTOM+LEFT:
            {
                GeneralPath path = new GeneralPath();
                top -= halfWidth;
                right += halfWidth;
                path.moveTo(right, bottom);
                if (m_Curve) {
                    path.lineTo(left+rx, bottom);
                    path.quadTo(left, bottom, left, bottom-ry);
                    path.lineTo(left, top);
                } else {
                    path.lineTo(left, bottom);
                    path.lineTo(left, top);
                }
                return path;
            }
        case LEFT+TOP+BOTTOM:
            {
                GeneralPath path = new GeneralPath();
                right += halfWidth;
                path.moveTo(right, bottom);
                if (m_Curve) {
                    path.lineTo(left+rx, bottom);
                    path.quadTo(left, bottom, left, bottom-ry);
                    path.lineTo(left, top+ry);
                    path.quadTo(left, top, left+rx, top);
                    path.lineTo(right, top);
                } else {
                    path.lineTo(left, bottom);
                    path.lineTo(left, top);
                    path.lineTo(right, top);
                }
                return path;
            }
        case BOTTOM+RIGHT:
            {
                GeneralPath path = new GeneralPath();
                top -= halfWidth;
                left -= halfWidth;
                path.moveTo(right, top);
                if (m_Curve) {
                    path.lineTo(right, bottom-ry);
                    path.quadTo(right, bottom, right-rx, bottom);
                    path.lineTo(left, bottom);
                } else {
                    path.lineTo(right, bottom);
                    path.lineTo(left, bottom);
                }
                return path;
            }
        case LEFT+RIGHT+BOTTOM:
            {
                GeneralPath path = new GeneralPath();
                top -= halfWidth;
                path.moveTo(right, top);
                if (m_Curve) {
                    path.lineTo(right, bottom-ry);
                    path.quadTo(right, bottom, right-rx, bottom);
                    path.lineTo(left+rx, bottom);
                    path.quadTo(left, bottom, left, bottom-ry);
                    path.lineTo(left, top);
                } else {
                    path.lineTo(right, bottom);
                    path.lineTo(left, bottom);
                    path.lineTo(left, top);
                }
                return path;
            }
        case TOP+RIGHT+BOTTOM:
            {
                GeneralPath path = new GeneralPath();
                left -= halfWidth;
                path.moveTo(left, top);
                if (m_Curve) {
                    path.lineTo(right-rx, top);
                    path.quadTo(right, top, right, top+ry);
                    path.lineTo(right, bottom-ry);
                    path.quadTo(right, bottom, right-rx, bottom);
                    path.lineTo(left, bottom);
                } else {
                    path.lineTo(right, top);
                    path.lineTo(right, bottom);
                    path.lineTo(left, bottom);
                }
                return path;
            }
        case ALL:
            {
                GeneralPath path = new GeneralPath();
                // The closed path lets the stroke join at every corner; no ends need extending.
                if (m_Curve) {
                    path.moveTo(left+rx, top);
                    path.lineTo(right-rx, top);
                    path.quadTo(right, top, right, top+ry);
                    path.lineTo(right, bottom-ry);
                    path.quadTo(right, bottom, right-rx, bottom);
                    path.lineTo(left+rx, bottom);
                    path.quadTo(left, bottom, left, bottom-ry);
                    path.lineTo(left, top+ry);
                    path.quadTo(left, top, left+rx, top);
                    path.closePath();
                } else {
                    path.moveTo(left, top);
                    path.lineTo(right, top);
                    path.lineTo(right, bottom);
                    path.lineTo(left, bottom);
                    path.closePath();
                }
                return path;
            }
        default:
            {
                // unconnected sides: draw each as a separate line
                GeneralPath path = new GeneralPath();
                // Every side is its own subpath, stretched by half the width at both ends, so that
                // the stroke covers the corner squares of the rectangle.
                if ((m_BorderSides&LEFT) != 0) {
                    path.moveTo(left, bottom+halfWidth);
                    path.lineTo(left, top-halfWidth);
                }
                if ((m_BorderSides&RIGHT) != 0) {
                    path.moveTo(right, bottom+halfWidth);
                    path.lineTo(right, top-halfWidth);
                }
                if ((m_BorderSides&TOP) != 0) {
                    path.moveTo(left-halfWidth, top);
                    path.lineTo(right+halfWidth, top);
                }
                if ((m_BorderSides&BOTTOM) != 0) {
                    path.moveTo(left-halfWidth, bottom);
                    path.lineTo(right+halfWidth, bottom);
                }
                return path;
            }
        }
    }

    /**
     * Returns the top and left bevel bands of the given thickness inside rc, or null when neither
     * side is in the mask. With ALL sides it is one six-point polygon with diagonal ends.
     * Otherwise each side is a separate closed subpath: its end meets a diagonal where the next
     * side is present and runs square to the edge of outer where it is not.
     */
    private GeneralPath getTopLeft(Rectangle rc, Rectangle outer, int thickness, int sides)
    {
        if ((sides&(TOP+LEFT)) == 0) {
            return null;
        }

        GeneralPath path = new GeneralPath();

        if (sides == ALL) {
            path.moveTo(rc.x, rc.y);
            path.lineTo(rc.x+rc.width, rc.y);
            path.lineTo(rc.x+rc.width-thickness, rc.y+thickness);
            path.lineTo(rc.x+thickness, rc.y+thickness);
            path.lineTo(rc.x+thickness, rc.y+rc.height-thickness);
            path.lineTo(rc.x, rc.y+rc.height);
            path.closePath();
        } else {
            if ((sides&TOP) != 0) {
                path.moveTo(rc.x, rc.y);
                if ((sides&RIGHT) == 0) {
                    path.lineTo(outer.x+outer.width, rc.y);
                    path.lineTo(outer.x+outer.width, rc.y+thickness);
                } else {
                    path.lineTo(rc.x+rc.width, rc.y);
                    path.lineTo(rc.x+rc.width-thickness, rc.y+thickness);
                }

                if ((sides&LEFT) == 0) {
                    path.lineTo(outer.x, rc.y+thickness);
                    path.lineTo(outer.x, rc.y);
                } else {
                    // With both top and left present, the top band stops at the diagonal inner
                    // corner, and the left band starts from the same diagonal.
                    path.lineTo(rc.x+thickness, rc.y+thickness);
                }
                path.closePath();
            }
            if ((sides&LEFT) != 0) {
                path.moveTo(rc.x, rc.y);
                if ((sides&TOP) == 0) {
                    path.lineTo(rc.x, outer.y);
                    path.lineTo(rc.x+thickness, outer.y);
                } else {
                    path.lineTo(rc.x+thickness, rc.y+thickness);
                }

                if ((sides&BOTTOM) == 0) {
                    path.lineTo(rc.x+thickness, outer.y+outer.height);
                    path.lineTo(rc.x, outer.y+outer.height);
                } else {
                    path.lineTo(rc.x+thickness, rc.y+rc.height-thickness);
                    path.lineTo(rc.x, rc.y+rc.height);
                }
                path.closePath();
            }
        }
        return path;
    }

    /**
     * Mirrors getTopLeft for the bottom and right bands, measured from rc's bottom-right corner;
     * it returns null when neither side is present, and outer sets where bands reach when a
     * neighbouring side is missing.
     */
    private GeneralPath getBottomRight(Rectangle rc, Rectangle outer, int thickness, int sides)
    {
        if ((sides&(BOTTOM+RIGHT)) == 0) {
            return null;
        }

        int right = rc.x+rc.width;
        int bottom = rc.y+rc.height;

        GeneralPath path = new GeneralPath();
        
        if (sides == ALL) {
            path.moveTo(right, bottom);
            path.lineTo(rc.x, bottom);
            path.lineTo(rc.x+thickness, bottom-thickness);
            path.lineTo(right-thickness, bottom-thickness);
            path.lineTo(right-thickness, rc.y+thickness);
            path.lineTo(right, rc.y);
            path.closePath();
        } else {
            if ((sides&BOTTOM) != 0) {
                path.moveTo(right, bottom);

                if ((sides&LEFT) == 0) {
                    path.lineTo(outer.x, bottom);
                    path.lineTo(outer.x, bottom-thickness);
                } else {
                    path.lineTo(rc.x, bottom);
                    path.lineTo(rc.x+thickness, bottom-thickness);
                }

                if ((sides&RIGHT) == 0) {
                    path.lineTo(outer.x+outer.width, bottom-thickness);
                    path.lineTo(outer.x+outer.width, bottom);
                } else {
                    path.lineTo(right-thickness, bottom-thickness);
                }
                path.closePath();
            }
            // The right band's top end is diagonal only when the top side is present; otherwise it
            // runs to outer's top edge.
            if ((sides&RIGHT) != 0) {
                path.moveTo(right, bottom);
                if ((sides&BOTTOM) == 0) {
                    path.lineTo(right, outer.y+outer.height);
                    path.lineTo(right-thickness, outer.y+outer.height);
                } else {
                    path.lineTo(right-thickness, bottom-thickness);
                }

                if ((sides&TOP) == 0) {
                    path.lineTo(right-thickness, outer.y);
                    path.lineTo(right, outer.y);
                } else {
                    path.lineTo(right-thickness, rc.y+thickness);
                    path.lineTo(right, rc.y);
                }
                path.closePath();
            }
        }
        return path;
    }
}
