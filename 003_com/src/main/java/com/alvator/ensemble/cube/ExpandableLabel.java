/*
 * A header panel that shows a text label, optionally led by a tree toggle button and optionally
 * followed by a secondary label that is visible only while expanded. The private VCenterLayout
 * places the children from the button state and m_LabelHeight. Button clicks and setExpanded reach
 * listeners through m_ChangeSupport, and the user object lets owners map a label back to its tree
 * node.
 */
package com.alvator.ensemble.cube;

import com.alvator.i18n.I18NBypass;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;

public class ExpandableLabel extends JPanel
{
	/**
	 * Values for expandDirection; layout treats any value other than HORIZONTAL like the vertical
	 * case.
	 */
	public static int HORIZONTAL = 1;
	public static int VERTICAL = 2;
	
	public ExpandableLabel(Font font, Color c, boolean button, String s)
	{
		setLayout(new VCenterLayout());
		setOpaque(true);
		m_Label = I18NBypass.newLabel(s);
		m_Label.setFont(font);
		m_Label.setForeground(c);
		
		if (button)
		{
			m_Button = new TreeButton();
			add(m_Button);
			// The button starts selected, so a label with a button begins expanded.
			m_Button.setSelected(true);
			m_Button.addActionListener(m_ChangeSupport);
		}
		
		add(m_Label);
	}
	
	/**
	 * The secondary label is added after the primary one, and align is passed straight to
	 * setHorizontalAlignment.
	 */
	public ExpandableLabel(Font font, Color c, boolean button, String s, String secondaryValue,
		int expandDirection, int align, boolean after)
	{
		this(font, c, button, s);
		m_ExpandDirection = expandDirection;
		m_Label2 = I18NBypass.newLabel(secondaryValue);
		m_Label2.setFont(font);
		m_Label2.setForeground(c);
		m_Label2.setVerticalAlignment(SwingConstants.CENTER);
		m_Label2.setHorizontalAlignment(align);
		m_After = after;
		add(m_Label2);
	}
	
	/**
	 * Only the labels are restyled; the new lineHeight is read by VCenterLayout, so it applies at
	 * the next layout pass.
	 */
	public void updatePresentation(Font font, Color c, int lineHeight)
	{
		m_Label.setFont(font);
		m_Label.setForeground(c);
		m_LabelHeight = lineHeight;
	
		if (m_Label2 != null)
		{
			m_Label2.setFont(font);
			m_Label2.setForeground(c);
		}
	}
	
	public boolean isExpanded()
	{
		if (m_Button != null)
			return m_Button.isSelected();
		else
			return false;
	}
	
	public void setExpanded(boolean b)
	{
		// With no button this does nothing. Otherwise it sets the button and notifies through
		// m_ChangeSupport the same way a button click does.
		if (m_Button != null)
		{
			m_Button.setSelected(b);
			ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_FIRST, "expand");
			m_ChangeSupport.actionPerformed(ev);
		}
	}
	
	public boolean isExpandable()
	{
		return m_Button != null;
	}
	
	public void addChangeListener(ChangeListener cl)
	{
		m_ChangeSupport.addChangeListener(cl);
	}
	
	public void removeChangeListener(ChangeListener cl)
	{
		m_ChangeSupport.removeChangeListener(cl);
	}
	
	public String getText()
	{
		return m_Label.getText();
	}
	
	public void setUserObject(Object obj)
	{
		m_UserObject = obj;
	}
	
	public Object getUserObject()
	{
		return m_UserObject;
	}
	
	private class VCenterLayout implements LayoutManager
	{
		public void removeLayoutComponent(Component c)
		{
		}
		
		/**
		 * The button and the label sit side by side, both with height m_LabelHeight minus the
		 * insets and separated by GAP. For example, with a 16-pixel button and zero insets, the
		 * label starts at x 18.
		 */
		public void layoutContainer(Container c)
		{
			Dimension sz = c.getSize();
			Insets in = c.getInsets();
			sz.width -= in.left + in.right;
			sz.height -= in.top + in.bottom;

			Dimension bsz = (m_Button != null) ? m_Button.getPreferredSize() : EMPTY;
			Dimension lsz = m_Label.getPreferredSize();
			int height = m_LabelHeight - in.top - in.bottom;
			Rectangle brc = new Rectangle(in.left, in.top, bsz.width, height);
			Rectangle lrc = new Rectangle(in.left+bsz.width+GAP, in.top, lsz.width, height);
			if (m_Button != null)
				m_Button.setBounds(brc);

			m_Label.setBounds(lrc);
			
			if (m_Label2 != null)
			{
				boolean b = (m_Button != null) ? m_Button.isSelected() : false;
				
				// When expanded, the secondary label spans the inner width. HORIZONTAL puts it one
				// line plus GAP down, after keeps it near the bottom, and otherwise it sits at the
				// top. When collapsed, it is hidden and its text becomes the primary tooltip.
				if (b)
				{
					m_Label.setToolTipText(null);
					m_Label2.setVisible(true);
					Dimension l2sz = m_Label2.getPreferredSize();
					Rectangle l2rc = new Rectangle(in.left, sz.height-l2sz.height, sz.width, height);
					
					if (m_ExpandDirection == HORIZONTAL)
						l2rc.y = in.top + m_LabelHeight + GAP;
					else if (m_After)
						;
					else
						l2rc.y = in.top;
					m_Label2.setBounds(l2rc);
				}
				else
				{
					m_Label2.setVisible(false);
					m_Label.setToolTipText(m_Label2.getText());
				}
			}
		}

		public void addLayoutComponent(String name, Component comp)
		{
		}

		public Dimension minimumLayoutSize(Container c)
		{
			return preferredLayoutSize(c);
		}

		public Dimension preferredLayoutSize(Container c)
		{
			boolean b = (m_Button != null) ? m_Button.isSelected() : false;

			Insets in = c.getInsets();
			Dimension bsz = (m_Button != null) ? m_Button.getPreferredSize() : EMPTY;
			Dimension lsz = m_Label.getPreferredSize();
			
			// Width is the button plus the label plus two gaps and the insets. Height is always
			// m_LabelHeight, so an expanded secondary label never adds height. Without after, a
			// quarter of its width is added.
			int width = in.left + bsz.width + GAP + lsz.width + in.right + GAP;
			
			if (b && m_Label2 != null)
			{
				Dimension lsz2 = m_Label2.getPreferredSize();
				
				if (m_After)
					;
				else
					width += lsz2.width/4;
			}
			
			return new Dimension(width, m_LabelHeight);
		}
		
		
	}
	
	private int m_LabelHeight = DEFAULT_LABEL_HEIGHT;
	JToggleButton m_Button;
	JLabel m_Label;
	JLabel m_Label2;
	private boolean m_After;
	private Object m_UserObject;
	private int m_ExpandDirection;
	protected ChangeSupport m_ChangeSupport = new ChangeSupport(this);

	final static Dimension EMPTY = new Dimension(0, 0);
	
	private static final int GAP = 2;
	private static final int DEFAULT_LABEL_HEIGHT;
	
	/**
	 * Same measurement as DefaultStyleCallback, giving the initial m_LabelHeight.
	 */
	static
	{
		JToggleButton b = new JToggleButton("Hello World",
					UIManager.getIcon("Tree.expandedIcon"));
		
		b.setBorder(null);
		b.setFont(UIManager.getFont("Table.font"));
		Dimension sz = b.getPreferredSize();
		DEFAULT_LABEL_HEIGHT = sz.height + GAP;
	}
}
