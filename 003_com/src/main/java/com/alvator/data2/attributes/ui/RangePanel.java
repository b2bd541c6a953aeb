/*
 * Edits the start and stop bounds of a column-value range as two labelled text fields and converts
 * between them and a Range attribute. Bounds are kept as plain strings, with no parsing or
 * ordering check.
 */
package com.alvator.data2.attributes.ui;

import com.alvator.data2.DataAttribute;
import com.alvator.data2.attributes.Range;
import com.alvator.ensemble.I18N;
import com.alvator.ui.LabelledPanel;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * IDataAttributePanel implementation to display ranges on column values
 */
public class RangePanel implements IDataAttributePanel
{
	public RangePanel() {
		buildUI();
	}
	
	public String getType() { return "Range"; }
	
	public JComponent getComponent() { return m_Panel; }
	public void setAttribute(DataAttribute da) {
		// The cast throws ClassCastException for any attribute that is not a Range.
		Range r = (Range)da;
		m_Start.setText(r.getStart());
		m_Stop.setText(r.getStop());
	}
	public DataAttribute getAttribute() {
		return new Range(m_Start.getText(), m_Stop.getText());
	}
	public void setEnabled(boolean b) {
		// Both fields switch together, so a range is never half editable.
		m_Start.setEditable(b);
		m_Stop.setEditable(b);
	}
	
	protected void buildUI() {
		m_Panel = new LabelledPanel();
		m_Start = new JTextField();
		m_Stop = new JTextField();
		m_Panel.addItem("start", new JLabel(I18N.ENSEMBLE.getString("RangePanel.Start")), m_Start);
		m_Panel.addItem("end", new JLabel(I18N.ENSEMBLE.getString("RangePanel.End")), m_Stop);
		m_Panel.doLayout();
	}
	
// INSTANCE VARIABLES
// -----------------------------------------------------------------------------------
	private LabelledPanel m_Panel;
	private JTextField m_Start, m_Stop;
}
