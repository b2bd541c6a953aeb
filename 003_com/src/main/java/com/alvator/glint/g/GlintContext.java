/*
 * Keeps the drawing state for one AWT Graphics. It holds registries of colours, fonts, images,
 * pens and strings whose ids are their list indices, a stack of nested links whose shapes collect
 * into a URLMap, and a stack of saved clip rectangles. Entries are only appended, never removed,
 * so an id once handed out stays valid for the life of the context. Colour and font changes go
 * through it so it can skip repeated colour sets and remember whether the current font is
 * underlined.
 */
package com.alvator.glint.g;

import com.alvator.glint.Color;
import com.alvator.glint.Font;
import com.alvator.glint.GraphicsCodes;
import com.alvator.glint.IGlint;
import com.alvator.glint.Image;
import com.alvator.glint.Pen;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class GlintContext implements GraphicsCodes
{
	public final Graphics g;	// Associated Graphics object
	
	/**
	 * Index 0 of pens and colours is taken before any add call, so ids from addPen and addColor
	 * start at 1 and GlintGraphics can read id 0 as no border or no fill.
	 */
	public GlintContext(Graphics g)
	{
		this.g = g;
		g.setColor(java.awt.Color.black);
		m_Pens.add(Pen.NONE);		// Ensure NONE always exists
		m_Colors.add(Color.NONE);	// Ensure NONE always exists
	}
	
	public URLMap getURLMap()
	{
		return m_URLMap;
	}

	public IGlint.ColorId addColor(Color c)
	{
		// The id is the list size before the append, so the first font gets 0 and the next 1;
		// colours and pens start at 1 because of the constructor.
		IGlint.ColorId id = new IGlint.ColorId(m_Colors.size());
		m_Colors.add(c);
		return id;
	}

	public IGlint.FontId addFont(Font f)
	{
		IGlint.FontId id = new IGlint.FontId(m_Fonts.size());
		m_Fonts.add(f);
		return id;
	}
	
	public IGlint.ImageId addImage(Image im)
	{
		IGlint.ImageId id = new IGlint.ImageId(m_Images.size());
		m_Images.add(im);
		return id;
	}

	public IGlint.PenId addPen(Pen p)
	{
		IGlint.PenId id = new IGlint.PenId(m_Pens.size());
		m_Pens.add(p);
		return id;
	}

	/**
	 * Looks the colour up by list index; an id past the end makes the list throw
	 * IndexOutOfBoundsException.
	 */
	public void setColor(short id)
	{
		setColor(m_Colors.get(id).getAWTColor());
	}
	
	public void setColor(java.awt.Color color)
	{
		// Compared by reference, so an equal but distinct Color object still reaches g;
		// m_CurrentColor starts null, so the first call always sets g.
		if (m_CurrentColor != color)
		{
			m_CurrentColor = color;
			g.setColor(color);
		}
	}
	
	public void setFont(IGlint.FontId id)
	{
		Font f = m_Fonts.get(id.id);
		g.setFont(f.getAWTFont());
		m_IsFontUnderlined = f.isUnderlined();
	}
	
	public Font getFont(IGlint.FontId id)
	{
		return m_Fonts.get(id.id);
	}
	
	public Color getColor(IGlint.ColorId id)
	{
		return m_Colors.get(id.id);
	}
	
	public Image getImage(IGlint.ImageId id)
	{
		return m_Images.get(id.id);
	}

	public Pen getPen(IGlint.PenId id)
	{
		return m_Pens.get(id.id);
	}
	
	public boolean isFontUnderlined()
	{
		return m_IsFontUnderlined;
	}

	public boolean hasURL()
	{
		return m_CurrentURL!=null;
	}
	
	public void setURL(String url, String description)
	{
		// The link already open is pushed, and the new one collects shapes until its resetURL.
		if (m_CurrentURL!=null) m_URLs.push(m_CurrentURL);
		m_CurrentURL = new URLMap.URLStruct(url, description);
	}
	
	public void resetURL()
	{
		// Closes the innermost link: its struct, with the shapes gathered, goes into the URL map,
		// and the enclosing link, if any, becomes current again, so each setURL pairs with one
		// resetURL.
		m_URLMap.addURLStruct(m_CurrentURL);
		if (m_URLs.size()>0) m_CurrentURL = m_URLs.pop();
		else m_CurrentURL = null;
	}
	
	public  void addURLShape(Shape s)
	{
		if (m_CurrentURL!=null) m_CurrentURL.addShape(s);
	}
	
	public void pushClip(Rectangle rc)
	{
		// Rectangles come back in reverse order of pushing; popping an empty stack throws
		// EmptyStackException.
		m_ClipRects.push(rc);
	}
	
	public Rectangle popClip()
	{
		Rectangle rc = m_ClipRects.pop();
		return rc;
	}
	
	public IGlint.StringId addString()
	{
		IGlint.StringId id = new IGlint.StringId(m_Strings.size());
		// Reserves a slot with an empty string so the id exists before its text is known;
		// setString replaces it later.
		m_Strings.add("");
		return id;
	}

	public void setString(IGlint.StringId id, String s)
	{
		m_Strings.set(id.id, s);
	}
	
	public String getString(IGlint.StringId id)
	{
		return m_Strings.get(id.id);
	}

	////////////////////////////////////////////////////////////////

	private final URLMap m_URLMap = new URLMap();
	
	private final List<Color>	m_Colors = new ArrayList<Color>();
	private final List<Font>	m_Fonts = new ArrayList<Font>();
	private final List<Image>	m_Images = new ArrayList<Image>();
	private final List<Pen>		m_Pens = new ArrayList<Pen>();
	private final List<String>	m_Strings = new ArrayList<String>();

	private final Stack<URLMap.URLStruct>	m_URLs = new Stack<URLMap.URLStruct>();
	private final Stack<Rectangle>	m_ClipRects = new Stack<Rectangle>();
	
	/**
	 * Innermost open link, null outside any setURL/resetURL pair.
	 */
	private URLMap.URLStruct m_CurrentURL;
	private java.awt.Color m_CurrentColor;
	private boolean m_IsFontUnderlined;
}
