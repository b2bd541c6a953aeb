/*
 * Table whose column widths are stored under a name through IUser. The static helpers convert the
 * widths to and from a comma-separated string such as "120,80,200".
 */
package com.alvator.arch;

import com.alvator.ui.TableUtil;
import com.alvator.ui.table.ElxTable;
import com.alvator.util.StrBuffer;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ManagedTable extends ElxTable {

	public ManagedTable(String name) {
		m_Name = name;
	}
	
	/**
	 * Commits any edit in progress and then removes the editor, even if the editor refuses to
	 * stop.
	 */
	public void disposeEditor() {
		TableCellEditor editor = getCellEditor();

		if (editor != null) {
			editor.stopCellEditing();
			removeEditor();
		}
	}
	
	/**
	 * Applies the widths in order, up to whichever runs out first, the columns or the entries.
	 * "120,80,200" on a two-column table sets 120 and 80 and ignores 200. A non-numeric entry
	 * throws NumberFormatException. With no stored string, best widths are computed instead.
	 */
	public static void setTableString(JTable t, String s) {
		if (s != null) {
			String[] ss = s.split(",");
			TableColumnModel model = t.getColumnModel();
			int count = Math.min(model.getColumnCount(), ss.length);
			
			for (int i = 0; i < count; i++) {
				TableColumn col = model.getColumn(i);
				int w = Integer.parseInt(ss[i]);
				col.setPreferredWidth(w);
			}
		}
		else {
			TableUtil.setBestColumnWidths(t, 5);
		}
	}
	
	/**
	 * Records each column's current width rather than its preferred width, with no trailing comma.
	 * A table with no columns gives an empty string.
	 */
	public static String getTableString(JTable t) {
		StrBuffer sb = new StrBuffer();
		TableColumnModel model = t.getColumnModel();
		int count = model.getColumnCount();

		for (int i = 0; i < count; i++) {
			TableColumn col = model.getColumn(i);
			sb.append(col.getWidth());

			if (i < count - 1) {
				sb.append(',');
			}
		}

		return sb.toString();
	}

	public boolean columnsLoaded() {
		return m_Loaded;
	}
	
	public void saveColumns() {
		IUser user = Elixir.get(IUser.class);
		user.saveTableData(m_Name, this);
	}

	/**
	 * Marks the table as loaded after IUser has applied the stored data, so columnsLoaded then
	 * reports true.
	 */
	public void loadColumns() {
		IUser user = Elixir.get(IUser.class);
		user.loadTableData(m_Name, this);
		m_Loaded = true;
	}
	
	private static final long serialVersionUID = 1L;
	private String m_Name;
	private boolean m_Loaded;
}
