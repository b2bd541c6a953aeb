/*
 * Modal dialog for choosing and editing a single data attribute. init creates eight attribute
 * panels. buildUI lists their type names in a combo box and adds their components to a CardLayout
 * keyed by the same names, so picking a type shows the matching card. When an existing attribute
 * is passed in, the combo is set to its name and locked, and that panel is filled from it. OK sets
 * the flag read by isOk. getDataAttribute then asks the panel at the selected combo index to build
 * the result.
 */
package com.alvator.data2.attributes.ui;

import com.alvator.data2.DataAttribute;
import com.alvator.ensemble.I18N;
import com.alvator.ui.EscapableDialog;
import com.alvator.ui.SwingFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DataAttributeDialog extends EscapableDialog
	implements ActionListener, ItemListener
{
	// =============================================================
	// Data Members 
	// =============================================================
	private IDataAttributePanel[] m_Panels ;
	/**
	 * Items are added in the same order as m_Panels, so the selected index is also the index into
	 * m_Panels.
	 */
	private JComboBox<String> m_Type ;
	private JPanel m_Cards ;
	private CardLayout m_CardLayout ;
	private JButton m_Ok ;
	private boolean m_IsOk ;
	private boolean m_ReadOnly ;
	
	// =============================================================
	// Constructors
	// =============================================================
	public DataAttributeDialog(JDialog parent, DataAttribute attr, boolean readOnly)
	{
		super(parent) ;
		m_ReadOnly = readOnly ;
		init(attr) ;
	}
	
	public DataAttributeDialog(JFrame parent, DataAttribute attr, boolean readOnly)
	{
		super(parent) ;
		m_ReadOnly = readOnly ;
		init(attr) ;
	}
	
	// =============================================================
	// Public API
	// =============================================================
	public boolean isOk()
	{
		return m_IsOk ;
	}
	
	public DataAttribute getDataAttribute()
	{
		// Relies on the combo order matching m_Panels. This gives a valid index once buildUI has
		// run.
		int idx = m_Type.getSelectedIndex() ;
		return m_Panels[idx].getAttribute() ;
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
	
	public void itemStateChanged(ItemEvent e)
	{
		// The selected type string is also the card name used in buildUI, so the matching panel is
		// brought to the front.
		String type = (String) m_Type.getSelectedItem() ;
		m_CardLayout.show(m_Cards, type) ;
		checkEnabled() ;
	}
	
	protected void checkEnabled()
	{
		int type = m_Type.getSelectedIndex() ;
		// OK is disabled in read-only mode and whenever the ForeignKey panel is selected. For
		// example, choosing ForeignKey in an editable dialog still leaves OK greyed out.
		m_Ok.setEnabled(!m_ReadOnly && !m_Panels[type].getType().equals("ForeignKey")) ;
	}
	
	// =============================================================
	// Implementation
	// =============================================================
	protected void init(DataAttribute attr)
	{
		setTitle(I18N.ENSEMBLE.getString("DataAttributeDialog.TITLE")) ;
		setModal(true) ;
		
		// This order sets the combo order. The panels must exist before buildUI, which reads their
		// types and components.
		m_Panels = new IDataAttributePanel[] {
			new CommentsPanel(),
			new EnumerationPanel(),
			new ForeignKeyPanel(),
			new FormatPanel(),
			new NullablePanel(),
			new PrimaryKeyPanel(),
			new RangePanel(),
			new RegExpPanel()
		} ;
		
		buildUI() ;
		
		if(attr != null)
		{
			String name = attr.getName() ;
			// If the name matches no type, a non-editable combo keeps its current selection and
			// getPanel returns null, so no panel is filled.
			m_Type.setSelectedItem(name) ;
			m_Type.setEnabled(false) ;
			IDataAttributePanel panel = getPanel(name) ;
			if(panel != null)
			{
				panel.setAttribute(attr) ;	
			}
		}
		
		// Needed because the first item's initial selection fires no item event, so
		// itemStateChanged may never have set OK's state.
		checkEnabled() ;
	}
	
	protected void buildUI()
	{
		Container c = getContentPane() ;
		c.setLayout(new BorderLayout()) ;
		{
			JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1)) ;
			north.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5)) ;
			{
				north.add(new JLabel(I18N.ENSEMBLE.getString("DataAttributeDialog.Type"))) ;
				
				String[] types = new String[m_Panels.length] ;
				for(int i = 0; i < types.length; i++)
				{
					types[i] = m_Panels[i].getType() ;	
				}
				m_Type = new JComboBox<String>(types) ;
				// The listener is added after the combo is filled, so the initial selection does
				// not reach itemStateChanged.
				m_Type.addItemListener(this) ;
				north.add(m_Type) ;
			}
			c.add(north, BorderLayout.NORTH) ;
			
			m_CardLayout = new CardLayout() ;
			m_Cards = new JPanel(m_CardLayout) ;
			m_Cards.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5)) ;
			{
				for(IDataAttributePanel panel : m_Panels)
				{
					// The card key equals the combo item text, which is what itemStateChanged
					// passes to CardLayout.show.
					m_Cards.add(panel.getType(), panel.getComponent()) ;	
				}
			}
			c.add(m_Cards, BorderLayout.CENTER) ;
			
			JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT)) ;
			{
				m_Ok = SwingFactory.newOkButton(this) ;
				m_Ok.setActionCommand("ok") ;
				JButton cancel = SwingFactory.newCancelButton(this) ;
				cancel.setActionCommand("cancel") ;
				south.add(m_Ok) ;
				south.add(cancel) ;
			}
			c.add(south, BorderLayout.SOUTH) ;
		}
		pack() ;
	}
	
	/**
	 * Returns the first panel whose type equals the given string, or null if none matches. The
	 * type must not be null.
	 */
	protected IDataAttributePanel getPanel(String type)
	{
		for(IDataAttributePanel panel : m_Panels)
		{
			if(type.equals(panel.getType()))
			{
				return panel ;	
			}
		}
		return null ;	
	}
}
