/*
 * Table cell renderer that shows a DataAttributes value as one line of attribute names separated
 * by commas. It reuses one panel and one label for every cell, so each call resets opacity, text
 * and colours before returning the panel. Selected cells take the table's selection colours.
 * Unselected cells take the table's own colours, except that even rows use the look-and-feel's
 * alternate row colour when one exists.
 */
package com.alvator.data2.attributes.ui;

import com.alvator.data2.DataAttribute;
import com.alvator.data2.DataAttributes;
import com.alvator.util.StrBuffer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class DataAttributesRenderer implements TableCellRenderer
{
	// =============================================================
	// Data Members 
	// =============================================================
	private JPanel m_Panel ;
	private JLabel m_Label ;
	/**
	 * Set to each rendered value in turn. It is read only within setLabel.
	 */
	private DataAttributes m_Attributes ;
	
	// =============================================================
	// Constructors
	// =============================================================
	public DataAttributesRenderer()
	{
		m_Panel = new JPanel(new BorderLayout()) ;
		// The panel paints the cell background, and the transparent label lets that colour show
		// through.
		m_Panel.setOpaque(true) ;
		
		m_Label = new JLabel("") ;
		m_Label.setOpaque(false) ;
		m_Label.setFont(UIManager.getFont("TextField.font")) ;
		
		m_Panel.add(m_Label, BorderLayout.CENTER) ;
	}
	
	// =============================================================
	// Public API
	// =============================================================
	public Component getTableCellRendererComponent(JTable table,
		Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Reset on every call because the same components are returned for every cell.
		m_Panel.setOpaque(true) ;
		m_Label.setOpaque(false) ;
		// A null value gives an empty label. A value that is not a DataAttributes throws
		// ClassCastException.
		setLabel((DataAttributes) value) ;
		
		if(isSelected)
		{
			Color bg = table.getSelectionBackground() ;
			Color fg = table.getSelectionForeground() ;
			// Copying only the red, green and blue parts gives a fully opaque colour.
			m_Panel.setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue())) ;
			m_Label.setForeground(new Color(fg.getRed(), fg.getGreen(), fg.getBlue())) ;
		}
		else
		{
			Color bg = table.getBackground() ;
			Color fg = table.getForeground() ;
			
			// Even rows (0, 2, 4, …) use Table.alternateRowColor from the look-and-feel, when it
			// defines one, instead of the table background.
			if(row % 2 == 0)
			{
				Color alt = UIManager.getColor("Table.alternateRowColor") ;
				if(alt != null)
				{
					bg = alt ;
				}
			}
			m_Panel.setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue())) ;
			m_Label.setForeground(new Color(fg.getRed(), fg.getGreen(), fg.getBlue())) ;
		}
		
		return m_Panel ;
	}
	
	// =============================================================
	// Implementation
	// =============================================================
	protected void setLabel(DataAttributes attrs)
	{
		m_Attributes = attrs ;
		StrBuffer sb = new StrBuffer() ;
		if(m_Attributes != null)
		{
			List<DataAttribute> as = m_Attributes.getAttributes() ;
			Iterator<DataAttribute> it = as.iterator() ;
			while(it.hasNext())
			{
				DataAttribute da = it.next() ;
				sb.append(da.getRenderableName()) ;
				// ", " goes only between names. For example, two attributes render as "A, B".
				if(it.hasNext())
				{
					sb.append(", ") ;
				}
			}
		}
		m_Label.setText(sb.toString()) ;
	}
}
