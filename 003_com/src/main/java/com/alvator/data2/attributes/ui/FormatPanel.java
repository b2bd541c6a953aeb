/*
 * Edits a column's format string in one text field, pinned to the top of a BorderLayout panel, and
 * converts between that text and a Format attribute.
 */
package com.alvator.data2.attributes.ui;

import com.alvator.data2.DataAttribute;
import com.alvator.data2.attributes.Format;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * IDataAttributePanel implementation to display a column value format.
 */
public class FormatPanel implements IDataAttributePanel
{
	public FormatPanel() {
		buildUI();
	}
	
	public String getType() { return "Format"; }
	
	public JComponent getComponent() { return m_Panel; }
	
	public void setAttribute(DataAttribute da) {
		// The cast throws ClassCastException for any attribute that is not a Format.
		Format format = (Format)da;
		m_FormatText.setText(format.getFormat());
	}
	public DataAttribute getAttribute() {
		return new Format(m_FormatText.getText());
	}
	public void setEnabled(boolean b) {
		// Toggles editability rather than the enabled state, so the text stays readable and
		// selectable while locked.
		m_FormatText.setEditable(b);
	}
	
	protected void buildUI() {
		m_Panel = new JPanel(new BorderLayout());
		m_FormatText = new JTextField();
		m_Panel.add(m_FormatText, BorderLayout.NORTH);
	}
	
// INSTANCE VARIABLES
// -----------------------------------------------------------------------------------
	private JPanel m_Panel;
	private JTextField m_FormatText;
}
