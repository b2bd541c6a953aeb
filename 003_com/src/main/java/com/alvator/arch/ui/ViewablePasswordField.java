package com.alvator.arch.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPasswordField;

/**
 * A password field that shows its text while the mouse is held down on it.
 */
public class ViewablePasswordField extends JPasswordField {
	private static final long serialVersionUID = 1L;

	public ViewablePasswordField() {
		final char echo = getEchoChar();
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) { setEchoChar((char) 0); }

			public void mouseReleased(MouseEvent e) { setEchoChar(echo); }
		});
	}
}
