/*
 * Docks title text on one edge of the map view. getViewSize, called from doLayout, substitutes
 * arguments into the title, lays the text out wrapped to the strip's length and reports the
 * strip's thickness. paint then renders the already built layout into m_Rect, rotated for side
 * edges. setTitle must be called before layout.
 */
package com.alvator.map.view;

import com.alvator.data2.ArgumentMap;
import com.alvator.graphics.TextAlignment;
import com.alvator.graphics.text.TextBuilder;
import com.alvator.map.model.Font;
import com.alvator.map.model.Title;
import com.alvator.ui.StandardColor;
import com.alvator.util.StringUtil;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

public class TitleView
	extends AbstractView
{
	private Title m_Title;
	private ArgumentMap.ICallback m_Callback;
	private TextBuilder m_TextBuilder = new TextBuilder();
	
	public TitleView()
	{
		m_TextBuilder.setAlignment(TextAlignment.CENTER);
		m_TextBuilder.setCanGrow(true);
	}
	
	public void setTitle(Title t)
	{
		m_Title = t;
	}
	
	public void setSubstitution(ArgumentMap.ICallback callback)
	{
		m_Callback = callback;
	}
	
	public void paint(Graphics2D g2)
	{
		if (m_Rect == null) return;
		if (isHorizontal())
		{
			m_TextBuilder.render(g2, m_Rect.x, m_Rect.y, 0, false);
		}
		else
		{
			g2.translate(m_Rect.x, m_Rect.y);
				// Rotating -90 degrees about the strip's bottom-left corner makes the text run
				// upward inside it; the steps are undone in reverse order.
				g2.translate(0, m_Rect.height);
				g2.rotate(-Math.PI/2.0);
					m_TextBuilder.render(g2, 0.0f, 0.0f, 0, false);
				g2.rotate(Math.PI/2.0);
				g2.translate(0, -m_Rect.height);
			g2.translate(-m_Rect.x, -m_Rect.y);
		}
	}
	
	protected String getLocation()
	{
		return m_Title.getLocation();
	}
	
	protected Dimension getViewSize(Rectangle rc)
	{
		String text = substitute(m_Title.getText());
		if (StringUtil.isEmpty(text))
		{
			m_TextBuilder.setText(null);
			// Empty text gives a zero-size strip, though doLayout still reserves its 10-pixel gap.
			return new Dimension(0, 0);
		}
		else
		{
			Font f = m_Title.getFont();
			AttributedString as = new AttributedString(text);
			as.addAttribute(TextAttribute.FONT, f.getAWTFont());
			as.addAttribute(TextAttribute.FOREGROUND, StandardColor.lookup(f.getColor()));
			m_TextBuilder.setText(as);
		}
		
		boolean horizontal = isHorizontal();
		if (horizontal)
		{
			// Wraps to the strip's length with unlimited height, so the thickness comes from the
			// laid-out text; an actual height of 23.2 gives 24 pixels.
			m_TextBuilder.setDimension(rc.width, (float)Integer.MAX_VALUE);
		}
		else
		{
			m_TextBuilder.setDimension(rc.height, (float)Integer.MAX_VALUE);
		}
		
		// Layout uses an identity transform with antialiasing and fractional metrics turned on.
		FontRenderContext frc = new FontRenderContext(null, true, true);
		m_TextBuilder.buildLayouts(frc, 0);
		
		if (horizontal)
		{
			return new Dimension(rc.width, (int)Math.ceil(m_TextBuilder.getActualHeight()));
		}
		else
		{
			return new Dimension((int)Math.ceil(m_TextBuilder.getActualHeight()), rc.height);
		}
	}
	
	private String substitute(String s)
	{
		if (m_Callback != null)
		{
			return ArgumentMap.substitute(s, m_Callback);
		}
		else return s;
	}
}
