/*
 * Table cell renderer and editor for a DataAttributes value. One panel, a label of attribute names
 * with a dots button beside it, serves both roles. Rendering also stores the value in
 * m_Attributes, which the editor later returns. Pressing the dots button opens a
 * DataAttributesDialog on that value through the application frame's showModal. The dialog's
 * result is kept only if OK was pressed, and editing is then stopped so the table reads
 * getCellEditorValue.
 */
package com.alvator.data2.attributes.ui;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.data2.DataAttribute;
import com.alvator.data2.DataAttributes;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.table.BasicTableEditor;
import com.alvator.util.StrBuffer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;

public class DataAttributesEditor extends BasicTableEditor
	implements ActionListener
{
	// =============================================================
	// Data Members 
	// =============================================================
	private JPanel m_Panel ;
	private JLabel m_Label ;
	private JButton m_Dots ;
	/**
	 * Holds the value last passed to setLabel. It is replaced by the dialog's result on OK and
	 * returned as the editor value.
	 */
	private DataAttributes m_Attributes ;
	private boolean m_ReadOnly ;
	
	// =============================================================
	// Constructors
	// =============================================================
	public DataAttributesEditor(boolean readOnly)
	{
		m_ReadOnly = readOnly ;
		m_Panel = new JPanel(new BorderLayout()) ;
		m_Panel.setOpaque(true) ;
		
		m_Label = new JLabel("") ;
		m_Label.setOpaque(false) ;
		m_Label.setFont(UIManager.getFont("TextField.font")) ;
		
		m_Dots = SwingFactory.newDotsButton(this) ;
		m_Dots.setBorder(null) ;
		
		m_Panel.add(m_Label, BorderLayout.CENTER) ;
		m_Panel.add(m_Dots, BorderLayout.EAST) ;
	}
	
	// =============================================================
	// Public API
	// =============================================================
	public Component getTableCellRendererComponent(
		JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		m_Panel.setOpaque(true) ;
		m_Label.setOpaque(false) ;
		// A null value gives an empty label. A value that is not a DataAttributes throws
		// ClassCastException.
		setLabel((DataAttributes) value) ;
		
		if(isSelected)
		{
			Color bg = table.getSelectionBackground() ;
			Color fg = table.getSelectionForeground() ;
			// Rebuilding each colour from its red, green and blue parts gives a fully opaque
			// Color.
			m_Panel.setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue())) ;
			m_Label.setForeground(new Color(fg.getRed(), fg.getGreen(), fg.getBlue())) ;
		}
		else
		{
			Color bg = table.getBackground() ;
			Color fg = table.getForeground() ;
			
			// Even rows (0, 2, 4, ...) use the look-and-feel's alternate row colour when it
			// defines one.
			if(row % 2 == 0 && UIManager.getColor("Table.alternateRowColor") != null)
			{
				bg = UIManager.getColor("Table.alternateRowColor") ;
			}
			m_Panel.setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue())) ;
			m_Label.setForeground(new Color(fg.getRed(), fg.getGreen(), fg.getBlue())) ;
		}
		
		return m_Panel ;
	}
	
	public Component getTableCellEditorComponent(JTable table,
		Object value, boolean isSelected, int row, int column)
	{
		// The editor reuses the renderer painted as selected. This also records the cell's value
		// in m_Attributes, so the dialog opens on the current value.
		return getTableCellRendererComponent(table, value, true, true, row, column) ;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		ElixirFrame f = Elixir.get(ElixirFrame.class) ;
		DataAttributesDialog dlg = new DataAttributesDialog(f.getFrame(), m_Attributes, m_ReadOnly) ;
		dlg.setLocationRelativeTo(m_Panel) ;
		f.showModal(dlg) ;
		
		if(dlg.isOk())
		{
			m_Attributes = dlg.getDataAttributes() ;
		}
		// Called after both OK and Cancel. After Cancel, m_Attributes still holds the cell's
		// original value, so that value is what the table receives.
		stopCellEditing() ;
	}
	
	public Object getCellEditorValue()
	{
		return m_Attributes ;	
	}
	
	public boolean isCellEditable(EventObject ev)
	{
		// Any event, including a single click, starts editing, so the dots button becomes
		// reachable.
		return true ;	
	}
	
	// =============================================================
	// Implementation
	// =============================================================
	protected void setLabel(DataAttributes attrs)
	{
		// Side effect: this sets the value the editor later reports.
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
				// The separator goes only between names, so three attributes read "A, B, C" with
				// nothing trailing.
				if(it.hasNext())
				{
					sb.append(", ") ;
				}
			}
		}
		m_Label.setText(sb.toString()) ;
	}
}
