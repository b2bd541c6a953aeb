/*
 * Shows a foreign-key attribute as three read-only text fields for table, column and sequence,
 * plus a fixed note label. It converts between those fields and a ForeignKey value: the
 * constructor builds the widgets once, setAttribute fills them from an attribute, and getAttribute
 * builds a fresh ForeignKey from whatever text is currently shown.
 */
package com.alvator.data2.attributes.ui;

import com.alvator.data2.DataAttribute;
import com.alvator.data2.attributes.ForeignKey;
import com.alvator.ensemble.I18N;
import com.alvator.ui.LabelledPanel;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * IDataAttributePanel implementation for displaying location information of
 * a table column value on another table column that uniquely identifies the
 * value.
 */
public class ForeignKeyPanel implements IDataAttributePanel
{
	public ForeignKeyPanel() {
		buildUI();
	}
	
	public String getType() { return "ForeignKey"; }
	
	public JComponent getComponent() { return m_Panel; }
	public void setAttribute(DataAttribute da) {
		// The cast throws ClassCastException for any attribute that is not a ForeignKey.
		ForeignKey key = (ForeignKey)da;
		m_FKeyTable.setText(key.getTable());
		m_FKeyColumn.setText(key.getColumn());
		m_FKeySequence.setText(String.valueOf(key.getSequence()));
	}
	public DataAttribute getAttribute() {
		// Sequence falls back to 0 when the text is not an integer, for example empty or "abc",
		// because every parse exception is swallowed.
		int seq = 0;
		try {
			seq = Integer.parseInt(m_FKeySequence.getText());
		} catch(Exception iex) {
			// Ignored
		}
		return new ForeignKey(m_FKeyTable.getText(), m_FKeyColumn.getText(), seq);
	}
	/**
	 * Leaves the fields as buildUI set them, read-only whatever b is.
	 */
	public void setEnabled(boolean b) {
	}
	
	protected void buildUI() {
		m_Panel = new LabelledPanel();
		m_FKeyTable = new JTextField();
		m_FKeyColumn = new JTextField();
		m_FKeySequence = new JTextField();
		JLabel notEditable = new JLabel(I18N.ENSEMBLE.getString("ForeignKeyPanel.NotEditable"));

		m_Panel.addItem("table", new JLabel(I18N.ENSEMBLE.getString("ForeignKeyPanel.Table")), m_FKeyTable);
		m_Panel.addItem("column", new JLabel(I18N.ENSEMBLE.getString("ForeignKeyPanel.Column")), m_FKeyColumn);
		m_Panel.addItem("sequence", new JLabel(I18N.ENSEMBLE.getString("ForeignKeyPanel.Sequence")), m_FKeySequence);
		m_Panel.addItem("note", new JLabel(I18N.ENSEMBLE.getString("ForeignKeyPanel.Note")), notEditable);
		m_Panel.doLayout();
		
		// Editing is switched off once the fields are laid out, so the key can be viewed but not
		// changed here.
		m_FKeyTable.setEditable(false);
		m_FKeyColumn.setEditable(false);
		m_FKeySequence.setEditable(false);
	}
	
// INSTANCE VARIABLES
// -----------------------------------------------------------------------------------
	private LabelledPanel m_Panel;
	private JTextField m_FKeyTable, m_FKeyColumn, m_FKeySequence;
}
