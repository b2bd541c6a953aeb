/*
 * Edits an ITextHolder's text in place on a component, acting as a KeyTool that receives forwarded
 * key and focus calls. The text lives in m_StringBuffer, with a selection running from the anchor
 * m_Down to the caret m_Up, and either may be the larger. It is laid out as a TextBlock at
 * m_Point, and m_Align 1 centres it. Each edit changes the buffer and indexes, calls buildRect to
 * relayout, and then calls updateDisplay, which pushes the whole text to the holder and redraws
 * directly on the component's Graphics.
 */
package com.alvator.awt;

import com.alvator.canvas.geometry.RectangleEx;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;

import org.apache.log4j.Logger;

public final 
class MultiLineStringEditor 
extends KeyTool {
    /**
     * Set by gotFocus and lostFocus; while it is false, draw shows only a light grey outline.
     */
    boolean m_Selected;
    Component m_Component;
    Point m_Point;
    ITextHolder m_TextHolder;
    String m_OriginalString;
    StringBuffer m_StringBuffer;
    TextBlock m_TextBlock;
    /**
     * Painted box in component coordinates: the text bounds plus the insets, with the last SHADOW
     * pixels on the right and bottom taken by the shadow.
     */
    RectangleEx m_Rect;
    int m_Down;
    int m_Up;
    int m_Align;

    static final int GAP = 5;
    static final int SHADOW = 3;
    static final int LEFTINSET = 2;
    static final int TOPINSET = 2;
    static final int RIGHTINSET = 6;
    static final int BOTTOMINSET = 4;
    /**
     * acceptChar refuses characters below this value and DEL, so typed Enter, Backspace, Tab and
     * Escape characters are left to keyPressed.
     */
    static final int MIN_CHAR = 28; //control characters
    
    /**
     * The whole original text starts selected (m_Down 0, m_Up its length) and is drawn at once
     * through getGraphics, so the component must already be displayable.
     */
    public MultiLineStringEditor ( Component comp, Point pt, ITextHolder holder, int align ) {
        super ();

        m_Component = comp;
        m_Point = pt;
        
        m_Rect = new RectangleEx ( pt );
        
        m_TextHolder = holder;
        m_OriginalString = m_TextHolder.getText ();
        m_StringBuffer = new StringBuffer ();
        
        if ( m_OriginalString != null )
            m_StringBuffer.append ( m_OriginalString );
            
        m_Align = align;
        
        m_Down = 0;
        m_Up = m_StringBuffer.length ();

        buildRect ();
        
        Graphics g = m_Component.getGraphics ();
		draw ( g );
		g.dispose ();
		
		assertValid ();
    }
    
    public void gotFocus () {
        m_Selected = true;
    }
    
    public void lostFocus () {
        m_Selected = false;
    }
    
    public RectangleEx getPaintRect () {
		return m_Rect;
	}

	/**
	 * Writes into m_Point, which is the Point passed to the constructor, and shifts m_Rect by the
	 * same offset without relayout or redraw; moving from (10,20) to (15,18) shifts it by (5,-2).
	 */
	public void setPoint ( Point pt ) {
	    if ( m_Point.x == pt.x && m_Point.y == pt.y )
	        return;
	        
	    int offx = pt.x - m_Point.x;
		int offy = pt.y - m_Point.y;
		
		m_Point.x = pt.x;
		m_Point.y = pt.y;
		
		m_Rect.move ( offx, offy );
	}

    /**
     * A press collapses the selection to the hit index; the redraw is skipped only when both ends
     * are already there.
     */
    public void selDown ( Point pt ) {
        int newDown = indexFromPixelPoint ( pt );
        if ( newDown != m_Down || newDown != m_Up ) {
            m_Down = newDown;
            m_Up = m_Down;
            
            updateDisplay ();
            assertValid ();
        }
    }
    
    /**
     * Dragging moves only the caret, so m_Down stays as the anchor and the selection spans both.
     */
    public void selUp ( Point pt ) {
        int newUp = indexFromPixelPoint ( pt );
        if ( newUp != m_Up ) {
            m_Up = newUp;
            updateDisplay ();
        
            assertValid ();
        }
    }
    
    public void selAll () {
		m_Down = 0;
		m_Up = m_StringBuffer.length ();
		updateDisplay ();
		
		assertValid ();
	}
    
    /**
     * Handles editing and navigation keys only, since printable characters come through keyTyped;
     * unlisted keys fall through to the final assertValid.
     */
    public void keyPressed ( KeyEvent e ) {
		int keyCode = e.getKeyCode ();
		switch ( keyCode ) {
		// Replaces any selection with a newline and puts the caret after it; "abcd" with the caret
		// at 2 becomes "ab\ncd" with the caret at 3.
		case KeyEvent.VK_ENTER:
		{
		    String s1 = getBeginString ();
		    String s2 = getEndString ();
		    
		    m_StringBuffer = new StringBuffer ();
			m_StringBuffer.append ( s1 );
			m_StringBuffer.append ( '\n' );
			m_StringBuffer.append ( s2 );
			
			m_Up = s1.length () + 1;
			m_Down = m_Up;
			
			buildRect ();
			updateDisplay ();
			break;
		}
		
		case KeyEvent.VK_BACK_SPACE:
		{
			// Without a selection, the caret first steps back one so the range covers the previous
			// character; at index 0 the method returns before assertValid.
			if ( m_Up == m_Down ) {
			    if ( m_Up == 0 )
			        return;
			        
			    m_Up--;
			}
				
			String s1 = getBeginString ();
			String s2 = getEndString ();
			
			m_StringBuffer = new StringBuffer ();
			m_StringBuffer.append ( s1 );
			m_StringBuffer.append ( s2 );
			
			m_Down = m_Up = s1.length ();
				
			buildRect ();
			updateDisplay ();
			break;
		}
		
		case KeyEvent.VK_ESCAPE:
		{
			m_StringBuffer = new StringBuffer ();
			
			if ( m_OriginalString != null )
				m_StringBuffer.append ( m_OriginalString );
			
			m_Down = 0;
			m_Up = m_StringBuffer.length ();

			buildRect ();
			updateDisplay ();
			break;
		}
		
		// Home and End go to the start or end of the whole text, not of the line; with Shift held,
		// the anchor stays and the selection grows.
		case KeyEvent.VK_HOME:
		{
			m_Up = 0;
			if ( !e.isShiftDown () )
				m_Down = m_Up;
				
			updateDisplay ();
			break;
		}
		
		case KeyEvent.VK_END:
		{
			m_Up = m_StringBuffer.length ();
			if ( !e.isShiftDown () )
				m_Down = m_Up;
				
			updateDisplay ();
			break;
		}
		
		case KeyEvent.VK_DELETE:
		{
			// Shift+Delete copies the selection before removing it, so it acts as cut.
			if ( e.isShiftDown () ) {
				copyToClipboard ();
			}
			
			// Without a selection, the range widens forward by one to remove the next character;
			// at the end of the text nothing is removed.
			if ( m_Up == m_Down ) {
				if ( m_Up == m_StringBuffer.length () )
					break;
					
				m_Up++;
			}
			
			String s1 = getBeginString ();
			String s2 = getEndString ();
				
			m_StringBuffer = new StringBuffer ();
			m_StringBuffer.append ( s1 );
			m_StringBuffer.append ( s2 );
				
			m_Up = s1.length ();
			m_Down = m_Up;
				
			buildRect ();
			updateDisplay ();
			break;
		}
		
		case KeyEvent.VK_LEFT:
		{
			if ( m_Up > 0 )
				m_Up--;
				
			if ( !e.isShiftDown () )
			    m_Down = m_Up;
            
			updateDisplay ();
			break;
		}
		
		case KeyEvent.VK_RIGHT:
		{
			if ( m_Up < m_StringBuffer.length () )
				m_Up++;
				
			if ( !e.isShiftDown () )
			    m_Down = m_Up;
            
			updateDisplay ();
			break;
		}
		
		case KeyEvent.VK_DOWN:
		{
			// Steps one font height down from the caret's pixel position and maps that point back
			// to an index. Below the last line this yields the text length, and VK_UP above the
			// first line yields 0.
			Point pt = pixelPointFromIndex ( m_Up );
			pt.y += m_TextBlock.fontHeight ();
			int newIndex = indexFromPixelPoint ( pt );
			if ( newIndex >= 0 ) {
				m_Up = newIndex;
				if ( !e.isShiftDown () )
				    m_Down = m_Up;
                
				updateDisplay ();
			}
			
			break;
		}
		
		case KeyEvent.VK_UP:
		{
			Point pt = pixelPointFromIndex ( m_Up );
			pt.y -= m_TextBlock.fontHeight ();
			int newIndex = indexFromPixelPoint ( pt );
			if ( newIndex >= 0 ) {
				m_Up = newIndex;
				if ( !e.isShiftDown () )
				    m_Down = m_Up;
                
				updateDisplay ();
			}
			
			break;
		}
		
		case KeyEvent.VK_INSERT:
		{
	    	// With both Shift and Ctrl held, the paste runs first and its selected result is then
	    	// copied.
	    	if ( e.isShiftDown () ) {
	    		pasteFromClipboard ();
	    	}

	    	if ( e.isControlDown () ) {
	    		copyToClipboard ();
	    	}
	    	
	    	break;
	    }
		}
		
		assertValid ();
    }
    
    public void keyReleased ( KeyEvent e ) {
    }
    
    /**
     * Before inserting, the selected range is cut out and the caret moved to its start. For
     * example, "hello" with 1..3 selected and 'X' typed becomes "hXlo" with the caret at 2.
     */
    public void keyTyped ( KeyEvent e ) {
        char ch = e.getKeyChar ();
        if ( !acceptChar ( ch ) )
            return;
            
		if ( m_Down != m_Up ) {
		    StringBuffer sb = new StringBuffer ();
		    sb.append ( getBeginString () );
		    sb.append ( getEndString () );
		    
			m_StringBuffer = sb;
			m_Up = Math.min ( m_Down, m_Up );
		}
		
		m_StringBuffer.insert ( m_Up, ch );
		m_Up++;
		m_Down = m_Up;
		
		buildRect ();
		updateDisplay ();
		
		assertValid ();
    }
    
	public void draw ( Graphics g ) {
		if ( !m_Selected )
		    drawOutline ( g );
		else
            drawEditor ( g );
	}
	
    boolean acceptChar ( char ch ) {
        return ch >= MIN_CHAR && ch != '\u007f';
    }
    
    void drawOutline ( Graphics g ) {
		g.setColor ( Color.lightGray );
		g.drawRect ( m_Rect.left, m_Rect.top, m_Rect.width () - SHADOW, m_Rect.height () - SHADOW );
    }
    
    /**
     * Paints a grey shadow offset by SHADOW, then a white bordered box over it and the text. It
     * then draws either a one-line-high blue caret or the blue selection highlight, and an empty
     * buffer shows neither.
     */
    void drawEditor ( Graphics g ) {
		RectangleEx rc = (RectangleEx)m_Rect.clone ();
		
		g.setColor ( Color.gray );
		g.fillRect ( rc.left + SHADOW, rc.top + SHADOW, rc.width () - SHADOW, rc.height () - SHADOW );
		g.setColor ( Color.white );
		g.fillRect ( rc.left, rc.top, rc.width () - SHADOW, rc.height () - SHADOW );
		g.setColor ( Color.black );
		g.drawRect ( rc.left, rc.top, rc.width () - SHADOW, rc.height () - SHADOW );
		
		// alignment 1 centres the text around m_Point
		if ( m_Align == 1 )
			m_TextBlock.drawCenter ( g, m_Point );
		else
			m_TextBlock.drawTop ( g, m_Point );
		
		if ( m_StringBuffer.length () == 0 )
		    return;
		    
	    if ( m_Down == m_Up ) {
			Point pt = pixelPointFromIndex ( m_Up );
			
			g.setColor ( Color.blue );
			g.drawLine ( pt.x, pt.y, pt.x, pt.y + m_TextBlock.fontHeight () );
		}
		else {
		    Point startPos = textPointFromIndex ( selStart () );
		    Point stopPos = textPointFromIndex ( selStop () );
		    
		    // A single-line selection is filled as one span. Otherwise the first line is filled
		    // from the start column to its end, each middle line in full, and the last line up to
		    // the stop column.
		    if ( startPos.y == stopPos.y ) {
		        Text txt = m_TextBlock.getLine ( startPos.y );
				drawSelectedLine ( g, txt, startPos.x, stopPos.x );
		    }
		    else {
		        Text txt = m_TextBlock.getLine ( startPos.y );
				drawSelectedLine ( g, txt, startPos.x, txt.m_Text.length () );
				
				for ( int i = startPos.y + 1; i <= stopPos.y - 1; ++i ) {
				    txt = m_TextBlock.getLine ( i );
				    drawSelectedLine ( g, txt, 0, txt.m_Text.length () );
				}
				
				txt = m_TextBlock.getLine ( stopPos.y );
				drawSelectedLine ( g, txt, 0, stopPos.x );
		    }
		}
	}
	
	/**
	 * Fills columns from..to of one line in blue, placing x by measured string widths, then
	 * redraws that text in white on top. y is used as the baseline, so the fill starts fontAscent
	 * above it.
	 */
	void drawSelectedLine ( Graphics g, Text txt, int from, int to ) {
	    String line = txt.m_Text;
	    Point pt = getTextOrigin ();
	    int y = pt.y + txt.m_StartPoint.y;
	    int x1 = pt.x + txt.m_StartPoint.x + m_TextBlock.stringWidth ( line.substring ( 0, from ) );
		int x2 = pt.x + txt.m_StartPoint.x + m_TextBlock.stringWidth ( line.substring ( 0, to ) );
		g.setColor ( Color.blue );
		
		g.fillRect ( x1, y - m_TextBlock.fontAscent (), x2 - x1, m_TextBlock.fontHeight () );
		g.setColor ( Color.white );
		String sel = line.substring ( from, to );
		if ( sel.length () > 0 )
			g.drawString ( sel, x1, y );
	}
	
	Point getTextOrigin () {
	    return new Point ( m_Rect.left + LEFTINSET, m_Rect.top + TOPINSET );
	}
	
	/**
	 * Gives the caret's top pixel: the row times the font height below the text origin, plus the
	 * line's start x and the width of the characters before the column.
	 */
	Point pixelPointFromIndex ( int idx ) {
	    Point pt = textPointFromIndex ( idx );
	    Text txt = m_TextBlock.getLine ( pt.y );
	    String line = txt.m_Text;
		Point pixelPt = getTextOrigin ();
		pixelPt.y += m_TextBlock.fontHeight () * pt.y;
		pixelPt.x += txt.m_StartPoint.x + m_TextBlock.stringWidth ( line.substring ( 0, pt.x ) );
		
		return pixelPt;
	}
	
	/**
	 * Points above the text give 0, and points below the last line give the text length; pt is
	 * shifted in place, so the caller's Point changes.
	 */
	int indexFromPixelPoint ( Point pt ) {
	    Point pixelPt = getTextOrigin ();
	    pt.x -= pixelPt.x;
	    pt.y -= pixelPt.y;
	    
	    if ( pt.y < 0 )
	        return 0;
	        
	    int y = pt.y / m_TextBlock.fontHeight ();
	    if ( y >= m_TextBlock.getNoLines () )
	        return m_StringBuffer.length ();
	        
	    Text txt = m_TextBlock.getLine ( y );
	    pt.x -= txt.m_StartPoint.x;
	    int x = Text.getIndexFromPixelPos ( txt.m_Text, m_TextBlock, pt.x );
	    return indexFromTextPoint ( new Point ( x, y ) );
	}
	
	Point textPointFromIndex ( int idx ) {
	    return m_TextBlock.getPos ( idx );
	}
	
	/**
	 * Counts one extra per earlier line for its newline; with the lines "ab" and "cde", point
	 * (1,1) gives 3 + 1 = 4.
	 */
	int indexFromTextPoint ( Point pt ) {
	    int idx = 0;
	    for ( int i = 0; i < pt.y; ++i ) {
	        idx += m_TextBlock.getLine ( i ).m_Text.length () + 1;
		}
		
		idx += pt.x;
		
		return idx;
	}
	
	void copyToClipboard() {
	    if ( m_Down != m_Up ) {
	        Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard ();
			StringSelection ss = new StringSelection ( getSelectedString () );
			c.setContents ( ss, ss );
	    }
	}
	
	/**
	 * Replaces the selection with the clipboard string and leaves the pasted text selected, with
	 * m_Down at its start and m_Up at its end. Content that cannot be read as a string is logged
	 * and ignored.
	 */
	void pasteFromClipboard () {
	    Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard ();
		Transferable t = c.getContents ( this );
		
		if ( t != null ) {
			try {
			    String s = (String)t.getTransferData ( DataFlavor.stringFlavor );
				m_Down = selStart ();
				m_Up = selStop ();
				
				String str = getBeginString () + s + getEndString (); 
      			
      			m_Up = m_Down + s.length ();
				m_StringBuffer = new StringBuffer ( str );
				
				buildRect ();
				updateDisplay ();
				
				assertValid ();
			}
			catch ( Exception e ) {
                Logger.getLogger ( MultiLineStringEditor.class ).warn ( "MultiLineStringEditor: Couldn't get clipboard contents in format: " +
					DataFlavor.stringFlavor.getHumanPresentableName (), e );
			}
		}
	}
    
    protected String getString () {
        return m_StringBuffer.toString ();
    }
    
    /**
     * Returns the text before the selection, with the start clamped to the buffer length;
     * getEndString likewise returns "" once the stop index reaches the end.
     */
    protected String getBeginString () {
        int start = Math.min ( m_StringBuffer.length (), selStart () );
        if ( start == 0 )
            return "";
            
        String s = m_StringBuffer.toString ();
        return s.substring ( 0, start );
    }
    
    protected String getSelectedString () {
        if (m_Down == m_Up)
            return "";
        
        String s = m_StringBuffer.toString ();
        return s.substring ( selStart (), selStop () );
    }
    
    protected String getEndString () {
        String s = m_StringBuffer.toString ();
        int stop = selStop ();
        if ( stop >= s.length () )
            return "";
            
        return s.substring ( stop );
    }
    
    protected String getDisplayString () {
        return getString ();
    }
    
    protected void updateDisplay () {
        m_TextHolder.setText ( getString() );
		Graphics g = m_Component.getGraphics ();
		draw ( g );
		g.dispose ();
    }
    
    /**
     * Maps m_Rect through the Graphics transform into device bounds and asks the component to
     * repaint them, one pixel wider.
     */
    protected void invalidateRect () {
        Graphics2D g2 = (Graphics2D) m_Component.getGraphics ();
        AffineTransform at = g2.getTransform ();

		g2.dispose ();
		
        Rectangle rc = new Rectangle ( m_Rect.left, m_Rect.top, m_Rect.width(), m_Rect.height() );
        Rectangle rc2 = at.createTransformedShape ( rc ).getBounds();
        m_Component.repaint ( rc2.x - 1, rc2.y - 1, rc2.width + 1, rc2.height + 1 );
    }
    
    /**
     * Relayouts the current text and pads the block's rectangle by the insets; a zero-width block
     * is first widened by LEFTINSET on each side, so a box still shows.
     */
    protected void buildRect () {
        String s = getDisplayString ();
        m_TextBlock = TextBlock.buildTextBlock ( s );
        
        RectangleEx rc;

		// alignment 1 centres the text around m_Point
		if ( m_Align == 1 ) {
			rc = m_TextBlock.getPaintRectCenter ( m_Point );
		}
		else {
			rc = m_TextBlock.getPaintRectTop ( m_Point );
		}
		
		if (rc.width () == 0) {
			rc.left -= LEFTINSET;
			rc.right += LEFTINSET;
		}
		
		rc.left -= LEFTINSET;
		rc.top -= TOPINSET;
		rc.right += RIGHTINSET;
		rc.bottom += BOTTOMINSET;

		// The old area is repainted only when the old box reached further left or lower than the
		// new one.
		if ( m_Rect.left < rc.left || m_Rect.bottom > rc.bottom ) {
		    invalidateRect ();
		}
		
		m_Rect = rc;
		assertValid ();
    }
    
    protected int selStart () {
		return Math.min ( m_Down, m_Up );
    }

    protected int selStop () {
		return Math.max ( m_Down, m_Up );
    }
    
    /**
     * These checks run only when assertions are enabled with -ea.
     */
    void assertValid () {
        int size = m_StringBuffer.length ();
        assert m_Down >= 0;
        assert m_Up >= 0;
        assert m_Down <= size;
        assert m_Up <= size;
    }
}
