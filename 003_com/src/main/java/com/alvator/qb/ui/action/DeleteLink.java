/*
 * Action bound to one link at construction; each run removes that link from the model the frame
 * holds at that moment.
 */
package com.alvator.qb.ui.action;

import com.alvator.qb.QBAction;
import com.alvator.qb.model.QBLink;
import com.alvator.qb.model.QBModel;
import com.alvator.qb.ui.QBFrame;

import java.awt.event.ActionEvent;

public class DeleteLink extends QBAction {
	public DeleteLink(QBFrame frame, QBLink link) {
		super("QB.Delete");
		m_Frame = frame;
		m_Link = link;
	}

	public void actionPerformed(ActionEvent ev) {
		QBModel model = m_Frame.getModel();
		model.removeLink(m_Link);
	}

	private QBFrame m_Frame;
	private QBLink m_Link;
}
