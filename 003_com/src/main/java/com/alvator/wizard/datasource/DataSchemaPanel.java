/*
 * A Swing panel that edits an ordered list of schema columns in a table and converts that list to
 * and from a DataSchema. ColumnModel holds the SchemaColumn objects as rows. Column 0 shows a
 * 1-based position, and the other cells come from SchemaColumn.getData. Table action commands are
 * routed through actionPerformed to add, edit, remove and move operations, and add and edit use a
 * modal column dialog. setSchema fills the rows from a schema, and getSchema builds a new
 * DataSchema in the current row order. Subclasses can replace the row factory, the dialog factory
 * and the header keys.
 */
package com.alvator.wizard.datasource;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.ensemble.I18N;
import com.alvator.ui.OrderedEditableTable;
import com.alvator.ui.TableUtil;
import com.alvator.ui.table.ElxTableModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public
class DataSchemaPanel
	extends JPanel
	implements ActionListener
{
	/**
	 * One table row: getData maps table column 1 to the name and 2 to the type, and returns null
	 * for any other index because column 0 is produced by ColumnModel itself.
	 */
	public static
	class SchemaColumn
	{
		public
		Object getData(int idx)
		{
			if(idx == 1) return name;
			else if(idx == 2) return type;
			return null;
		}
		
		/**
		 * Every index reports String; ColumnModel asks only the first row for this, so all rows
		 * share one answer.
		 */
		public
		Class<?> getColumnClass(int id)
		{
			return String.class;
		}
		
		/**
		 * No cell is editable in place, so changes to a column go through the column dialog.
		 */
		public
		boolean isEditable(int idx)
		{
			return false;
		}
		
		/**
		 * Only a String for index 1 is accepted, and it replaces the name; any other index or
		 * value type is ignored.
		 */
		public
		void setValue(Object value, int idx)
		{
			if((idx == 1 && value instanceof String))
				name = (String) value;
		}
		
		public String name = "";
		public DataType type = DataType.UNKNOWN;
		/**
		 * Starts as null for a column made by newColumn; setSchema gives each loaded column its
		 * own new DataAttributes instance.
		 */
		public DataAttributes attrs;
		
	}
	
	public
	interface IColumnDialog
	{
		public
		JDialog getDialog();
		
		public
		boolean isOk();
	}
	
	public
	DataSchemaPanel()
	{
		setName("schema");
		
		setLayout(new BorderLayout());
		// getColumnNames is overridable and runs here during construction, so an override must not
		// depend on its subclass's instance fields.
		m_ColumnModel = new ColumnModel(getColumnNames());
		m_ColumnTable = new OrderedEditableTable(m_ColumnModel, true, false);
		m_ColumnTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// The first (position) column is sized by TableUtil from the localized header key
		// COLUMNS[0].
		TableColumn col = m_ColumnTable.getTable().
			getColumnModel().getColumn(0);
		TableUtil.setColumnWidth(m_ColumnTable.getTable(), col,
				I18N.ENSEMBLE, COLUMNS[0], 10);
		// The panel receives the table's action events and dispatches them in actionPerformed.
		m_ColumnTable.addActionListener(this);
		
		add(m_ColumnTable, BorderLayout.CENTER);
	}
	
	public
	void disposeEditor()
	{
		m_ColumnTable.disposeEditor();
	}
	
	public
	boolean isSchemaFixed()
	{
		return m_SchemaFixed;
	}
	
	/**
	 * Disabling the panel marks the schema fixed, and fixing it also disables the table; enabling
	 * reverses both.
	 */
	@Override
	public
	void setEnabled(boolean enabled)
	{
		setSchemaFixed(!enabled);
		super.setEnabled(enabled);
	}
	
	public
	void setSchemaFixed(boolean fixed)
	{
		m_SchemaFixed = fixed;
		m_ColumnTable.setEnabled(!fixed);
	}
	
	public
	DataSchema getSchema()
	{
		// These defaults are the same as the initial schema formats held by DataSourceWizard.
		return getSchema("yyyy-MM-dd", "HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Arrays are filled in table row order, so moving a row changes the column order in the
	 * schema; a null or empty format string leaves that setting of the new schema unchanged.
	 */
	public
	DataSchema getSchema(String dateFormat, String timeFormat, String timestampFormat)
	{
		int count = m_ColumnModel.getRowCount();
		String[] cols = new String[count];
		DataType[] types = new DataType[count];
		DataAttributes[] attrs = new DataAttributes[count];
		for(int i = 0; i < count; i++)
		{
			SchemaColumn column = m_ColumnModel.getColumn(i);
			cols[i] = column.name;
			types[i] = column.type;
			attrs[i] = column.attrs;
		}
		DataSchema schema = new DataSchema(true, cols, types, attrs);
		
		if(dateFormat != null && dateFormat.length() > 0) {
			schema.setDateFormat(dateFormat);
		}
		
		if(timeFormat != null && timeFormat.length() > 0) {
			schema.setTimeFormat(timeFormat);
		}
		
		if(timestampFormat != null && timestampFormat.length() > 0) {
			schema.setTimestampFormat(timestampFormat);
		}
			
		return schema;
	}
	
	public
	Set<String> getNames()
	{
		// Duplicates collapse: rows named "a", "b", "a" yield a set of two names.
		Set<String> ret = new HashSet<String>();
		int count = m_ColumnModel.getRowCount();
		for(int i = 0; i < count; i++)
		{
			SchemaColumn column = m_ColumnModel.getColumn(i);
			ret.add(column.name);
		}
		return ret;
	}
	
	public
	void setSchema(DataSchema schema)
	{
		// The table is cleared first, so a null schema leaves it empty.
		m_ColumnModel.removeAll();
		if(schema != null)
		{
			int count = schema.getColumnCount();
			for(int i = 0; i < count; i++)
			{
				SchemaColumn column = newColumn();
				column.name = schema.getColumnName(i);
				column.type = schema.getColumnType(i);
				column.attrs =
					new DataAttributes(schema.getAttributes(i));
				m_ColumnModel.addColumn(column);
			}
		}
	}
	
	public
	int getColumnCount()
	{
		return m_ColumnModel.getRowCount();
	}
	
	public
	SchemaColumn getColumn(int idx)
	{
		return m_ColumnModel.getColumn(idx);
	}
	
	@Override
	public
	void actionPerformed(ActionEvent e)
	{
		// Commands other than the five listed are ignored.
		String cmd = e.getActionCommand();
		if("plus".equals(cmd))
		{
			addColumn();
		}
		else if("minus".equals(cmd))
		{
			removeColumn();
		}
		else if("edit".equals(cmd))
		{
			editColumn();
		}
		else if("up".equals(cmd))
		{
			moveUp();
		}
		else if("down".equals(cmd))
		{
			moveDown();
		}
	}
	
	public
	void addColumn()
	{
		try
		{
			// A fresh column is shown in the modal dialog and appended only when the dialog
			// reports OK; cancelling discards it, and any exception is printed and nothing is
			// added.
			SchemaColumn column = newColumn();
			String title = I18N.ENSEMBLE.getString(
				"DataSchemaPanel.AddColumn");
			ElixirFrame elixirFrame = Elixir.get(ElixirFrame.class);
			IColumnDialog dialog =
				newColumnDialog(elixirFrame.getFrame(), title, column);
			elixirFrame.showModal(dialog.getDialog());
			if(dialog.isOk())
			{
				m_ColumnModel.addColumn(column);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public
	void editColumn()
	{
		// The dialog receives the same SchemaColumn object held in the model, and updateColumn
		// only fires a row update, so changes reach the table through that shared object.
		SchemaColumn column = m_ColumnModel.getColumn(
			m_ColumnTable.getSelectedRow()
		);
		
		String title = I18N.ENSEMBLE.getString(
			"DataSchemaPanel.EditColumn");
		ElixirFrame elixirFrame = Elixir.get(ElixirFrame.class);
		IColumnDialog dialog =
			newColumnDialog(elixirFrame.getFrame(), title, column);
		elixirFrame.showModal(dialog.getDialog());
		if(dialog.isOk())
		{
			m_ColumnModel.updateColumn(column);
		}
	}
	
	public
	void removeColumn()
	{
		int newSel = -1;
		int[] rows = m_ColumnTable.getSelectedRows();
		// Rows are sorted and removed from the highest index down, so each removal leaves the
		// indices still pending unchanged. Example: with 5 rows and {1,3} selected, removing 3
		// sets newSel to 3, then removing 1 sets newSel to min(1,2)=1. An empty selection leaves
		// newSel at -1 and selects nothing.
		Arrays.sort(rows);
		for(int i = rows.length-1; i >= 0; i--)
		{
			SchemaColumn column = m_ColumnModel.getColumn(rows[i]);
			m_ColumnModel.removeColumn(column);
			newSel = Math.min(rows[i], m_ColumnModel.getRowCount()-1);
		}
		if(newSel >= 0)
		{
			m_ColumnTable.select(newSel);
		}
	}
	
	public
	void moveUp()
	{
		int row = m_ColumnTable.getSelectedRow();
		// Excludes both the top row and -1 (no selection); the selection then follows the moved
		// row.
		if(row > 0)
		{
			SchemaColumn column = m_ColumnModel.getColumn(row);
			m_ColumnModel.moveUp(column);
			m_ColumnTable.select(--row);
		}
	}
	
	public
	void moveDown()
	{
		int row = m_ColumnTable.getSelectedRow();
		// The last row cannot move down, and -1 (no selection) is also skipped.
		if(row >= 0 && row < m_ColumnModel.getRowCount()-1)
		{
			SchemaColumn column = m_ColumnModel.getColumn(row);
			m_ColumnModel.moveDown(column);
			// The selection follows the row to its new position.
			m_ColumnTable.select(++row);
		}
	}
	
	/**
	 * Factory hook so subclasses can supply their own row type.
	 */
	protected
	SchemaColumn newColumn()
	{
		return new SchemaColumn();
	}
	
	protected
	IColumnDialog newColumnDialog(JFrame parent, String title,
									SchemaColumn column)
	{
		return new MyColumnDialog(parent, title, column);
	}
	
	protected
	String[] getColumnNames()
	{
		return COLUMNS;
	}
	
	/**
	 * Each list entry is one table row, and the table's columns are the localized header keys
	 * passed in.
	 */
	protected
	class ColumnModel
		extends ElxTableModel
	{
		public
		ColumnModel(String[] cols)
		{
			super(I18N.ENSEMBLE, cols);
		}
		
		@Override
		public
		Class<?> getColumnClass(int idx)
		{
			// With no rows this falls back to String; otherwise the first row decides the class
			// for every row.
			if(m_Columns.size() == 0) return String.class;
			return getColumn(0).getColumnClass(idx);
		}
		
		@Override
		public
		int getRowCount()
		{
			return m_Columns.size();
		}
		
		@Override
		public
		Object getValueAt(int rowIndex, int columnIndex)
		{
			// The position is computed from the row index rather than stored, so it renumbers
			// after moves and removals.
			if(columnIndex == 0)
			{
				return new Integer(rowIndex + 1);
			}
			SchemaColumn column = getColumn(rowIndex);
			return column.getData(columnIndex);
		}
		
		@Override
		public
		boolean isCellEditable(int rowIndex, int columnIndex)
		{
			SchemaColumn column = getColumn(rowIndex);
			return column.isEditable(columnIndex);
		}
		
		public
		void setValue(Object value, int rowIndex, int columnIndex)
		{
			SchemaColumn column = getColumn(rowIndex);
			column.setValue(value, columnIndex);
		}
		
		public
		void addColumn(SchemaColumn column)
		{
			int row = m_Columns.size();
			m_Columns.add(column);
			fireTableRowsInserted(row, row);
		}
		
		public
		void moveUp(SchemaColumn column)
		{
			// Removing the row and reinserting it one place earlier swaps it with its predecessor.
			// Example: at index 2 it moves to 1, and rows 1-2 are reported updated.
			int row = m_Columns.indexOf(column);
			if(row >= 1)
			{
				m_Columns.remove(column);
				m_Columns.add(row-1, column);
				fireTableRowsUpdated(row-1, row);
			}
		}
		
		public
		void moveDown(SchemaColumn column)
		{
			// Excluding the last index and -1 (not found) keeps row+1 inside the list.
			int row = m_Columns.indexOf(column);
			if(row >= 0 && row < m_Columns.size()-1)
			{
				m_Columns.remove(column);
				m_Columns.add(row+1, column);
				fireTableRowsUpdated(row, row+1);
			}
		}
		
		public
		void removeColumn(SchemaColumn column)
		{
			// indexOf uses equals, which SchemaColumn does not override, so only the same instance
			// is found; an unknown column is ignored.
			int row = m_Columns.indexOf(column);
			if(row >= 0)
			{
				m_Columns.remove(column);
				fireTableRowsDeleted(row, row);
			}
		}
		
		public
		void updateColumn(SchemaColumn column)
		{
			int row = m_Columns.indexOf(column);
			if(row >= 0)
			{
				fireTableRowsUpdated(row, row);
			}
		}
		
		public
		SchemaColumn getColumn(int idx)
		{
			return m_Columns.get(idx);
		}
		
		public
		void removeAll()
		{
			// An event is fired only when rows existed, covering 0 through the former last index.
			int lastRow = m_Columns.size()-1;
			if(lastRow >= 0)
			{
				m_Columns.clear();
				fireTableRowsDeleted(0, lastRow);
			}
		}
		
		
		private List<SchemaColumn> m_Columns = new ArrayList<SchemaColumn>();
	}
	
	protected static
	class MyColumnDialog
		extends ColumnDialog<SchemaColumn>
	{
		public
		MyColumnDialog(JFrame parent, String title, SchemaColumn userData)
		{
			super(parent, title, userData);
		}
		
		@Override
		protected
		void setupConstraints()
		{
			// Localized texts with the "ColumnDialog." key prefix are injected before the base
			// class sets up its constraints.
			I18N.ENSEMBLE_MAP.injectComponents("ColumnDialog.", this);
			
			super.setupConstraints();
		}
	}
	
	
	protected ColumnModel m_ColumnModel;
	protected OrderedEditableTable m_ColumnTable;
	protected boolean m_SchemaFixed;
	
	/**
	 * Header localization keys in the order of the getData indices: position, name, type.
	 */
	private static final String[] COLUMNS = {
		"TableModel.Column",
		"TableModel.Name",
		"TableModel.Type",
	};
}
