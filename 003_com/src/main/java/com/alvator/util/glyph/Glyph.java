/*
 * Base node of a doubly linked glyph chain; each glyph links to its neighbours and has a size that
 * starts at 0 by 0. accept forwards the visitor to the next glyph, so calling it on the first
 * glyph walks the chain recursively until the end, or until a subclass's visit returns false.
 * addBefore, addAfter and remove splice nodes in and out, and remove leaves the removed glyph's
 * own links unchanged.
 */
package com.alvator.util.glyph;

import java.awt.Dimension;

public class Glyph
{
	public Dimension getDimension()
	{
		return m_Dimension;
	}

	public void accept(GlyphVisitor v)
	{
		if (m_Next != null)
			m_Next.accept(v);
	}

	public Glyph getNext()
	{
		return m_Next;
	}

	public Glyph getPrev()
	{
		return m_Prev;
	}

	public void addBefore(Glyph g)
	{
		m_Prev = g.m_Prev;
		if (m_Prev != null)
			m_Prev.m_Next = this;
		m_Next = g;
		m_Next.m_Prev = this;
	}

	public void addAfter(Glyph g)
	{
		assert(g != null); 
		m_Next = g.m_Next;
		if (m_Next != null)
		{
			assert(m_Next.m_Prev != null); 
			m_Next.m_Prev = this;
		}
		m_Prev = g;
		m_Prev.m_Next = this;
	}

	public void remove()
	{
		if (m_Prev != null)
			m_Prev.m_Next = m_Next;
		if (m_Next != null)
			m_Next.m_Prev = m_Prev;
	}

	protected void setDimension(Dimension d)
	{
		m_Dimension = d;
	}

	protected void setDimension(int w, int h)
	{
		m_Dimension.width = w;
		m_Dimension.height = h;
	}

	protected Glyph m_Prev;
	protected Glyph m_Next;
	protected Dimension m_Dimension = new Dimension(0, 0);

}
