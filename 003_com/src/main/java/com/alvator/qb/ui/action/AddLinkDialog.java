/*
 * Opens the link builder for the frame, but only when the model holds at least two tables; with
 * zero or one table it shows a localized user error instead.
 */
package com.alvator.qb.ui.action;

import com.alvator.arch.Elixir;
import com.alvator.ensemble.I18N;
import com.alvator.qb.QBAction;
import com.alvator.qb.model.QBModel;
import com.alvator.qb.ui.QBFrame;
import com.alvator.qb.ui.QBLinkBuilder;

import java.awt.event.ActionEvent;

public class AddLinkDialog extends QBAction {
	public AddLinkDialog(QBFrame frame) {
		super("QB.Add-Relationship");
		m_Frame = frame;
	}

	public void actionPerformed(ActionEvent ev) {
		QBModel model = m_Frame.getModel();
		// A link joins columns of different tables, so with fewer than two there is nothing to
		// link.
		if(model.getTableCount() < 2) {
			Elixir.userError(I18N.ENSEMBLE.getString("QB.Add-Relationship.ERROR"));
		} else {
			new QBLinkBuilder(m_Frame);		
		}
	}
	
	private QBFrame m_Frame;
}
