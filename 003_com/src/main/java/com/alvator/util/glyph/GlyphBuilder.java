/*
 * Turns text into a glyph chain: a newline becomes a HardCRGlyph, a space or tab becomes a
 * SpaceGlyph, and anything else becomes a CharGlyph. These are appended after a head glyph and
 * closed with an EndGlyph. The String form starts with a CRGlyph, while the char[] form starts
 * with a plain Glyph.
 */
package com.alvator.util.glyph;

/**
 * Converts text to glyphs.
 */
public final class GlyphBuilder
{
	public GlyphBuilder(String s)
	{
		m_LastGlyph = m_FirstGlyph = new CRGlyph();
		for (int i = 0; i < s.length(); i++)
			add(s.charAt(i));
		addGlyph(new EndGlyph());
	}

	public GlyphBuilder(char[] c)
	{
		m_LastGlyph = m_FirstGlyph = new Glyph();
		for (int i = 0; i < c.length; i++)
			add(c[i]);
		addGlyph(new EndGlyph());
	}

	public Glyph getFirstGlyph()
	{
		return m_FirstGlyph;
	}

	void add(char c)
	{
		if (c == '\n')
			addGlyph(new HardCRGlyph());
		else if (c == ' ')
			addGlyph(new SpaceGlyph());
		else if (c == '\t')
			addGlyph(new SpaceGlyph());
		else
			addGlyph(new CharGlyph(c));
	}

	void addGlyph(Glyph g)
	{
		g.addAfter(m_LastGlyph);
		m_LastGlyph = g;
	}

	Glyph m_FirstGlyph;
	Glyph m_LastGlyph;

}
