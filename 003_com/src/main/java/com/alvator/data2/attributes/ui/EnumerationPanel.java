/*
 * Edits an Enumeration attribute with a text area holding one choice per line and two radio
 * buttons choosing nominal or ordinal. setAttribute joins the attribute's choices with newlines
 * and selects a radio button from its type. getAttribute splits the text back on newlines and
 * calls the factory that matches the selected button. buildUI, run once from the constructor,
 * creates the components with Nominal selected.
 */
package com.alvator.data2.attributes.ui;

import com.alvator.data2.DataAttribute;
import com.alvator.data2.attributes.Enumeration;
import com.alvator.ensemble.I18N;
import com.alvator.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EnumerationPanel implements IDataAttributePanel
{
	// =============================================================
	// Data Members 
	// =============================================================
	private JPanel m_Panel ;
	private JTextArea m_EnumerationText ;
	private JRadioButton m_Nominal ;
	private JRadioButton m_Ordinal ;
	
	// =============================================================
	// Constructors
	// =============================================================
	public EnumerationPanel()
	{
		buildUI() ;
	}
	
	// =============================================================
	// Public API
	// =============================================================
	public String getType()
	{
		return "Enumeration" ;	
	}
	
	public JComponent getComponent()
	{
		return m_Panel ;	
	}
	
	public void setAttribute(DataAttribute da)
	{
		// The cast throws ClassCastException for a non-Enumeration attribute. Choices [red, green]
		// become the text "red\ngreen".
		String choices = StringUtil.concat(((Enumeration) da).getChoices(), '\n') ;	
		m_EnumerationText.setText(choices) ;
		String type = ((Enumeration) da).getType() ;
		// Any type other than exactly "Nominal", including null, selects Ordinal.
		if("Nominal".equals(type))
		{
			m_Nominal.setSelected(true) ;
		}
		else
		{
			m_Ordinal.setSelected(true) ;	
		}
	}
	
	public DataAttribute getAttribute()
	{
		// The button group keeps one of the two selected, so the else branch means Ordinal.
		if(m_Nominal.isSelected())
		{
			return Enumeration.newNominal(getChoices(m_EnumerationText)) ;
		}
		else
		{
			return Enumeration.newOrdinal(getChoices(m_EnumerationText)) ;	
		}
	}
	
	/**
	 * The radio buttons are disabled, but the text area is only made non-editable, so it can still
	 * be scrolled.
	 */
	public void setEnabled(boolean b)
	{
		m_Nominal.setEnabled(b) ;
		m_Ordinal.setEnabled(b) ;
		m_EnumerationText.setEditable(b) ;	
	}
	
	// =============================================================
	// Implementation
	// =============================================================
	protected void buildUI()
	{
		m_Panel = new JPanel(new BorderLayout()) ;
		
		JPanel north = new JPanel(new GridLayout(2, 1)) ;
		{
			north.add(new JLabel(I18N.ENSEMBLE.getString("EnumerationPanel.OnePerLine"))) ;
			JPanel buttons = new JPanel() ;
			{
				m_Nominal = new JRadioButton(I18N.ENSEMBLE.getString("EnumerationPanel.Nominal")) ;
				m_Ordinal = new JRadioButton(I18N.ENSEMBLE.getString("EnumerationPanel.Ordinal")) ;
				// Grouping makes the two buttons mutually exclusive.
				ButtonGroup bg = new ButtonGroup() ;
				bg.add(m_Nominal) ;
				bg.add(m_Ordinal) ;
				// Default selection, so a new panel yields a nominal enumeration.
				m_Nominal.setSelected(true) ;
				buttons.add(m_Nominal) ;
				buttons.add(m_Ordinal) ;
			}
			north.add(buttons) ;
		}
		m_Panel.add(north, BorderLayout.NORTH) ;
		
		m_EnumerationText = new JTextArea(10, 30) ;
		m_EnumerationText.setLineWrap(false) ;
		m_Panel.add(new JScrollPane(m_EnumerationText)) ;
	}
	
	protected List<String> getChoices(JTextArea pane)
	{
		// Splits on '\n', the reverse of the join in setAttribute.
		return StringUtil.listOfSubstrings(pane.getText(), '\n') ;	
	}
}
