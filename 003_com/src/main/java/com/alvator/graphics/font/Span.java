/*
 * An inclusive character range, from start to stop, tagged with a font and an orientation.
 * Ordering, equality and hashing depend only on the two bounds.
 */
package com.alvator.graphics.font;

import com.alvator.graphics.Orientation;

public final class Span implements Comparable<Span> {
    /**
     * Both ends are included, so a span from 3 to 3 contains only position 3.
     */
    public boolean contains(int pos) {
        return m_Start <= pos && m_Stop >= pos;
    }

    @Override
    public int compareTo(final Span s) {
        if (m_Start < s.m_Start) return -1;
        if (m_Start > s.m_Start) return 1;
        if (m_Stop < s.m_Stop) return -1;
        if (m_Stop > s.m_Stop) return 1;
        return 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof Span)) {
            return false;
        }
        final Span s = (Span) obj;
        return m_Start == s.m_Start && m_Stop == s.m_Stop;
    }

    @Override
    public int hashCode() {
        // Equal spans have equal sums, so equal spans get the same hash. For example, 2..5 hashes
        // to 7 << 8 = 1792.
        return (m_Start + m_Stop) << 8;
    }

    public void setStart(int start) {
        m_Start = start;
    }

    public void setStop(int stop) {
        m_Stop = stop;
    }

    public int getStart() {
        return m_Start;
    }

    public int getStop() {
        return m_Stop;
    }

    public void setFont(final Font font) {
        m_Font = font;
    }

    public Font getFont() {
        return m_Font;
    }

    public void setOrientation(final Orientation o) {
        m_Orientation = o;
    }

    public Orientation getOrientation() {
        return m_Orientation;
    }

    private int m_Start;

    private int m_Stop;

    private Font m_Font;

    private Orientation m_Orientation;
}
