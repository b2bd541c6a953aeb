/*
 * Adds a table to the model's selection through selectTable; it is enabled only if the table was
 * not selected when the action was built.
 */
package com.alvator.qb.ui.action;

import com.alvator.qb.QBAction;
import com.alvator.qb.model.QBTable;

import java.awt.event.ActionEvent;

public class ShowTable extends QBAction {
	public ShowTable(QBTable table) {
		super("QB.Show");
		m_Table = table;
		setEnabled(!m_Table.isSelected());
	}

	public void actionPerformed(ActionEvent ev) {
		m_Table.getModel().selectTable(m_Table);
	}

	private QBTable m_Table;
}
