/*
 * List panel for editing a set of data attributes. DAModel copies the given attributes into a list
 * model. DAEditableList shows that model with plus, minus and edit buttons, enabled according to
 * the read-only flag and the selection. actionPerformed handles their commands: it opens a
 * DataAttributeDialog to add or edit an attribute, or removes the selected rows. Adding an
 * attribute whose name matches an existing entry asks before replacing that entry.
 * getDataAttributes copies the model, in list order, into a new DataAttributes.
 */
package com.alvator.data2.attributes.ui;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.data2.DataAttribute;
import com.alvator.data2.DataAttributes;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;
import com.alvator.ui.EditableList;
import com.alvator.ui.LCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListModel;

public class DataAttributesPanel extends JPanel
	implements ActionListener
{
	// =============================================================
	// Data Members 
	// =============================================================
	private JDialog m_Parent ;
	private EditableList m_Table ;
	private DAModel m_Model ;
	private boolean m_ReadOnly ;
	
	// =============================================================
	// Constructors
	// =============================================================
	public DataAttributesPanel(JDialog parent, DataAttributes das, boolean readOnly)
	{
		m_Parent = parent ;
		// Assigned before the list is created because DAEditableList.checkEnabled reads this flag.
		m_ReadOnly = readOnly ;
		m_Model = new DAModel(das) ;
		m_Table = new DAEditableList(m_Model) ;
		// DAEditableList ignores the argument here and recomputes button states from m_ReadOnly
		// and the selection.
		m_Table.setEnabled(!m_ReadOnly) ;
		m_Table.addActionListener(this) ;
		m_Table.setCellRenderer(new LCellRenderer()) ;
		
		setLayout(new BorderLayout()) ;
		add(m_Table, BorderLayout.CENTER) ;
		
		setPreferredSize(new Dimension(300, 200)) ;
	}
	
	// =============================================================
	// Public API
	// =============================================================
	public DataAttributes getDataAttributes()
	{
		int sz = m_Model.getSize() ;
		DataAttributes das = new DataAttributes() ;
		for(int i = 0; i < sz; i++)
		{
			das.addAttribute((DataAttribute) m_Model.get(i)) ;	
		}
		return das ;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand() ;
		if("plus".equals(cmd))
		{
			ElixirFrame f = Elixir.get(ElixirFrame.class) ;
			// Passing null leaves the type combo unlocked so a new attribute of any type can be
			// chosen.
			DataAttributeDialog dlg = new DataAttributeDialog(m_Parent, null, m_ReadOnly) ;
			dlg.setLocationRelativeTo(this) ;
			f.showModal(dlg) ;
			if(dlg.isOk())
			{
				DataAttribute da = dlg.getDataAttribute() ;
				// A conflict is an existing entry with the same getName, found by getConflict.
				DataAttribute conflict = getConflict(da) ;
				if(conflict != null)
				{
					int reply = JOptionPane.showConfirmDialog(f.getFrame(),
						I18NUtil.getString(I18N.ENSEMBLE,
						"DataAttributesPanel.ConflictMessage", conflict.getRenderableName()),
						I18N.ENSEMBLE.getString("DataAttributesPanel.Conflict"),
						JOptionPane.YES_NO_OPTION) ;
					// Answering No leaves the list unchanged and discards the new attribute.
					if(reply == JOptionPane.YES_OPTION)
					{
						// conflict was taken from the model, so indexOf finds it and set replaces
						// it in place.
						int idx = m_Model.indexOf(conflict) ;
						m_Model.set(idx, da) ;
					}
				}
				else
				{
					m_Model.addElement(da) ;
				}
			}
		}
		else if("minus".equals(cmd))
		{
			int[] idx = m_Table.getSelectedRows() ;
			// Rows are removed from the highest index down, so earlier removals do not shift later
			// ones. For example, selection [3, 1] is sorted to [1, 3], then row 3 is removed, then
			// row 1.
			Arrays.sort(idx) ;
			for(int i = idx.length - 1; i >= 0; i--)
			{
				m_Model.remove(idx[i]) ;
			}
		}
		else if("edit".equals(cmd))
		{
			ElixirFrame f = Elixir.get(ElixirFrame.class) ;
			// The edit button is enabled only when exactly one row is selected, so idx is a valid
			// single row.
			int idx = m_Table.getSelectedRow() ;
			DataAttribute da = (DataAttribute) m_Model.get(idx) ;
			// Also reached in read-only mode, where the dialog opens only for viewing because its
			// OK stays disabled.
			DataAttributeDialog dlg = new DataAttributeDialog(m_Parent, da, m_ReadOnly) ;
			dlg.setLocationRelativeTo(this) ;
			f.showModal(dlg) ;
			if(dlg.isOk())
			{
				da = dlg.getDataAttribute() ;
				// Replaces the entry at the same index. No name check runs here, unlike the plus
				// path.
				m_Model.set(idx, da) ;
			}
		}
	}
	
	// =============================================================
	// Implementation
	// =============================================================
	private DataAttribute getConflict(DataAttribute da)
	{
		// Returns the first entry whose getName equals the new attribute's name, or null if none
		// does.
		String name = da.getName() ;
		int sz = m_Model.getSize() ;
		for(int i = 0; i < sz; i++)
		{
			DataAttribute da2 = (DataAttribute) m_Model.get(i) ;
			if(name.equals(da2.getName()))
			{
				return da2 ;	
			}
		}
		return null ;
	}
	
	// =============================================================
	// Implementation Classes 
	// =============================================================
	private class DAEditableList extends EditableList
	{
		public DAEditableList(ListModel model)
		{
			super(model, false) ;	
		}
		
		/**
		 * The argument is ignored. Button states always come from the read-only flag and the
		 * current selection.
		 */
		public void setEnabled(boolean b)
		{
			checkEnabled() ;
		}
		
		public void checkEnabled()
		{
			boolean enabled = !DataAttributesPanel.this.m_ReadOnly ;
			int idx = m_List.getSelectedIndex() ;
			m_Plus.setEnabled(enabled) ;
			// Edit stays available in read-only mode so attributes can be viewed. Its tooltip
			// switches between Edit and View.
			m_Edit.setEnabled(idx >= 0 && m_List.getSelectedIndices().length == 1) ;
			m_Edit.setToolTipText(enabled ?
				I18N.ENSEMBLE.getString("DataAttributesPanel.Edit") :
				I18N.ENSEMBLE.getString("DataAttributesPanel.View")) ;
			
			// Minus needs an editable panel, a selection, and more rows than m_MinRows.
			m_Minus.setEnabled((enabled && idx >= 0) && m_List.getModel().getSize() > m_MinRows) ;
		}
	}
	
	private class DAModel extends DefaultListModel
	{
		public DAModel(DataAttributes das)
		{
			// A null set gives an empty list.
			if(das != null)
			{
				for(DataAttribute da : das.getAttributes())
				{
					addElement(da) ;
				}
			}
		}
	}
}
