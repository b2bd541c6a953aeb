/*
 * Provides the two-colour gradient card: two colour pickers, starting at red and yellow, and a
 * preview canvas that paints a horizontal gradient between them. A change in either picker
 * triggers a repaint of the canvas through a CodeBlock. The configuration is read and written as
 * gradient2(first|second), with colours converted by StandardColor.lookup and getColorName.
 */
package com.alvator.map.wizard.color;

import com.alvator.arch.ui.ArchLayout;
import com.alvator.ui.ColorViewPanel;
import com.alvator.ui.StandardColor;
import com.alvator.ui.SwingFactory;
import com.alvator.util.CodeBlock;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

@SuppressWarnings( "serial" )
class Gradient2Panel
	extends JPanel
	implements ColoringPanel.AlgorithmPanel
{
	public Gradient2Panel()
	{
		setLayout( m_Layout );

		m_First = new ColorViewPanel();
		m_First.setColor( Color.RED );
		m_First.setName( "first" );

		m_Second = new ColorViewPanel();
		m_Second.setColor( Color.YELLOW );
		m_Second.setName( "second" );

		m_Canvas = new Gradient2Canvas();

		// One CodeBlock that calls m_Canvas.repaint serves as the change listener for both
		// pickers.
		CodeBlock repaintCanvas = new CodeBlock( m_Canvas,"repaint" );
		m_First.addChangeListener( repaintCanvas );
		m_Second.addChangeListener( repaintCanvas );

		add( SwingFactory.newLabel( "first-label" ) );
		add( m_First );
		add( SwingFactory.newLabel( "second-label" ) );
		add( m_Second );
		add( m_Canvas );

		m_Layout.stickLeft( "first-label" );
		m_Layout.stickTop( "first" );
		m_Layout.vCenter( "first-label","first" );
		m_Layout.putRight( "first","first-label,second-label", 10 );
		m_Layout.stickRight( "first" );

		m_Layout.stickLeft( "second-label" );
		m_Layout.vCenter( "second-label","second" );
		m_Layout.alignBelow( "second","first", 5 );
		m_Layout.stickRight( "second" );

		// The canvas fills the space below the second picker, with 10-pixel gaps to the left,
		// right and bottom edges.
		m_Layout.putBelow( "gradient","second", 10 );
		m_Layout.stickLeft( "gradient", 10 );
		m_Layout.stickRight( "gradient", 10 );
		m_Layout.stickBottom( "gradient", 10 );
	}

	//---------------------------------------------------------------------
	//  Implementation of ColoringPanel.AlgorithmPanel
	//---------------------------------------------------------------------

	public void setConfig( String s )
	{
		// Input not starting with gradient2( is ignored. For gradient2(Red|Blue), the 10-character
		// prefix and the closing parenthesis are cut and the rest is split on |, giving Red for
		// the first picker and Blue for the second.
		if ( s.startsWith( "gradient2(" ) )
		{
			String   buffer = s.substring( 10 ).trim();
			String[] ss;

			if ( buffer.endsWith( ")" ) )
			{
				buffer = buffer.substring( 0,buffer.length() - 1 ).trim();
			}

			ss = buffer.split( "\\|" );
			m_First.setColor( StandardColor.lookup( ss[ 0 ].trim() ) );
			m_Second.setColor( StandardColor.lookup( ss[ 1 ].trim() ) );
		}
	}

	public String getConfig()
	{
		// Produces gradient2(first|second) from the pickers' current colours, using the names
		// StandardColor gives them.
		String first  = StandardColor.getColorName( m_First.getColor() );
		String second = StandardColor.getColorName( m_Second.getColor() );

		return "gradient2(" + first + '|' + second + ")";
	}

	public boolean isContinuousRangeSupported()
	{
		return true;
	}

	public class Gradient2Canvas
		extends JComponent
	{
		/**
		 * Side length in pixels of each checkerboard square.
		 */
		private static final int BOX = 12;

		public Gradient2Canvas()
		{
			setName( "gradient" );
			setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		}

		protected void paintComponent( Graphics g )
		{
			Dimension sz = getSize();

			// Nothing is drawn while the component has no area.
			if ( ( sz.width > 0 ) &&
			     ( sz.height > 0 ) )
			{
				g.setColor( Color.white );
				g.fillRect( 0, 0, sz.width, sz.height );

				g.setColor( Color.gray );

				// Draws a checkerboard of BOX-sized gray squares on white. start flips for each
				// row, so the squares alternate both across and down.
				int     x     = 0;
				int     y     = 0;
				boolean start = true;
				boolean on;

				while ( y < sz.height )
				{
					on = start;

					while ( x < sz.width )
					{
						if ( on )
						{
							g.fillRect( x, y, BOX, BOX );
						}

						x += BOX;
						on = !on;
					}

					x = 0;
					y += BOX;
					start = !start;
				}

				Color        first  = m_First.getColor();
				Color        second = m_Second.getColor();
				// The gradient runs from the first colour at x=0 to the second at the right edge
				// and is constant down each column. It covers the whole area, so the checkerboard
				// shows through only where the colours are translucent.
				GradientPaint p      =
					new GradientPaint( 0, 0, first, sz.width, 0, second );

				( (Graphics2D) g ).setPaint( p );
				g.fillRect( 0, 0, sz.width, sz.height );
			}
		}
	}

	final ArchLayout m_Layout  = new ArchLayout();
	final ColorViewPanel m_First;
	final ColorViewPanel m_Second;
	final Gradient2Canvas m_Canvas;
}
