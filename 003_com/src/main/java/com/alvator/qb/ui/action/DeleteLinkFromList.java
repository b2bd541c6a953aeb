/*
 * Removes the link behind the selected list entry from the frame's model, then moves the selection
 * to a neighbouring row and re-checks its enabled state. Selection changes on the list are passed
 * to the link builder's checkState.
 */
package com.alvator.qb.ui.action;

import com.alvator.qb.QBAction;
import com.alvator.qb.model.QBLink;
import com.alvator.qb.model.QBModel;
import com.alvator.qb.ui.QBFrame;
import com.alvator.qb.ui.QBLinkBuilder;
import com.alvator.qb.ui.QBLinkTreeNode;

import java.awt.event.ActionEvent;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DeleteLinkFromList extends QBAction 
		implements ListSelectionListener {
	public DeleteLinkFromList(QBLinkBuilder parent, QBFrame frame, JList list) {
		super("QB.Delete");
		m_Parent = parent;
		m_Frame = frame;
		m_List = list;
		m_List.addListSelectionListener(this);
		checkState();
	}

	public void actionPerformed(ActionEvent ev) {
		int idx = m_List.getSelectedIndex();
		if(idx >= 0) {
			QBLinkTreeNode node = (QBLinkTreeNode)m_List.getSelectedValue();
			QBLink link = node.getLink();
			QBModel model = m_Frame.getModel();
			model.removeLink(link);
			// Selects the previous row: deleting index 3 selects 2, while deleting index 0 keeps 0
			// so the next entry becomes selected.
			if(idx > 0) 
				idx--;
			// Skipped when the list is empty, leaving nothing selected.
			if(m_List.getModel().getSize() > 0)
				m_List.setSelectedIndex(idx);
			checkState();
		}
	}

	public void valueChanged(ListSelectionEvent ev) {
		m_Parent.checkState();
	}
	
	/**
	 * Enabled only for a non-empty list with a selected value.
	 */
	public void checkState(){
		if(m_List.getModel().getSize() == 0) {
			setEnabled(false);
		} else {
			setEnabled(m_List.getSelectedValue() != null);
		}
	}
	
	private QBLinkBuilder m_Parent;
	private QBFrame m_Frame;
	private JList m_List;
}
