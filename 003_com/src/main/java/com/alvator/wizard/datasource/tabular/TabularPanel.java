/*
 * A Swing panel for viewing and editing the rows of a tabular data source, with a leading
 * row-number column. The inner model stores each row as a record keyed by column name and reads
 * columns and types from the schema field it shares with the panel. Commands from the
 * OrderedEditableTable reach actionPerformed as strings, and each handler changes the model,
 * reselects rows and refreshes enablement. Copy and paste move selected rows as XML text,
 * formatted and parsed through each column's type, and drop fields whose column is not in the
 * schema. getTable rebuilds a DataTable in schema column order.
 */
package com.alvator.wizard.datasource.tabular;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataTable;
import com.alvator.data2.DataType;
import com.alvator.ensemble.I18N;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import com.alvator.ui.ClipboardUtil;
import com.alvator.ui.OrderedEditableTable;
import com.alvator.ui.TableUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class TabularPanel extends JPanel implements ActionListener 
{
public TabularPanel()
	{
	super();

	setLayout(new BorderLayout());

	m_RecordModel = new RecordModel();
	m_RecordTable = new OrderedEditableTable(m_RecordModel, true, true);
	m_RecordTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
	// The panel listens to the wrapped table, so its command strings arrive in actionPerformed.
	m_RecordTable.addActionListener(this);
	add(m_RecordTable, BorderLayout.CENTER);

	// This runs after the table is built because updateButtons reads column 0 of its column model.
	updateButtons();
	}

public void setEditable(boolean editable)
	{
	m_Editable = editable;
	updateButtons();
	}

/**
 * Replaces every record and also the shared schema, because setDataTable assigns m_Schema from the
 * table.
 */
public void setTable(DataTable table)
	{
	m_RecordModel.setDataTable(table);
	updateButtons();
	}

/**
 * The structure event makes the JTable ask again for its columns, which now come from the new
 * schema; record values stay keyed by name, so columns missing from this schema are hidden, not
 * deleted.
 */
public void setSchema(DataSchema schema)
	{
	m_Schema = schema;
	m_RecordModel.fireTableStructureChanged();
	updateButtons();
	}

public DataTable getTable()
	{
	return m_RecordModel.getDataTable();
	}

/**
 * Commands other than these seven are ignored.
 */
public void actionPerformed(ActionEvent e)
	{
	String cmd = e.getActionCommand();
	if("plus".equals(cmd))
		addRecord();
	else if("minus".equals(cmd))
		removeRecord();
	else if("edit".equals(cmd))
		editRecord();
	else if("copy".equals(cmd))
		copy();
	else if("paste".equals(cmd))
		paste();
	else if("up".equals(cmd))
		moveUp();
	else if("down".equals(cmd))
		moveDown();
	}

/**
 * The new record is filled in a dialog and appended only if the dialog ends with OK, so cancelling
 * leaves the model unchanged.
 */
public void addRecord()
	{
	try
		{
		Record rec = new Record();
		String title = I18N.ENSEMBLE.getString("DS.TabularPanel.ADD_COLUMN");
		RecordDialog dlg = newColumnDialog(title, rec);
		dlg.setVisible(true);

		if(dlg.isOk())
			{
			int row = m_RecordModel.addRecord(rec);
			m_RecordTable.select(row);
			updateButtons();
			}
		}
	catch(Exception ex)
		{
		ex.printStackTrace();
		}
	}

/**
 * updateRecord only repaints the row, so changes must already be in the same Record object the
 * dialog was given.
 */
public void editRecord()
	{
	Record group = m_RecordModel.getRecord(m_RecordTable.getSelectedRow());
	String title = I18N.ENSEMBLE.getString("DS.TabularPanel.EDIT_COLUMN");
	RecordDialog dlg = newColumnDialog(title, group);
	dlg.setVisible(true);

	if(dlg.isOk())
		m_RecordModel.updateRecord(group);
	}

public void removeRecord()
	{
	int[] rows = m_RecordTable.getSelectedRows();
	// Records are collected before any removal because indices shift after each delete; with rows
	// 1 and 2 selected, removing row 1 moves the old row 2 to index 1.
	Record[] recs = new Record[rows.length];

	for(int i = 0; i < rows.length; i++)
		recs[i] = m_RecordModel.getRecord(rows[i]);

	for(int i = 0; i < rows.length; i++)
		m_RecordModel.removeRecord(recs[i]);

	// The first selected index is reselected, clamped to the new last row; with five rows and rows
	// 3 and 4 removed, three remain and row 3 becomes 2.
	int count = m_RecordModel.getRowCount();
	int row = rows[0];
	if(count > 0 && row >= 0)
		{
		if(row >= count)
			row = count-1;
		m_RecordTable.select(row);
		}
	updateButtons();
	}

/**
 * Writes each selected record as a record element, with one field element per key that is still a
 * schema column, its text formatted by that column's type.
 */
public void copy()
	{
	int[] rows = m_RecordTable.getSelectedRows();
	Record[] recs = new Record[rows.length];

	for(int i = 0; i < rows.length; i++)
		recs[i] = m_RecordModel.getRecord(rows[i]);

	Element root = new Element("records");

	for(int i = 0; i < recs.length; i++)
		{
		Element e = new Element("record");
		Map<String, Object> map = recs[i].getMap();
		for(Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();it.hasNext();)
			{
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			int idx = m_Schema.getColumnIndex(key);
			if(idx >= 0)
				{
				Object value = entry.getValue();
				Element field = new Element("field");
				field.setAttribute("name", key);
				field.setText(m_Schema.format(m_Schema.getColumnType(idx), value));
				e.addContent(field);
				}
			// Else column no longer exists (e.g. it has been renamed)
			}
		root.addContent(e);
		}

	XMLOutputter out = new XMLOutputter();
	StringWriter sw = new StringWriter();

	try
		{
		out.output(new Document(root), sw);
		// The XML goes to the clipboard as plain text, which paste reads back.
		ClipboardUtil.setText(sw.toString());
		}
	catch(IOException ex)
		{
		Elixir.error(I18N.ENSEMBLE.getString("DS.TabularPanel.UNABLE_TO_COPY"), ex);
		}
	}

/**
 * Each record element becomes a new record appended at the end, with field text parsed by the
 * current column type; a root not named records pastes nothing.
 */
public void paste()
	{
	String xml = ClipboardUtil.getText();
	// A clipboard without text has nothing to paste.
	if(xml == null)
		return;
	SAXBuilder sb = new SAXBuilder();
	// clipboard content is untrusted, so external entities are not resolved
	sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
	sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	// These track the appended block so it can be selected, even when parsing fails partway.
	int firstRow = -1;
	int lastRow = -1;
	try
		{
		Document doc = sb.build(new StringReader(xml));
		Element root = doc.getRootElement();

		if("records".equals(root.getName()))
			{
			for(Iterator<Element> recs = root.getChildren("record").iterator();recs.hasNext();)
				{
				Record rec = new Record();
				Element e = recs.next();
				for(Iterator<Element> it = e.getChildren("field").iterator();it.hasNext();)
					{
					Element f = it.next();
					String key = f.getAttributeValue("name");
					int idx = m_Schema.getColumnIndex(key);
					if(idx >= 0)
						{
						Object value = m_Schema.parse(m_Schema.getColumnType(idx), f.getText());
						rec.setData(key, value);
						}
					// Else the column no longer exists (e.g. it has been renamed)
					}

				lastRow = m_RecordModel.addRecord(rec);
				if(firstRow < 0)
					firstRow = lastRow;
				}

			m_RecordTable.select(firstRow, lastRow);
			updateButtons();
			}
		}
	catch(Exception e)
		{
		// Records appended before the failure stay in the model and are selected before the error
		// is reported.
		if(firstRow >= 0)
			m_RecordTable.select(firstRow, lastRow);
		updateButtons();
		Elixir.error(e.toString(), e);
		}
	}

public void moveUp()
	{
	int row = m_RecordTable.getSelectedRow();
	// Row 0 cannot move up, and -1 (no selection) also fails this test.
	if(row > 0)
		{
		Record group = m_RecordModel.getRecord(row);
		m_RecordModel.moveUp(group);
		row--;
		m_RecordTable.select(row);
		updateButtons();
		}
	}

public void moveDown()
	{
	int row = m_RecordTable.getSelectedRow();
	// The last row cannot move down, and -1 (no selection) is also skipped.
	if(row >= 0 && row < m_RecordModel.getRowCount() - 1)
		{
		Record group = m_RecordModel.getRecord(row);
		m_RecordModel.moveDown(group);
		row++;
		m_RecordTable.select(row);
		updateButtons();
		}
	}

public void renameColumn(String oldName, String newName)
	{
	m_RecordModel.renameColumn(oldName, newName);
	}

public void updateSchema(String columnName, DataType oldDT, DataType newDT)
	{
	m_RecordModel.updateSchema(columnName, oldDT, newDT);
	}

/*
 * ===== Internals ====================================================================================
 */

protected RecordDialog newColumnDialog(String title, Record rec)
	{
	ElixirFrame f = Elixir.get(ElixirFrame.class);
	JFrame frame = f.getFrame();
	return new RecordDialog(frame, title, m_Schema, rec);
	}

/**
 * The table is enabled only when a schema with at least one column is set and editing is allowed.
 * Column 0 is the model's row-number column, whose width is set again here.
 */
protected void updateButtons()
	{
	boolean hasCols = m_Schema != null && m_Schema.getColumnCount() > 0;
	m_RecordTable.setEnabled(hasCols && m_Editable);

	TableColumn col = m_RecordTable.getTable().getColumnModel().getColumn(0);
	TableUtil.setColumnWidth(m_RecordTable.getTable(), col, I18N.ENSEMBLE, "Row",  10);
	}

/**
 * Shared with RecordModel, and set by setSchema or by setTable through setDataTable. Copy, paste,
 * the dialog and the model's cell methods read it directly and expect it to be set.
 */
protected DataSchema m_Schema;
protected RecordModel m_RecordModel;
protected OrderedEditableTable m_RecordTable;
protected boolean m_Editable = true;

/**
 * Column 0 shows row numbers, and column n shows schema column n-1. The list order is the display
 * order.
 */
protected class RecordModel extends AbstractTableModel
	{
	@Override
	public int getColumnCount()
		{
		if(m_Schema != null) // the '+ 1' accounts for the row number column
			return m_Schema.getColumnCount() + 1;

		return 1;
		}

	@Override
	public String getColumnName(int idx)
		{
		if(idx == 0)
			return I18N.ENSEMBLE.getString("Row");
		else
			return m_Schema.getColumnName(idx - 1);
		}

	@Override
	public int getRowCount()
		{
		return m_Records.size();
		}

	/**
	 * Moves the value under the old key to the new key in every record, so data follows a renamed
	 * column; no table event is fired.
	 */
	public void renameColumn(String oldName, String newName)
		{
		for(Record r: m_Records)
			r.rename(oldName, newName);
		}

	/**
	 * Converts one column in every record by formatting each value with the old type and parsing
	 * that text with the new type. A value the new type cannot parse becomes null, and every value
	 * becomes null when the new type is UNKNOWN.
	 */
	public void updateSchema(String columnName, DataType oldDT, DataType newDT)
		{
		boolean isConvertible = isConvertible(newDT);

		for(Iterator<Record> it = m_Records.iterator();it.hasNext();)
			{
			Record r = it.next();
			Object value = null;

			if(isConvertible)
				{
				value = r.getData(columnName);
				String s = m_Schema.format(oldDT, value);

				try
					{
					value = m_Schema.parse(newDT, s);
					}
				catch(DataException ex)
					{
					value = null;
					}
				}

			r.setData(columnName, value);
			}
		}

	private boolean isConvertible(DataType dt)
		{
		if(dt == DataType.UNKNOWN)
			return false;
		else
			return true;
		}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
		{
		if(columnIndex == 0)
			return new Integer(rowIndex+1);
		else
			{
			Record rec = getRecord(rowIndex);
			String name = m_Schema.getColumnName(columnIndex - 1);
			// Cells show the value formatted as text by its column type, not the raw object.
			return m_Schema.format(m_Schema.getColumnType(columnIndex - 1), rec.getData(name));
			}
		}

	public int addRecord(Record rec)
		{
		// The new row index equals the size before appending, and it is also the return value.
		int row = m_Records.size();
		m_Records.add(rec);
		fireTableRowsInserted(row, row);
		return row;
		}

	public void moveUp(Record rec)
		{
		// indexOf and remove(Object) both find the first equal record, and only the two swapped
		// rows are repainted.
		int row = m_Records.indexOf(rec);
		if(row >= 1)
			{
			m_Records.remove(rec);
			m_Records.add(row - 1, rec);
			fireTableRowsUpdated(row - 1, row);
			}
		}

	public void moveDown(Record rec)
		{
		int row = m_Records.indexOf(rec);
		if(row >= 0 && row < m_Records.size()-1)
			{
			m_Records.remove(rec);
			m_Records.add(row+1, rec);
			fireTableRowsUpdated(row, row+1);
			}
		}

	/**
	 * Returns the removed index, or -1 when the record is not in the list.
	 */
	public int removeRecord(Record rec)
		{
		int row = m_Records.indexOf(rec);
		if(row >= 0)
			{
			m_Records.remove(rec);
			fireTableRowsDeleted(row, row);
			}
		return row;
		}

	public void updateRecord(Record rec)
		{
		int row = m_Records.indexOf(rec);
		if(row >= 0)
			fireTableRowsUpdated(row, row);
		}

	public Record getRecord(int idx)
		{
		return m_Records.get(idx);
		}

	public void removeAll()
		{
		// An empty list fires no event, since a deletion range from 0 to -1 would be invalid.
		int lastRow = m_Records.size() - 1;
		if(lastRow >= 0)
			{
			m_Records.clear();
			fireTableRowsDeleted(0, lastRow);
			}
		}

	/**
	 * Copies each DataRecord's array into a name-keyed record by position, so data[j] must line up
	 * with schema column j.
	 */
	public void setDataTable(DataTable table)
		{
		m_Records.clear();
		m_Schema = table.getSchema();

		int cols = m_Schema.getColumnCount();

		DataRecord[] recs = table.getRecords();
		for(int i = 0; i < recs.length; i++)
			{
			Object[] data = recs[i].getData();
			Record r = new Record();
			for(int j = 0; j < cols; j++)
				{
				String name = m_Schema.getColumnName(j);
				r.setData(name, data[j]);
				}
			m_Records.add(r);
			}

		fireTableStructureChanged();
		}

	/**
	 * Values are looked up by column name in schema order, so renamed columns keep their data once
	 * renameColumn has updated the record keys.
	 */
	public DataTable getDataTable()
		{
		DataRecord[] recs = new DataRecord[m_Records.size()];
		int len = m_Schema.getColumnCount();
		int i = 0;
		for(Iterator<Record> it = m_Records.iterator();it.hasNext();)
			{
			Record rec = it.next();
			Object[] data = new Object[len];
			for(int j = 0; j < len; j++)
				data[j] = rec.getData(m_Schema.getColumnName(j));
			recs[i] = new DataRecord(m_Schema, data);
			i++;
			}
		return new DataTable("TabularDS", m_Schema, recs);
		}

	private List<Record> m_Records = new ArrayList<Record>();
	} // inner class
}
