/*
 * Shows a three-colour gradient preview and stores it as a config string of the form
 * gradient3(a|b|c). Three ColorViewPanel swatches start as red, green and blue, and one CodeBlock
 * bound to the canvas and the name "repaint" is registered as the change listener on all three.
 * The canvas reads the swatches' current colours each time it paints. setConfig and getConfig move
 * colours between the swatches and the string through StandardColor.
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

class Gradient3Panel extends JPanel implements ColoringPanel.AlgorithmPanel
	{
	public Gradient3Panel ()
		{
		setLayout (m_Layout);
		m_First = new ColorViewPanel ();
		m_First.setColor (Color.RED);
		m_First.setName ("first");
		m_Second = new ColorViewPanel ();
		m_Second.setColor (Color.GREEN);
		m_Second.setName ("second");
		m_Third = new ColorViewPanel ();
		m_Third.setColor (Color.BLUE);
		m_Third.setName ("third");
		m_Canvas = new Gradient3Canvas ();
		CodeBlock repaintCanvas = new CodeBlock (m_Canvas, "repaint");
		m_First.addChangeListener (repaintCanvas);
		m_Second.addChangeListener (repaintCanvas);
		m_Third.addChangeListener (repaintCanvas);
		add (SwingFactory.newLabel ("first-label"));
		add (m_First);
		add (SwingFactory.newLabel ("second-label"));
		add (m_Second);
		add (SwingFactory.newLabel ("third-label"));
		add (m_Third);
		add (m_Canvas);
		// Placement runs after every component has been added, because the constraints find
		// components by the names set with setName.
		positionComponents ();
		}

	private void positionComponents ()
		{
		m_Layout.stickLeft ("first-label");
		m_Layout.stickTop ("first");
		m_Layout.vCenter ("first-label", "first");
		// The first swatch is placed to the right of all three labels, 10 apart; the second and
		// third swatches align below it, 5 apart each.
		m_Layout.putRight ("first", "first-label,second-label,third-label", 10);
		m_Layout.stickRight ("first");
		m_Layout.stickLeft ("second-label");
		m_Layout.vCenter ("second-label", "second");
		m_Layout.alignBelow ("second", "first", 5);
		m_Layout.stickRight ("second");
		m_Layout.stickLeft ("third-label");
		m_Layout.vCenter ("third-label", "third");
		m_Layout.alignBelow ("third", "second", 5);
		m_Layout.stickRight ("third");
		// The canvas takes the remaining space below the third swatch, with a 10-pixel margin on
		// each side.
		m_Layout.putBelow ("gradient", "third", 10);
		m_Layout.stickLeft ("gradient", 10);
		m_Layout.stickRight ("gradient", 10);
		m_Layout.stickBottom ("gradient", 10);
		}

	final ArchLayout m_Layout = new ArchLayout();
	final ColorViewPanel m_First;
	final ColorViewPanel m_Second;
	final ColorViewPanel m_Third;
	final Gradient3Canvas m_Canvas;

	public class Gradient3Canvas extends JComponent
		{
		public Gradient3Canvas ()
			{
			setName ("gradient");
			setBorder (BorderFactory.createEmptyBorder (10, 10, 10, 10));
			}

		@Override
		protected void paintComponent (Graphics g)
			{
			Dimension sz = getSize ();
			// A zero-sized component is skipped so that nothing is drawn into an empty area.
			if (sz.width > 0 && sz.height > 0)
				{
				g.setColor (Color.white);
				g.fillRect (0, 0, sz.width, sz.height);
				g.setColor (Color.gray);
				int x = 0;
				int y = 0;
				// Gray squares of BOX pixels go on a white ground, and each row starts on the
				// opposite phase, which makes a checkerboard. The gradient fills below cover it,
				// so it shows only where a chosen colour is not opaque.
				boolean start = true;
				while (y < sz.height)
					{
					boolean on = start;
					while (x < sz.width)
						{
						if (on)
							g.fillRect (x, y, BOX, BOX);
						x = x + BOX;
						on = !on;
						}
					x = 0;
					y = y + BOX;
					start = !start;
					}
				Color first = m_First.getColor ();
				Color second = m_Second.getColor ();
				Color third = m_Third.getColor ();
				// The left half blends first to second and the right half blends second to third,
				// so the middle colour sits at the centre. For a width of 201, halfWidth is 100
				// and the second colour is reached at x = 100.
				int halfWidth = sz.width / 2;
				GradientPaint p1 = new GradientPaint (0, 0, first, halfWidth, 0, second);
				((Graphics2D)g).setPaint (p1);
				g.fillRect (0, 0, sz.width/2, sz.height);
				GradientPaint p2 = new GradientPaint (halfWidth, 0, second, sz.width, 0, third);
				((Graphics2D)g).setPaint (p2);
				g.fillRect (halfWidth, 0, sz.width, sz.height);
				}
			}

		private static final int BOX = 12;
		}

	@Override
	public void setConfig (String s)
		{
		if (s.startsWith ("gradient3("))
			{
			// The prefix "gradient3(" is 10 characters long. For "gradient3(red|green|blue)" this
			// leaves "red|green|blue" once the closing bracket is cut. That splits into three
			// names, each trimmed and looked up. Strings without the prefix leave the colours
			// unchanged.
			String buffer = s.substring(10).trim ();
			if (buffer.endsWith (")"))
				buffer = buffer.substring (0, buffer.length()-1).trim ();
			String[] ss = buffer.split ("\\|");
			m_First.setColor (StandardColor.lookup (ss[0].trim ()));
			m_Second.setColor (StandardColor.lookup (ss[1].trim ()));
			m_Third.setColor (StandardColor.lookup (ss[2].trim ()));
			}
		}

	@Override
	public String getConfig ()
		{
		String first = StandardColor.getColorName (m_First.getColor ());
		String second = StandardColor.getColorName (m_Second.getColor ());
		String third = StandardColor.getColorName (m_Third.getColor ());
		// Builds the same format that setConfig parses, with the colour names in first, second,
		// third order.
		return ("gradient3(" + first + '|' + second + '|' + third + ')');
		}

	@Override
	public boolean isContinuousRangeSupported ()
		{
		return true;
		}
	}
