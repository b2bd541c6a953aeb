// Stand-in for a commercial barcode library that no registry serves: the encoded bars and the
// three labels the project's strategies (com.alvator.barcode.strategy) produce, plus a plain
// Java2D painter in place of the library's renderer. Own code.
package com.dragontechnology.barcode;

import java.awt.Graphics2D;

public class EncodedBarcode
{
	public EncodedBarcode(BarcodeElement[] elements, String left, String center, String right)
	{
		m_Elements = elements;
		m_Left = left;
		m_Center = center;
		m_Right = right;
	}

	public BarcodeElement[] getElements()
	{
		return m_Elements;
	}

	public String getLeftLabel()
	{
		return m_Left;
	}

	public String getCenterLabel()
	{
		return m_Center;
	}

	public String getRightLabel()
	{
		return m_Right;
	}

	/**
	 * Paints the bars from (x, y), module pixels per module and height pixels high, with the
	 * labels in the current font below them: left at the start, centre in the middle, right at
	 * the end.
	 */
	public void paint(Graphics2D g, int x, int y, int module, int height)
	{
		int pos = x;
		for (BarcodeElement e : m_Elements)
		{
			if (e.bar)
				g.fillRect(pos, y, e.width * module, height);
			pos += e.width * module;
		}
		int base = y + height + g.getFontMetrics().getAscent();
		if (m_Left != null)
			g.drawString(m_Left, x, base);
		if (m_Center != null)
			g.drawString(m_Center, (x + pos - g.getFontMetrics().stringWidth(m_Center)) / 2, base);
		if (m_Right != null)
			g.drawString(m_Right, pos - g.getFontMetrics().stringWidth(m_Right), base);
	}

	private final BarcodeElement[] m_Elements;
	private final String m_Left;
	private final String m_Center;
	private final String m_Right;
}
