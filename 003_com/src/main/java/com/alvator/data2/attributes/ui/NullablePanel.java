/*
 * Presents a column's nullable flag as a single check box and maps between its selected state and
 * a Nullable attribute.
 */
package com.alvator.data2.attributes.ui;

import com.alvator.data2.DataAttribute;
import com.alvator.data2.attributes.Nullable;
import com.alvator.ensemble.I18N;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * IDataAttributePanel implementation to display nullable status of a column.
 */
public class NullablePanel implements IDataAttributePanel
{
	public NullablePanel() {
		buildUI();
	}
	
	public String getType() { return "Nullable"; }
	
	public JComponent getComponent() { return m_Panel; }
	public void setAttribute(DataAttribute da) {
		Nullable nullable = (Nullable)da;
		// The cast throws ClassCastException for any attribute that is not a Nullable.
		m_Nullable.setSelected(nullable.isNullable());
	}
	public DataAttribute getAttribute() {
		// Builds a new Nullable on each call; the check box is the only state kept.
		return new Nullable(m_Nullable.isSelected());
	}
	public void setEnabled(boolean b) {
		// Disabling greys out the whole check box, unlike the text panels, which only lock
		// editing.
		m_Nullable.setEnabled(b);
	}
	
	protected void buildUI() {
		m_Panel = new JPanel(new BorderLayout());
		m_Nullable = new JCheckBox(I18N.ENSEMBLE.getString("NullablePanel.NullAllowed"));
		m_Panel.add(m_Nullable, BorderLayout.NORTH);
	}
	
// INSTANCE VARIABLES
// -----------------------------------------------------------------------------------
	private JPanel m_Panel;
	private JCheckBox m_Nullable;
}
