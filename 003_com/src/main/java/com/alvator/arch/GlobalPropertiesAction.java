/*
 * Opens a property dialog built from every registered IGlobalTabComponent. Each tab is notified on
 * entry, an optional property is preselected, the dialog is shown modally over the main frame, and
 * the current view is refreshed afterwards.
 */
package com.alvator.arch;

import com.alvator.i18n.Bundle;
import com.alvator.ui.property.PropertyDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

public class GlobalPropertiesAction extends ArchAction {
	private static final long serialVersionUID = 1L;

	public GlobalPropertiesAction() {
		super("Application.GlobalProperties");
		// The action's enabled state reflects only the tabs registered when it is constructed.
		setEnabled(!Elixir.getAll(IGlobalTabComponent.class).isEmpty());
	}

	public void actionPerformed(ActionEvent ev) {
		showProperties(null);
	}
	
	public static void showProperties(String id) {
		ElixirFrame f = Elixir.get(ElixirFrame.class);
		
		String title = Bundle.ARCH.getString("Application.GlobalProperties.Tip");
		PropertyDialog dlg = new PropertyDialog(f.getFrame(), false, title, null);
		
		for (IGlobalTabComponent tab : Elixir.getAll(IGlobalTabComponent.class)) {
			dlg.addTab(tab);
			tab.entered();
		}
		
		if (id != null) {
			// A null id leaves the dialog's default selection.
			dlg.selectProperty(id);
		}
		
		dlg.pack();
		Dimension dim = dlg.getSize();
		// Width is fixed at 500 and height is at least 400, so a packed size of 620x350 becomes
		// 500x400.
		dim.width = 500;
		dim.height = Math.max(400, dim.height);
		dlg.setSize(dim);
		dlg.setLocationRelativeTo(f.getFrame());
		f.showModal(dlg);
		
		IViewModel model = Elixir.get(IViewModel.class);
		// Runs after the modal dialog returns, so edits made in the dialog show in the view.
		model.refreshView();
	}
}
