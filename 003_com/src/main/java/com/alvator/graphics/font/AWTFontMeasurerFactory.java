/*
 * Builds IFontMeasurer objects that measure text with AWT font metrics and return widths, heights,
 * ascent, descent and leading. The two constructor flags pick one of four shared FontRenderContext
 * instances, and every measurer the factory creates uses that context, because AWTFontMeasurer is
 * an inner class. Measurers for the package's own Font are cached per equal Font, so repeated
 * lookups return the same object. Sizes from Font are divided by 20 before reaching AWT, and every
 * measurement is multiplied by 20 on the way back.
 */
package com.alvator.graphics.font;

import com.alvator.util.StringUtil;

import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.HashMap;
import java.util.Map;

public class AWTFontMeasurerFactory implements IFontMeasurerFactory {
    public AWTFontMeasurerFactory() {
        this(true, true);
    }

    /**
     * The flags only choose among the four static contexts built below. With the no-argument
     * constructor both flags are true, so AA_FRACTIONAL is used.
     */
    public AWTFontMeasurerFactory(boolean antiAlias, boolean useFractionalFontMetrics) {
        m_AntiAlias = antiAlias;
        m_UseFractionalFontMetrics = useFractionalFontMetrics;
        if (m_AntiAlias) {
            m_FRC = m_UseFractionalFontMetrics ? AA_FRACTIONAL : AA_INTEGER;
        } else {
            m_FRC = m_UseFractionalFontMetrics ? NO_AA_FRACTIONAL : NO_AA_INTEGER;
        }
    }

    /**
     * The cache key uses Font.equals, which compares name, bold, italic and size but not color, so
     * two fonts that differ only in color share one measurer.
     */
    @Override
    public IFontMeasurer getInstance(final Font f) {
        IFontMeasurer fm = m_Map.get(f);
        if (fm == null) {
            fm = new AWTFontMeasurer(f);
            m_Map.put(f, fm);
        }
        return fm;
    }

    /**
     * Wraps the AWT font at its own size with no division by 20, and returns a new uncached
     * measurer on each call.
     */
    public IFontMeasurer getInstance(final java.awt.Font f) {
        return new AWTFontMeasurer(f);
    }

    private class AWTFontMeasurer implements IFontMeasurer {

        /**
         * Bold and italic are ORed into the AWT style mask, and a Font that is neither gives style
         * 0 (plain).
         */
        public AWTFontMeasurer(final Font f) {
            int style = f.isBold() ? java.awt.Font.BOLD : 0;
            style |= f.isItalic() ? java.awt.Font.ITALIC : 0;
            m_Font = new java.awt.Font(f.getName(), style, f.getSize() / 20);
            // Deriving with a float keeps the fractional size that the integer division above
            // drops. For example, size 250 gives 12 in the constructor and then 12.5f here.
            m_Font = m_Font.deriveFont(((float) f.getSize()) / 20);
            // Line metrics are taken once from a fixed sample string, so height, ascent, descent
            // and leading do not depend on the text later measured.
            m_LineMetrics = m_Font.getLineMetrics("Sample characters", m_FRC);
        }

        public AWTFontMeasurer(final java.awt.Font f) {
            m_Font = f;
            m_LineMetrics = m_Font.getLineMetrics("Sample characters", m_FRC);
        }

        @Override
        public float getWidth(final String s) {
            // Anything StringUtil.isEmpty accepts returns 0 without calling AWT.
            if (StringUtil.isEmpty(s)) return 0;
            return (float) m_Font.getStringBounds(s, m_FRC).getWidth() * 20;
        }

        @Override
        public float getWidth(final String s, final int offset, final int len) {
            // Throws StringIndexOutOfBoundsException if offset or offset + len falls outside s.
            return getWidth(s.substring(offset, offset + len));
        }

        @Override
        public float getWidth(final char[] cs, int offset, int len) {
            return (float) m_Font.getStringBounds(cs, offset, len, m_FRC).getWidth() * 20;
        }

        @Override
        public float getHeight() {
            return m_LineMetrics.getHeight() * 20;
        }

        @Override
        public float getAscent() {
            return m_LineMetrics.getAscent() * 20;
        }

        @Override
        public float getDescent() {
            return m_LineMetrics.getDescent() * 20;
        }

        @Override
        public float getLeading() {
            return m_LineMetrics.getLeading() * 20;
        }

        @Override
        public float getCharWidth(final char ch) {
            return getWidth(new char[] { ch }, 0, 1);
        }

        private java.awt.Font m_Font;
        private LineMetrics m_LineMetrics;
    }

    private boolean m_AntiAlias;

    private boolean m_UseFractionalFontMetrics;

    private FontRenderContext m_FRC;

    /**
     * Grows by one entry per distinct Font passed to getInstance(Font), and entries are never
     * removed.
     */
    private Map<Font, IFontMeasurer> m_Map = new HashMap<Font, IFontMeasurer>();

    private static FontRenderContext AA_FRACTIONAL = new FontRenderContext(null, true, true);

    private static FontRenderContext NO_AA_INTEGER = new FontRenderContext(null, false, false);

    private static FontRenderContext AA_INTEGER = new FontRenderContext(null, true, false);

    private static FontRenderContext NO_AA_FRACTIONAL = new FontRenderContext(null, false, true);
}
