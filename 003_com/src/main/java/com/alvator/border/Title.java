package com.alvator.border;

import com.alvator.data2.ArgumentMap;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

/**
 * The title drawn by an ImageBorder, read from the attributes of its title.xml. x and y place the
 * text's baseline inside the border rectangle; text-align "center" or "right" aligns it on x. The
 * text goes through the callback's ${...} substitution before it is drawn. Missing or unreadable
 * values fall back to 0, a 12 point plain dialog font and black.
 */
public class Title {

	public void setText(String text) {
		m_Text = text;
	}

	public void setX(String x) {
		m_X = toInt(x, 0);
	}

	public void setY(String y) {
		m_Y = toInt(y, 0);
	}

	public void setFontName(String name) {
		m_FontName = name != null ? name : Font.DIALOG;
	}

	public void setFontSize(String size) {
		m_FontSize = toInt(size, 12);
	}

	public void setFontBold(String b) {
		m_Bold = Boolean.parseBoolean(b);
	}

	public void setFontItalic(String b) {
		m_Italic = Boolean.parseBoolean(b);
	}

	public void setFontUnderline(String b) {
		m_Underline = Boolean.parseBoolean(b);
	}

	public void setFontStrikethrough(String b) {
		m_Strikethrough = Boolean.parseBoolean(b);
	}

	/**
	 * A colour such as "#ff0000".
	 */
	public void setFontColor(String color) {
		try {
			m_Color = color != null ? Color.decode(color) : Color.black;
		}
		catch (NumberFormatException ex) {
			m_Color = Color.black;
		}
	}

	public void setTextAlign(String align) {
		m_Align = align;
	}

	public void setCallback(ArgumentMap.ICallback callback) {
		m_Callback = callback;
	}

	public void paint(Graphics2D g, Rectangle r) {
		if (m_Text == null)
			return;
		String text = m_Callback != null ? ArgumentMap.substitute(m_Text, m_Callback) : m_Text;
		Map<TextAttribute, Object> attrs = new HashMap<TextAttribute, Object>();
		if (m_Underline)
			attrs.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		if (m_Strikethrough)
			attrs.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		int style = (m_Bold ? Font.BOLD : 0) | (m_Italic ? Font.ITALIC : 0);
		Font font = new Font(m_FontName, style, m_FontSize).deriveFont(attrs);
		g.setFont(font);
		g.setColor(m_Color);
		FontMetrics fm = g.getFontMetrics(font);
		int x = r.x + m_X;
		if ("center".equals(m_Align))
			x -= fm.stringWidth(text) / 2;
		else if ("right".equals(m_Align))
			x -= fm.stringWidth(text);
		g.drawString(text, x, r.y + m_Y);
	}

	private static int toInt(String s, int def) {
		try {
			return s != null ? Integer.parseInt(s.trim()) : def;
		}
		catch (NumberFormatException ex) {
			return def;
		}
	}

	private String m_Text;
	private int m_X;
	private int m_Y;
	private String m_FontName = Font.DIALOG;
	private int m_FontSize = 12;
	private boolean m_Bold;
	private boolean m_Italic;
	private boolean m_Underline;
	private boolean m_Strikethrough;
	private Color m_Color = Color.black;
	private String m_Align;
	private ArgumentMap.ICallback m_Callback;
}
