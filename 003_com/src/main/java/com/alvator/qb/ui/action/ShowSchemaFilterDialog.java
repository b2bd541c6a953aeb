/*
 * Each run creates a new SchemaFilterDialog for the frame and keeps no reference to it.
 */
package com.alvator.qb.ui.action;

import com.alvator.qb.QBAction;
import com.alvator.qb.ui.QBFrame;
import com.alvator.qb.ui.SchemaFilterDialog;

import java.awt.event.ActionEvent;

public class ShowSchemaFilterDialog extends QBAction {
	
	public ShowSchemaFilterDialog(QBFrame frame) {
		super("QB.ShowSchemaFilterDialog");
		m_Frame = frame;
	}
	
	public void actionPerformed(ActionEvent ev) {
		new SchemaFilterDialog(m_Frame);
	}
	
	private QBFrame m_Frame;
}
