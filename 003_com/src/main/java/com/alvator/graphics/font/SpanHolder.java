/*
 * Collects spans, which may overlap, and the sorted set of positions where any span begins or
 * ends, so callers can cut text into pieces that each have one fixed set of covering spans.
 */
package com.alvator.graphics.font;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SpanHolder {
    public void addSpan(final Span span) {
        m_Spans.add(span);
        m_Breaks.add(span.getStart());
        // Stop + 1 marks the first position after the span, and the set removes duplicates. Spans
        // 0..4 and 5..9 give the breaks 0, 5 and 10.
        m_Breaks.add(span.getStop() + 1);
    }

    /**
     * A linear scan that returns every span covering pos, in the order they were added. The result
     * is empty when none does.
     */
    public Span[] getSpans(int pos) {
        final List<Span> list = new ArrayList<>();
        for (Iterator<Span> it = m_Spans.iterator(); it.hasNext(); ) {
            Span span = it.next();
            if (span.contains(pos)) {
                list.add(span);
            }
        }
        final Span[] ret = new Span[list.size()];
        list.toArray(ret);
        return ret;
    }

    public int[] getBreaks() {
        final int[] ret = new int[m_Breaks.size()];
        int i = 0;
        for (Iterator<Integer> it = m_Breaks.iterator(); it.hasNext(); ) {
            ret[i++] = it.next();
        }
        return ret;
    }

    private List<Span> m_Spans = new ArrayList<>();

    private Set<Integer> m_Breaks = new TreeSet<>();
}
