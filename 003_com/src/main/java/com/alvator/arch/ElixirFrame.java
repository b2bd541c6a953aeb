package com.alvator.arch;

import com.alvator.ui.wizard.IWizard;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * The designer's main window as the rest of the program sees it: the frame to parent dialogs
 * on, modal dialogs and wizards, and the busy cursor.
 */
public interface ElixirFrame extends IUINavigator {
	public JFrame getFrame();

	public void showModal(JDialog dlg);

	public void showWizard(IWizard wiz);

	public boolean isModalShowing();

	public void setWaitCursor();

	public void setArrowCursor();

	public void waitForArrowCursor();

	public String getFrameProperty(String key);

	public void setProgress(String s);
}
