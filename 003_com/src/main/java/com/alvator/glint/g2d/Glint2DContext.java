/*
 * Holds the resource tables and drawing state used to replay Glint commands onto a Graphics2D.
 * Colours, fonts, images, pens and strings are stored in lists whose index is the id returned by
 * the add methods, and later set or get calls look them up by that id. The class also tracks the
 * current colour, nested link regions that end up in the URL map, and a stack of clip shapes.
 */
package com.alvator.glint.g2d;

import com.alvator.glint.Color;
import com.alvator.glint.Font;
import com.alvator.glint.GraphicsCodes;
import com.alvator.glint.IGlint;
import com.alvator.glint.Image;
import com.alvator.glint.Pen;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class Glint2DContext implements GraphicsCodes
{
	public Glint2DContext(Graphics2D g)
	{
		this.g = g;
        this.g.setColor(java.awt.Color.black);

        // Index 0 of the pen and colour lists holds the NONE entries, so the first addPen or
        // addColor returns id 1, while fonts, images and strings start at 0.
        m_Pens.add(Pen.NONE);
        m_Colors.add(Color.NONE);
	}

	public URLMap getURLMap()
	{
		return m_URLMap;
	}

	public IGlint.ColorId addColor(Color c)
	{
		// The id is the list size before adding, so ids follow insertion order and are never
		// reused.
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

	public void setColor(short id)
	{
		setColor(m_Colors.get(id).getAWTColor());
	}

	public void setColor(java.awt.Color color)
	{
		// The check compares references, so a different Color object with the same value is still
		// passed to g. A null colour is recorded but not applied, and g keeps its previous colour
		// until a non-null one arrives.
		if (m_CurrentColor != color)
		{
			m_CurrentColor = color;

			if (color != null)
			{
				g.setColor(color);
			}
		}
	}

	public void setFont(IGlint.FontId id)
	{
        Font f = m_Fonts.get(id.id);

		g.setFont(f.getAWTFont());

		// Kept so that isFontUnderlined and isFontStrikethrough can report them for the current
		// font.
		m_IsFontUnderlined = f.isUnderlined();
		m_IsFontStrikethrough = f.isStrikethrough();
	}

	public void setPen(IGlint.PenId id)
	{
        Pen pen = m_Pens.get(id.id);

        // A null entry leaves both colour and stroke unchanged.
        if (pen != null)
        {
            setColor(pen.getColor().getAWTColor());
            g.setStroke(getStroke(pen));
        }
	}
	
	private Stroke getStroke(Pen p)
	{
	    // A stroke is built once per Pen key by GlintGraphics2D.getStroke and reused afterwards.
	    Stroke s = m_Strokes.get(p);
	    
	    if (s == null)
	    {
	        s = GlintGraphics2D.getStroke(p.getWidth(), p.getStyle());
	        m_Strokes.put(p, s);
	    }
	    
	    return s;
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

	public boolean isFontStrikethrough()
	{
		return m_IsFontStrikethrough;
	}

	public boolean hasURL()
	{
		return m_CurrentURL != null;
	}

	public void setURL(String url, String description)
	{
		// Nesting: setURL(A), setURL(B), resetURL stores B and makes A current again; a second
		// resetURL stores A and leaves no current URL.
		if (m_CurrentURL != null)
		{
			m_URLs.push(m_CurrentURL);
		}

		m_CurrentURL = new URLMap.URLStruct(url, description);
	}

	public void resetURL()
	{
		if (m_CurrentURL != null)
		{
			// A region is stored in the map only when it is closed; resetURL with no current URL
			// does nothing.
			m_URLMap.addURLStruct(m_CurrentURL);

			if (m_URLs.size() > 0)
			{
				m_CurrentURL = m_URLs.pop();
			}
			else
			{
				m_CurrentURL = null;
			}
		}
	}

	public void addURLShape(Shape s)
	{
		// Shapes drawn outside any link are not recorded, and inside nested links they go only to
		// the innermost one.
		if (m_CurrentURL != null)
		{
			m_CurrentURL.addShape(s);
		}
	}

	public void pushClip(Shape s)
	{
		m_ClipRects.push(s);
	}

	public Shape popClip()
	{
		// Stack.pop throws EmptyStackException when nothing has been pushed.
		return m_ClipRects.pop();
	}

	public IGlint.StringId addString()
	{
		IGlint.StringId id = new IGlint.StringId(m_Strings.size());
		// The slot is reserved with an empty string until setString fills it.
		m_Strings.add("");

		return id;
	}

	public void setString(IGlint.StringId id, String s)
	{
		m_Strings.set(id.id, s);
	}

	public String getString(IGlint.StringId id)
	{
		// An id past the end returns null instead of throwing.
		if (id.id >= m_Strings.size())
		{
			return null;
		}

		return m_Strings.get(id.id);
	}

	public final Graphics2D g;

	private final URLMap m_URLMap = new URLMap();

    private final List<Color> m_Colors = new ArrayList<Color>();
	private final List<Font> m_Fonts = new ArrayList<Font>();
    private final List<Image> m_Images = new ArrayList<Image>();
    private final List<Pen> m_Pens = new ArrayList<Pen>();
	private final List<String> m_Strings = new ArrayList<String>();
	private final Map<Pen, Stroke> m_Strokes = new HashMap<Pen, Stroke>();
	private final Stack<URLMap.URLStruct> m_URLs = new Stack<URLMap.URLStruct>();
	private final Stack<Shape> m_ClipRects = new Stack<Shape>();

	private URLMap.URLStruct m_CurrentURL;
	private java.awt.Color m_CurrentColor;

	private boolean m_IsFontUnderlined;
	private boolean m_IsFontStrikethrough;
}
