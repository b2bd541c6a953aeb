/*
 * Offers a modal dialog for choosing which schemas the query builder shows. The list holds every
 * schema from the model, with those already in its selected list preselected. OK replaces that
 * selected list with the current choice, Cancel leaves it unchanged, and both dispose the dialog.
 * The constructor only builds and packs the dialog; showing it is up to the caller.
 */
package com.alvator.qb.ui;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.ensemble.I18N;
import com.alvator.qb.model.QBModel;
import com.alvator.ui.SwingFactory;
import com.alvator.util.CodeBlock;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class QBSchemaFilterDialog extends JDialog
{
	public QBSchemaFilterDialog(QBModel model)
	{
		super(Elixir.get(ElixirFrame.class).getFrame());
		m_Model = model;
		setTitle(I18N.ENSEMBLE.getString("QB.ShowSchemaFilterDialog"));
		setPreferredSize(new Dimension(250, 300));
		setModal(true);
		setLayout(new BorderLayout(5,5));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		String schemas[] = m_Model.getSchemas();
		ArrayList<String> selectedSchemas = m_Model.getSelectedSchemas();
		m_List = SwingFactory.newList(schemas);
		m_List.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		add(BorderLayout.CENTER, new JScrollPane(m_List));
		// Converts the stored names to list indices. A stored name that is not among getSchemas is
		// not shown, and it is lost if OK is pressed.
		ArrayList<Integer> selectedIndices = new ArrayList<Integer>();
		for (int i=0;i<schemas.length;i++) {
			if (selectedSchemas.contains(schemas[i])) {
				selectedIndices.add(i);
			}
		}
		int indices[] = new int[selectedIndices.size()];
		for (int i=0;i<indices.length;i++) indices[i] = selectedIndices.get(i);
		m_List.setSelectedIndices(indices);
		
		JPanel panelBtn = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JPanel panelBtns = new JPanel(new GridLayout(1, 2));
		m_Ok = SwingFactory.newOkButton(new CodeBlock(this, "ok"));
		m_Ok.setText(I18N.ENSEMBLE.getString("QB.ShowSchemaFilterDialog.Ok"));
		panelBtns.add("ok", m_Ok);
		JButton cancel = SwingFactory.newCancelButton(new CodeBlock(this, "cancel"));
		panelBtns.add("cancel", cancel);
		cancel.setText(I18N.ENSEMBLE.getString("QB.ShowSchemaFilterDialog.Cancel"));
		panelBtn.add(panelBtns);
		add(BorderLayout.SOUTH, panelBtn);
		
		pack();
	}
	/**
	 * Writes straight into the list that getSelectedSchemas returns, after clearing it. Choosing
	 * nothing leaves that list empty, which QBLinkBuilder reads as no filter.
	 */
	public void ok()
	{
		m_Model.clearSelectedSchemas();
		Object[] listOfValues = m_List.getSelectedValues();
		for (int i=0;i<listOfValues.length;i++) {
			m_Model.getSelectedSchemas().add((String)listOfValues[i]);
		}
		dispose();
	}
	public void cancel()
	{
		dispose();
	}
	private QBModel m_Model;
	private JList m_List;
	private JButton m_Ok;
}
