/*
 * Provides the colour-list card of the coloring panel: an ordered, editable table of colour names
 * whose whole list is read and written as one string of the form array(name|name|...). The table
 * sends command strings to actionPerformed, and double-clicks in it open the colour editor. Both
 * paths change the list only through ColorTableModel, which fires table events so the view
 * repaints. Colours are stored as names, produced by StandardColor.getColorName, and turned back
 * into Color through StandardColor.lookup for swatches and for seeding the chooser.
 */
package com.alvator.map.wizard.color;

import com.alvator.map.I18N;
import com.alvator.ui.ClipboardUtil;
import com.alvator.ui.Icons;
import com.alvator.ui.JColorChooserEx;
import com.alvator.ui.OrderedEditableTable;
import com.alvator.ui.StandardColor;
import com.alvator.ui.TCellRenderer;
import com.alvator.ui.table.ElxTableModel;
import com.alvator.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

class ArrayPanel
	extends JPanel
	implements ColoringPanel.AlgorithmPanel, ActionListener
{
	public ArrayPanel()
	{
		setLayout( new BorderLayout() );

		m_Model = new ColorTableModel();

		m_Table = new OrderedEditableTable( m_Model, true, false );
		m_Table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
		// Column 0 is drawn by TCR, which adds a colour swatch next to the name.
		m_Table.setColumnRenderer( 0, new TCR() );
		m_Table.addActionListener( this );
		m_Table.addMouseListener( new ML() );

		add( m_Table, BorderLayout.CENTER );
	}

	//---------------------------------------------------------------------
	//  Implementation of ColoringPanel.AlgorithmPanel
	//---------------------------------------------------------------------

	public void setConfig( String s )
	{
		m_Model.setConfig( s );
	}

	public String getConfig()
	{
		return m_Model.getConfig();
	}

	public boolean isContinuousRangeSupported()
	{
		return false;
	}

	//---------------------------------------------------------------------
	//  Event Handling
	//---------------------------------------------------------------------

	public void actionPerformed( ActionEvent e )
	{
		// Commands arrive from the table. Each branch acts on the selected row, except plus and
		// paste, which append at the end of the list.
		String   cmd = e.getActionCommand();
		String   rgb;
		String   ret;
		int      idx;
		Color    test;

		if ( "plus".equals( cmd ) )
		{
			rgb = newColor();

			if ( rgb != null )
			{
				m_Model.add( rgb );
			}
		}
		else if ( "edit".equals( cmd ) )
		{
			idx = m_Table.getSelectedRow();
			rgb = (String) m_Model.getValueAt( idx, 0 );
			ret = getColor( rgb );

			if ( ret != null )
			{
				m_Model.replace( idx, ret );
			}
		}
		else if ( "minus".equals( cmd ) )
		{
			m_Model.remove( m_Table.getSelectedRow() );
		}
		else if ( "up".equals( cmd ) )
		{
			// Moving up swaps the row with the one above and moves the selection with it. For rows
			// [A, B, C] and idx 2, the list becomes [A, C, B] and row 1 is selected. down mirrors
			// this.
			idx = m_Table.getSelectedRow();
			m_Model.up( idx );
			m_Table.select( idx - 1 );
		}
		else if ( "down".equals( cmd ) )
		{
			idx = m_Table.getSelectedRow();
			m_Model.down( idx );
			m_Table.select( idx + 1 );
		}
		else if ( "copy".equals( cmd ) )
		{
			m_Model.copy( m_Table.getSelectedRow() );
		}
		else if ( "paste".equals( cmd ) )
		{
			// Clipboard text is appended only if it is non-empty and StandardColor.lookup resolves
			// it to a Color. The text is stored as pasted, not normalised through getColorName.
			// Empty text beeps, while unresolvable text is dropped without a sound.
			rgb = ClipboardUtil.getText();

			if ( StringUtil.notEmpty( rgb ) )
			{
				test = StandardColor.lookup( rgb );

				if ( test != null )
				{
					m_Model.add( rgb );
				}
			}
			else
			{
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}

	public String newColor()
	{
		// Opens the chooser with no starting colour and returns the chosen colour's name, or null
		// when the dialog returns null.
		Color ret = JColorChooserEx.showDialog( this, null );

		if ( ret != null )
		{
			return StandardColor.getColorName( ret );
		}

		return null;
	}

	public String getColor( String in )
	{
		// Same as newColor, but the chooser is seeded with the colour that the name in resolves
		// to.
		Color initialColor = StandardColor.lookup( in );
		Color ret          = JColorChooserEx.showDialog( this, initialColor );

		if ( ret != null )
		{
			return StandardColor.getColorName( ret );
		}

		return null;
	}

	//---------------------------------------------------------------------
	//  Helper Classes
	//---------------------------------------------------------------------

	private class ML
		extends MouseAdapter
	{
		public void mouseClicked( MouseEvent e )
		{
			String rgb;
			String ret;
			int    idx;

			// A double-click does the same as the edit command: it reopens the chooser on the
			// selected row's colour and replaces that row if a colour comes back.
			if ( e.getClickCount() == 2 )
			{
				idx = m_Table.getSelectedRow();
				rgb = (String) m_Model.getValueAt( idx, 0 );
				ret = getColor( rgb );

				if ( ret != null )
				{
					m_Model.replace( idx, ret );
				}
			}
		}
	}

	private static class TCR
		extends TCellRenderer
	{
		public TCR()
		{
			setBorder( BorderFactory.createEmptyBorder( 0, 5, 0, 0 ) );
		}

		public Component getTableCellRendererComponent( JTable table, Object value,
		                                                boolean isSelected, boolean hasFocus,
		                                                int row, int column )
		{
			JLabel   ret;
			Color    rgb;

			ret = (JLabel) super.getTableCellRendererComponent( table, value,
			                                                    isSelected, hasFocus,
			                                                    row, column );

			// The cell text stays the colour name, and the icon is a swatch for the colour that
			// name resolves to.
			rgb = StandardColor.lookup( (String) value );
			ret.setIcon( Icons.getColourIcon( rgb ) );
			return ret;
		}
	}

	private static class ColorTableModel
		extends ElxTableModel
	{
		public ColorTableModel()
		{
			super( I18N.MAP, new String[] { "ColoringPanel.Color" } );
		}

		public int getRowCount()
		{
			return m_ColorList.size();
		}

		public Object getValueAt( int rowIndex, int columnIndex )
		{
			String color = m_ColorList.get( rowIndex );

			if ( columnIndex == 0 )
			{
				return color;
			}
			else
			{
				// Any column other than 0 yields a swatch icon for the row's colour.
				return Icons.getColourIcon( StandardColor.lookup( color ) );
			}
		}

		public void setConfig( String s )
		{
			// A string not starting with array( leaves the list unchanged. For array(Red| Blue |),
			// the 6-character prefix and the closing parenthesis are cut and the rest is split on
			// |. Each part is then trimmed and empty parts are dropped, giving [Red, Blue].
			if ( s.startsWith( "array(" ) )
			{
				m_ColorList.clear();

				String   buffer = s.substring( 6 );
				String[] ss;
				String   part;

				if ( buffer.endsWith( ")" ) )
				{
					buffer = buffer.substring( 0, buffer.length() - 1 );
				}

				ss = buffer.split( "\\|" );

				for ( int i = 0; i < ss.length; i++ )
				{
					part = ss[ i ].trim();

					if ( part.length() > 0 )
					{
						m_ColorList.add( part );
					}
				}

				fireTableDataChanged();
			}
		}

		public String getConfig()
		{
			StringBuilder sb = new StringBuilder();

			sb.append( "array(" );

			// Names are joined with | and no trailing separator, so [Red, Blue] gives
			// array(Red|Blue) and an empty list gives array().
			for ( Iterator<String> it = m_ColorList.iterator(); it.hasNext(); )
			{
				sb.append( it.next() );

				if ( it.hasNext() )
				{
					sb.append( '|' );
				}
			}

			sb.append( ")" );
			return sb.toString();
		}

		public void add( String rgb )
		{
			// The index is taken before adding, so the insert event names the new last row.
			int idx = m_ColorList.size();

			m_ColorList.add( rgb );
			fireTableRowsInserted( idx, idx );
		}

		public void replace( int idx, String s )
		{
			m_ColorList.set( idx, s );
			fireTableRowsUpdated( idx, idx );
		}

		public void remove( int idx )
		{
			m_ColorList.remove( idx );
			fireTableRowsDeleted( idx, idx );
		}

		public void copy( int idx )
		{
			ClipboardUtil.setText( m_ColorList.get( idx ) );
		}

		public void up( int idx )
		{
			// Remove-then-insert shifts the value one place up. Both touched rows are reported as
			// updated because the row count does not change.
			String value = m_ColorList.remove( idx );

			m_ColorList.add( idx - 1, value );
			fireTableRowsUpdated( idx - 1, idx );
		}

		public void down( int idx )
		{
			String value = m_ColorList.remove( idx );

			m_ColorList.add( idx + 1, value );
			fireTableRowsUpdated( idx, idx + 1 );
		}

		/**
		 * Colour names in display order, with each entry being one table row.
		 */
		private List<String> m_ColorList = new ArrayList<>();
	}

	//---------------------------------------------------------------------
	//  Implementation Variables
	//---------------------------------------------------------------------

	ColorTableModel m_Model;
	OrderedEditableTable m_Table;
}
