package com.alvator.ensemble.cube;

/**
 * The selected rows and columns of a data sheet, to reselect them once it is rebuilt.
 */
public class SelectionMemento
{
	public SelectionMemento(DataSheet sheet)
	{
		m_Rows = sheet.getSelectedRows();
		m_Columns = sheet.getSelectedColumns();
	}

	public void apply(DataSheet sheet)
	{
		sheet.clearSelection();
		int rowCount = sheet.getRowCount();
		int colCount = sheet.getColumnCount();
		for (int r : m_Rows)
			if (r < rowCount)
				sheet.addRowSelectionInterval(r, r);
		for (int c : m_Columns)
			if (c < colCount)
				sheet.addColumnSelectionInterval(c, c);
	}

	private int[] m_Rows;
	private int[] m_Columns;
}
