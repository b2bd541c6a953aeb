/*
 * Swing action that adds a manual link between the column selected in the left list and the column
 * selected in the right list, through the frame's model. It listens to selection changes on both
 * lists and passes each one to the link builder's checkState. Its own checkState enables the
 * action only when both lists have a selection, the two columns belong to different tables, and
 * the model reports no link between them yet.
 */
package com.alvator.qb.ui.action;

import com.alvator.qb.QBAction;
import com.alvator.qb.model.QBColumn;
import com.alvator.qb.model.QBLink;
import com.alvator.qb.model.QBModel;
import com.alvator.qb.ui.QBFrame;
import com.alvator.qb.ui.QBLinkBuilder;

import java.awt.event.ActionEvent;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddLink extends QBAction implements ListSelectionListener {
	public AddLink(QBLinkBuilder parent, QBFrame frame, JList left, JList right) {
		super("QB.Add");
		m_Parent = parent;
		m_Frame = frame;
		m_LeftList = left;
		m_LeftList.addListSelectionListener(this);
		m_RightList = right;
		m_RightList.addListSelectionListener(this);
		checkState();
	}

	public void actionPerformed(ActionEvent ev) {
		QBModel model = m_Frame.getModel();
		QBColumn col1 = (QBColumn)m_LeftList.getSelectedValue();
		QBColumn col2 = (QBColumn)m_RightList.getSelectedValue();
		model.addLink(QBLink.TYPE_MANUAL, col1, col2);
		// Re-checks so the enabled state matches the model after the link is added.
		checkState();
	}
	
	public void valueChanged(ListSelectionEvent ev) {
		// Hands the re-check to the builder instead of calling this action's own checkState
		// directly.
		m_Parent.checkState();
	}
	
	public void checkState(){
		boolean sel = hasSelection(m_LeftList) && hasSelection(m_RightList);
		if(sel) {
			QBColumn col1 = (QBColumn)m_LeftList.getSelectedValue();
			QBColumn col2 = (QBColumn)m_RightList.getSelectedValue();
			// Tables are compared by reference, so two columns of the same table leave the action
			// disabled, as does a pair the model already links.
			sel = (col1.getTable() != col2.getTable() && 
				!m_Frame.getModel().isLinkBetween(col1, col2));
		}
		setEnabled(sel);
	}
	
	/**
	 * A list counts as selected only when it has items and getSelectedIndex is 0 or more, since
	 * Swing returns -1 when nothing is selected.
	 */
	protected boolean hasSelection(JList list) {
		if(list.getModel().getSize() == 0) {
			return false;
		} else if(list.getSelectedIndex() < 0) {
			return false;
		}
		return true;
	}
	
	private QBLinkBuilder m_Parent;
	private QBFrame m_Frame;
	private JList m_LeftList;
	private JList m_RightList;
}
