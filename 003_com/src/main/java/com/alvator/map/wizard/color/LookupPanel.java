/*
 * Edits an ordered list of key-to-colour pairs in a table and stores it as the config string
 * lookup(k1=c1|k2=c2). The table's action commands "plus", "edit", "minus", "up", "down", "copy"
 * and "paste" come into actionPerformed. Each one changes ColorTableModel, which fires the
 * matching table event. Only the key column is editable in place; colours change through a colour
 * chooser, either from "edit" or by double-clicking a row. The second column draws an icon of its
 * colour next to its name.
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

/**
 * Panel for the lookup coloring algorithm.
 */

class LookupPanel extends JPanel implements ColoringPanel.AlgorithmPanel, ActionListener
	{
	public LookupPanel ()
		{
		setLayout (new BorderLayout ());
		m_Model = new ColorTableModel ();
		m_Table = new OrderedEditableTable (m_Model, true, false);
		m_Table.setAutoResizeMode (JTable.AUTO_RESIZE_ALL_COLUMNS);
		// COLOR is the column index of the colour name, matching the second header in
		// ColorTableModel.
		m_Table.setColumnRenderer (COLOR, new TCR ());
		m_Table.addActionListener (this);
		m_Table.addMouseListener (new ML ());
		add (m_Table, BorderLayout.CENTER);
		}

	@Override
	public void setConfig (String s)
		{
		m_Model.setConfig (s);
		}

	@Override
	public String getConfig ()
		{
		return (m_Model.getConfig ());
		}

	@Override
	public boolean isContinuousRangeSupported ()
		{
		return false;
		}

	@Override
	public void actionPerformed (ActionEvent e)
		{
		String cmd = e.getActionCommand ();
		if ("plus".equals (cmd))
			{
			String rgb = newColor ();
			if (rgb != null)
				m_Model.add (new ColorLookup ("", rgb));
			}
		else if ("edit".equals (cmd))
			{
			int idx = m_Table.getSelectedRow ();
			ColorLookup keyvalue = m_Model.getColorLookup (idx);
			String ret = getColor (keyvalue.value);
			if (ret != null)
				{
				keyvalue.value = ret;
				// The ColorLookup is changed in place, and replace then fires the row update that
				// redraws it.
				m_Model.replace (idx, keyvalue);
				}
			}
		else if ("minus".equals (cmd))
			m_Model.remove (m_Table.getSelectedRow ());
		else if ("up".equals (cmd))
			{
			int idx = m_Table.getSelectedRow ();
			m_Model.up (idx);
			// The selection follows the moved row, so pressing "up" again moves the same entry
			// further.
			m_Table.select (idx-1);
			}
		else if ("down".equals (cmd))
			{
			int idx = m_Table.getSelectedRow ();
			m_Model.down (idx);
			m_Table.select (idx+1);
			}
		else if ("copy".equals (cmd))
			m_Model.copy (m_Table.getSelectedRow ());
		else if ("paste".equals (cmd))
			{
			String rgb = ClipboardUtil.getText ();
			if (StringUtil.notEmpty (rgb))
				{
				// Clipboard text is read as "key=value", the form copy writes, and is split at the
				// first '='. Text with no '=' or empty text beeps. A value that StandardColor
				// cannot look up is dropped without a beep.
				int idx = rgb.indexOf ('=');
				if (idx >= 0)
					{
					ColorLookup keyvalue = new ColorLookup ();
					keyvalue.key = rgb.substring (0, idx);
					keyvalue.value = rgb.substring (idx+1);
					Color test = StandardColor.lookup (keyvalue.value);
					if (test != null)
						m_Model.add (keyvalue);
					}
				else
					Toolkit.getDefaultToolkit ().beep ();
				}
			else
				Toolkit.getDefaultToolkit ().beep ();
			}
		}

	public String newColor ()
		{
		// Opens the chooser with no starting colour; a cancelled dialog gives null, otherwise the
		// chosen colour's standard name.
		Color ret = JColorChooserEx.showDialog (this, null);
		if (ret != null)
			return (StandardColor.getColorName (ret));
		return (null);
		}

	public String getColor (String in)
		{
		// Same as newColor, but the dialog starts from the colour that the stored name resolves
		// to.
		Color initialColor = StandardColor.lookup (in);
		Color ret = JColorChooserEx.showDialog (this, initialColor);
		if (ret != null)
			return (StandardColor.getColorName (ret));
		return (null);
		}

	private static class TCR extends TCellRenderer
		{
		public TCR ()
			{
			setBorder (BorderFactory.createEmptyBorder (0, 5, 0, 0));
			}

		@Override
		public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus,
		 int row, int column)
			{
			JLabel ret = (JLabel)super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);
			// Each cell value is the colour name string, resolved again on every render to build
			// the swatch icon; the 5-pixel left border keeps the text clear of the cell edge.
			Color rgb = StandardColor.lookup ((String)value);
			ret.setIcon (Icons.getColourIcon (rgb));
			return (ret);
			}
		}

	private class ML extends MouseAdapter
		{
		@Override
		public void mouseClicked (MouseEvent e)
			{
			// A double click reuses the "edit" path: it takes the selected row, opens the chooser,
			// and replaces the row only when a colour is chosen.
			if (e.getClickCount () == 2)
				{
				int idx = m_Table.getSelectedRow ();
				ColorLookup keyvalue = m_Model.getColorLookup (idx);
				String ret = getColor (keyvalue.value);
				if (ret != null)
					{
					keyvalue.value = ret;
					m_Model.replace (idx, keyvalue);
					}
				}
			}
		}

	/**
	 * One table row: key is free text typed by the user, and value is a colour name as given by
	 * StandardColor.
	 */
	private static class ColorLookup
		{
		public ColorLookup ()
			{
			}

		public ColorLookup (String key, String value)
			{
			this.key = key;
			this.value = value;
			}

		public String key;
		public String value;
		}

	private static class ColorTableModel extends ElxTableModel
		{
		public ColorTableModel ()
			{
			super (I18N.MAP, new String[] {"ColoringPanel.ColorKey", "ColoringPanel.Color"});
			}

		@Override
		public int getRowCount ()
			{
			return (m_ColorList.size ());
			}

		@Override
		public boolean isCellEditable (int rowIndex, int columnIndex)
			{
			// Only KEY cells are editable, so colours can change only through the chooser paths.
			return (columnIndex == KEY);
			}

		@Override
		public Object getValueAt (int rowIndex, int columnIndex)
			{
			ColorLookup keyvalue = m_ColorList.get (rowIndex);
			if (columnIndex == KEY)
				return (keyvalue.key);
			return (keyvalue.value);
			}

		@Override
		public void setValueAt (Object value, int rowIndex, int columnIndex)
			{
			if (columnIndex == KEY)
				{
				ColorLookup keyvalue = m_ColorList.get (rowIndex);
				// Any edited object is stored as its String.valueOf text.
				keyvalue.key = String.valueOf (value);
				}
			}

		public void setConfig (String s)
			{
			// Input without the "lookup(" prefix leaves the list unchanged. Input with it replaces
			// the whole list.
			if (s.startsWith ("lookup("))
				{
				m_ColorList.clear ();
				String buffer = s.substring (7);
				if (buffer.endsWith (")"))
					buffer = buffer.substring (0, buffer.length()-1);
				// Each part is trimmed, then split at its first '='. For "lookup(a=red| b=x=y)"
				// the rows are a→red and b→x=y. Empty parts and parts with no '=' are skipped, so
				// "lookup()" gives an empty list.
				String[] ss = buffer.split ("\\|");
				for (int i = 0; i < ss.length; i++)
					{
					String part = ss[i].trim ();
					if (part.length() > 0)
						{
						int idx = part.indexOf ('=');
						if (idx >= 0)
							{
							ColorLookup keyvalue = new ColorLookup ();
							keyvalue.key = part.substring (0, idx);
							keyvalue.value = part.substring (idx+1);
							m_ColorList.add (keyvalue);
							}
						}
					}
				fireTableDataChanged ();
				}
			}

		public String getConfig ()
			{
			StringBuilder sb = new StringBuilder ();
			sb.append ("lookup(");
			Iterator<ColorLookup> it = m_ColorList.iterator ();
			while (it.hasNext ())
				{
				ColorLookup keyvalue = it.next ();
				sb.append (keyvalue.key);
				sb.append ('=');
				sb.append (keyvalue.value);
				// A separator goes only between entries, so an empty list gives "lookup()" and one
				// entry gives "lookup(a=red)".
				if (it.hasNext ())
					sb.append ('|');
				}
			sb.append (")");
			return (sb.toString ());
			}

		public void add (ColorLookup rgb)
			{
			// The new row's index is taken before appending, so the insert event names exactly
			// that last row.
			int idx = m_ColorList.size ();
			m_ColorList.add (rgb);
			fireTableRowsInserted (idx, idx);
			}

		public void replace (int idx, ColorLookup s)
			{
			m_ColorList.set (idx, s);
			fireTableRowsUpdated (idx, idx);
			}

		public void remove (int idx)
			{
			m_ColorList.remove (idx);
			fireTableRowsDeleted (idx, idx);
			}

		public void copy (int idx)
			{
			ColorLookup keyvalue = m_ColorList.get (idx);
			ClipboardUtil.setText (keyvalue.key + "=" + keyvalue.value);
			}

		public void up (int idx)
			{
			// Removing and reinserting one place earlier swaps the entry with its neighbour.
			// Moving index 2 puts it at 1 and fires an update for rows 1 and 2.
			ColorLookup value = m_ColorList.remove (idx);
			m_ColorList.add (idx-1, value);
			fireTableRowsUpdated (idx-1, idx);
			}

		public void down (int idx)
			{
			ColorLookup value = m_ColorList.remove (idx);
			// Mirror of up: moving index 1 puts it at 2 and fires an update for rows 1 and 2.
			m_ColorList.add (idx+1, value);
			fireTableRowsUpdated (idx, idx+1);
			}

		public ColorLookup getColorLookup (int idx)
			{
			return (m_ColorList.get (idx));
			}

		private List<ColorLookup> m_ColorList = new ArrayList<ColorLookup> ();
		}

	ColorTableModel m_Model;
	OrderedEditableTable m_Table;
	/**
	 * Column indices follow the header order given to ElxTableModel: the key first, then the
	 * colour.
	 */
	private static final int KEY = 0;
	private static final int COLOR = 1;
	}
