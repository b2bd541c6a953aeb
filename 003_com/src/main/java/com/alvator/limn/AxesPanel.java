/*
 * Shows three horizontal sliders for x, y and z above a label in a four-row grid. Any slider
 * change is rebroadcast as a "value" property change carrying the current triple as an int array.
 * Slider ranges come from the given Range objects, and each slider starts at 0.
 */
package com.alvator.limn;

import java.awt.GridLayout;
import java.awt.event.AdjustmentEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AxesPanel extends JPanel implements ChangeListener
{
	private static final long serialVersionUID = 8959077427723505783L;

	private JSlider m_X;
	private JSlider m_Y;
	private JSlider m_Z;
	private JLabel m_Label;

	public AxesPanel (Range x, Range y, Range z)
	{
		setLayout (new GridLayout ( 4, 1));
		m_X = scroll ( "x", x);
		m_Y = scroll ( "y", y);
		m_Z = scroll ( "z", z);
		m_Label = new JLabel ( "(0,0,0)");
		add (m_Label);
	}

	/**
	 * Each setValue that changes a slider fires stateChanged, so listeners may see up to three
	 * "value" events, the first two with intermediate triples.
	 */
	public void setValues ( int x, int y, int z)
	{
		m_X.setValue (x);
		m_Y.setValue (y);
		m_Z.setValue (z);
	}

	public void stateChanged ( ChangeEvent e)
	{
		int x = m_X.getValue();
		int y = m_Y.getValue();
		int z = m_Z.getValue();
		m_Label.setText ( "(" + x + "," + y + "," + z + ")");
		// A null old value makes firePropertyChange always deliver the event, since it only skips
		// equal non-null old and new values.
		firePropertyChange ( "value", null, new int[] { x, y, z});
	}

	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		int x = m_X.getValue();
		int y = m_Y.getValue();
		int z = m_Z.getValue();
		m_Label.setText ( "(" + x + "," + y + "," + z + ")");
		firePropertyChange ( "value", null, new int[] { x, y, z});
	}

	private JSlider scroll ( String name, Range range)
        {
                JSlider sb = new JSlider(JSlider.HORIZONTAL);

		sb.setName (name);
                sb.setMinimum(range.min);
                sb.setMaximum(range.max);
                // The value is set before this panel registers as listener, so building the
                // sliders fires no events.
                sb.setValue(0);
		sb.addChangeListener (this);
		// Adding in call order puts x, y and z in the first three grid rows, with the label added
		// last beneath them.
		add(sb);
		return sb;
        }
}
