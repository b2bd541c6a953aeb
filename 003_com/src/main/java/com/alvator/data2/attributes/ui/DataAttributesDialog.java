/*
 * Modal dialog that wraps a DataAttributesPanel listing a set of attributes, with OK and Cancel
 * buttons below it. The constructor stores the read-only flag and then calls buildUI, which passes
 * the flag to the panel and disables OK when it is set. OK sets the flag returned by isOk before
 * disposing. Callers then read the edited set through getDataAttributes, which delegates to the
 * panel.
 */
package com.alvator.data2.attributes.ui;

import com.alvator.data2.DataAttributes;
import com.alvator.ensemble.I18N;
import com.alvator.ui.EscapableDialog;
import com.alvator.ui.SwingFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class DataAttributesDialog extends EscapableDialog
	implements ActionListener
{
	// =============================================================
	// Data Members 
	// =============================================================
	private DataAttributesPanel m_DAPanel ;
	private boolean m_IsOk ;
	private boolean m_ReadOnly ;
	
	// =============================================================
	// Constructors
	// =============================================================
	public DataAttributesDialog(JFrame parent, DataAttributes attrs, boolean readOnly)
	{
		super(parent) ;
		// Must be assigned before buildUI, which reads it both for the panel and for the OK
		// button.
		m_ReadOnly = readOnly ;
		buildUI(attrs) ;
	}
	
	// =============================================================
	// Public API
	// =============================================================
	public boolean isOk()
	{
		return m_IsOk ;
	}
	
	public DataAttributes getDataAttributes()
	{
		// Builds a new DataAttributes from the panel's current list on every call, whether or not
		// OK was pressed, so callers check isOk first.
		return m_DAPanel.getDataAttributes() ;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand() ;
		if("ok".equals(cmd))
		{
			m_IsOk = true ;
			dispose() ;
		}
		else if("cancel".equals(cmd))
		{
			dispose() ;
		}
	}
	
	// =============================================================
	// Implementation
	// =============================================================
	protected void buildUI(DataAttributes das)
	{
		// Uses the same title key as the single-attribute dialog.
		setTitle(I18N.ENSEMBLE.getString("DataAttributeDialog.TITLE")) ;
		setModal(true) ;
		
		// This dialog becomes the owner of every DataAttributeDialog the panel opens.
		m_DAPanel = new DataAttributesPanel(this, das, m_ReadOnly) ;
		
		Container c = getContentPane() ;
		c.setLayout(new BorderLayout()) ;
		{
			c.add(m_DAPanel, BorderLayout.CENTER) ;
			
			JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT)) ;
			{
				JButton ok = SwingFactory.newOkButton(this) ;
				ok.setActionCommand("ok") ;
				ok.setEnabled(!m_ReadOnly) ;
				JButton cancel = SwingFactory.newCancelButton(this) ;
				cancel.setActionCommand("cancel") ;
				south.add(ok) ;
				south.add(cancel) ;
			}
			c.add(south, BorderLayout.SOUTH) ;
		}
		pack() ;
	}
}
