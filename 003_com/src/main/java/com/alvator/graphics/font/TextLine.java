/*
 * Lays FontBoxes left to right on one line and caches the line's width, height and baseline. Any
 * change to the box list sets a dirty flag, and getBoxes, getWidth and getHeight recompute through
 * calc when it is set. Adding boxes gives them this line and merges a box with its neighbour when
 * both share font and line. split removes the boxes from a horizontal position onward, cutting the
 * box that straddles it, so callers can move the overflow to another line.
 */
package com.alvator.graphics.font;

import com.alvator.graphics.GString;
import com.alvator.graphics.Orientation;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TextLine {
    public TextLine(GString s) {
        m_GString = s;
        m_FontMeasurerFactory = m_GString.getFontMeasurerFactory();
    }

    public Iterator<FontBox> getBoxes() {
        if (m_IsDirty) {
            calc();
        }
        return m_FontBoxes.iterator();
    }

    public void addFirst(final FontBox fb) {
        // The line must be set before canMerge, because canMerge compares lines and setLine also
        // builds the box's orientation bytes.
        fb.setLine(this);
        if (m_FontBoxes.size() > 0) {
            FontBox first = m_FontBoxes.get(0);
            if (fb.canMerge(first)) {
                IFontMeasurer fm = m_FontMeasurerFactory.getInstance(fb.getFont());
                m_FontBoxes.set(0, fb.merge(first, fm));
            } else {
                m_FontBoxes.add(0, fb);
            }
        } else {
            m_FontBoxes.add(0, fb);
        }
        m_IsDirty = true;
    }

    public void addFirst(final List<FontBox> list) {
        int sz = list.size();
        if (sz > 0) {
            // Only the last list element can merge with the current first box. The others are
            // inserted at 0, 1, … so the list keeps its order ahead of it and is never merged.
            addFirst(list.get(sz - 1));
        }
        for (int i = 0; i < sz - 1; ++i) {
            FontBox fb = list.get(i);
            fb.setLine(this);
            m_FontBoxes.add(i, fb);
        }
        m_IsDirty = true;
    }

    public void addLast(final FontBox fb) {
        fb.setLine(this);
        if (m_FontBoxes.size() > 0) {
            int lastPos = m_FontBoxes.size() - 1;
            FontBox last = m_FontBoxes.get(lastPos);
            if (last.canMerge(fb)) {
                IFontMeasurer fm = m_FontMeasurerFactory.getInstance(fb.getFont());
                m_FontBoxes.set(lastPos, last.merge(fb, fm));
            } else {
                m_FontBoxes.add(fb);
            }
        } else {
            m_FontBoxes.add(fb);
        }
        m_IsDirty = true;
    }

    /**
     * Only the first element can merge with the current last box. The rest are appended as they
     * are.
     */
    public void addLast(final List<FontBox> list) {
        Iterator<FontBox> it = list.iterator();
        if (it.hasNext()) {
            addLast(it.next());
        }
        while (it.hasNext()) {
            FontBox fb = it.next();
            fb.setLine(this);
            m_FontBoxes.add(fb);
        }
        m_IsDirty = true;
    }

    public int getWidth() {
        if (m_IsDirty) {
            calc();
        }
        return m_Width;
    }

    public int getHeight() {
        if (m_IsDirty) {
            calc();
        }
        return m_Height;
    }

    public int getY() {
        return m_Y;
    }

    /**
     * Returns the value from the last calc without recomputing, unlike getWidth and getHeight.
     */
    public int getBaseline() {
        return m_Baseline;
    }

    /**
     * Sets y only on the boxes present now. Boxes added later keep their own y.
     */
    public void setY(int y) {
        m_Y = y;
        for (Iterator<FontBox> it = m_FontBoxes.iterator(); it.hasNext(); ) {
            FontBox fb = it.next();
            Rectangle rc = fb.getRectangle();
            rc.y = m_Y;
        }
    }

    public Orientation getBaselineOrientation() {
        return m_GString.getBaselineOrientation();
    }

    public Orientation getGlyphOrientation() {
        return m_GString.getGlyphOrientation();
    }

    /**
     * The x positions come from the last calc, so they need to be current when this is called. If
     * no box spans pos, nothing is removed and the list is empty. removeAll matches by identity,
     * since FontBox does not override equals.
     */
    public List<FontBox> split(int pos) {
        List<FontBox> list = new ArrayList<>();

        int split = -1;
        for (Iterator<FontBox> it = m_FontBoxes.iterator(); it.hasNext(); ) {
            FontBox fb = it.next();
            if (split < 0) {
                Rectangle rc = fb.getRectangle();
                // Picks the box whose range [x, x + width) holds pos. The offset then stays below
                // the box width, which is what FontBox.split asserts. Boxes of widths 50 and 80
                // with pos 70 give the second box and an offset of 20.
                if (rc.x <= pos && rc.x + rc.width > pos) {
                    split = pos - rc.x;
                    list.add(fb);
                }
            } else {
                list.add(fb);
            }
        }
        m_FontBoxes.removeAll(list);
        // An offset of 0 means pos is at the box's left edge, so the whole box moves. wordBreak is
        // true when boxes remain before it, so the cut falls back to a space, or moves the whole
        // box if there is none.
        if (split > 0) {
            FontBox fb = list.remove(0);
            IFontMeasurer fm = m_FontMeasurerFactory.getInstance(fb.getFont());
            boolean wordBreak = m_FontBoxes.size() > 0;
            FontBox[] pair = fb.split(split, fm, wordBreak);
            if (pair[0] != null) {
                // The fitting half goes back through addLast, so it may merge with the new last
                // box, and the remainder leads the returned list.
                addLast(pair[0]);
            }
            if (pair[1] != null) {
                list.add(0, pair[1]);
            }
        }
        m_IsDirty = true;
        return list;
    }

    protected boolean isFirst(final FontBox fb) {
        if (m_FontBoxes.size() > 0) {
            return m_FontBoxes.get(0) == fb;
        }
        return false;
    }

    protected boolean isLast(final FontBox fb) {
        int sz = m_FontBoxes.size();
        if (sz > 0) {
            return m_FontBoxes.get(sz - 1) == fb;
        }
        return false;
    }

    /**
     * Each box's x is set to the width summed before it, for example widths 30 and 40 give x 0 and
     * 30 and a line width of 70. Height is the tallest box, and baseline is the largest ascent
     * among the box fonts.
     */
    protected void calc() {
        m_IsDirty = false;

        m_Width = 0;
        m_Height = 0;
        m_Baseline = 0;
        for (Iterator<FontBox> it = m_FontBoxes.iterator(); it.hasNext(); ) {
            FontBox fb = it.next();
            Rectangle rc = fb.getRectangle();
            rc.x = m_Width;
            m_Width += rc.width;
            m_Height = Math.max(m_Height, rc.height);
            IFontMeasurer fm = m_FontMeasurerFactory.getInstance(fb.getFont());
            m_Baseline = Math.max(m_Baseline, (int) fm.getAscent());
        }
    }

    private GString m_GString;

    private IFontMeasurerFactory m_FontMeasurerFactory;

    private List<FontBox> m_FontBoxes = new ArrayList<>();

    private boolean m_IsDirty;

    private int m_Y;

    private int m_Width;

    private int m_Height;

    private int m_Baseline;
}
