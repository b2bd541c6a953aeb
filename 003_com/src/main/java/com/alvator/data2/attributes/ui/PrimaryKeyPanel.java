/*
 * Shows a primary key's sequence number in a labelled spinner and converts between the spinner
 * value and a PrimaryKey attribute.
 */
package com.alvator.data2.attributes.ui;

import com.alvator.data2.DataAttribute;
import com.alvator.data2.attributes.PrimaryKey;
import com.alvator.ensemble.I18N;
import com.alvator.ui.LabelledPanel;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * IDataAttributePanel implementation for displaying whether or not a column value
 * uniquely identifies a row.
 */
public class PrimaryKeyPanel implements IDataAttributePanel
{
	public PrimaryKeyPanel() {
		buildUI();
	}
	
	public String getType() { return "PrimaryKey"; }
	
	public JComponent getComponent() { return m_Panel; }
	public void setAttribute(DataAttribute da) {
		// The cast throws ClassCastException for any attribute that is not a PrimaryKey.
		PrimaryKey pk = (PrimaryKey)da;
		m_PKeySequence.setValue(new Integer(pk.getSequence()));
	}
	public DataAttribute getAttribute() {
		// The cast to Integer holds because the model was built from int arguments, so it produces
		// Integer values.
		Integer value = (Integer)m_PKeySequence.getValue();
		return new PrimaryKey(value.intValue());
	}
	public void setEnabled(boolean b) {
		m_PKeySequence.setEnabled(b);
	}
	
	protected void buildUI() {
		m_Panel = new LabelledPanel();
		// Initial value 0, minimum 0, maximum 10, step 1, so the arrows step through sequences 0
		// to 10.
		m_PKeySequence = new JSpinner(new SpinnerNumberModel(0, 0, 10, 1));
		
		m_Panel.addItem("sequence", new JLabel(I18N.ENSEMBLE.getString("PrimaryKeyPanel.Sequence")), m_PKeySequence);
		m_Panel.doLayout();
	}
	
// INSTANCE VARIABLES
// -----------------------------------------------------------------------------------
	private LabelledPanel m_Panel;
	private JSpinner m_PKeySequence;
}
