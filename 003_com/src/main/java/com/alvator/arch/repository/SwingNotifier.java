package com.alvator.arch.repository;

import com.alvator.i18n.Bundle;
import com.alvator.repository.INotifier;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.JOptionPane;

/**
 * Tells the user of a repository copy over dialogs on the given component.
 */
public class SwingNotifier implements INotifier {
	public SwingNotifier(Component parent) {
		m_Parent = parent;
	}

	public void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	public boolean isOverwriteOk() {
		return JOptionPane.showConfirmDialog(m_Parent, Bundle.ARCH.getString("SwingNotifier.OVERWRITE"), Bundle.ARCH.getString("Paste"),
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/**
	 * Reports the file being copied; always goes on.
	 */
	public boolean message(int count, String name) {
		return true;
	}

	public void setTotalCount(int count) {
	}

	public void close() {
	}

	private final Component m_Parent;
}
