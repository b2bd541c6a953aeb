/*
 * Dialog that restores its stored geometry under its name when its native peer is created, and
 * saves it back when the window is closed.
 */
package com.alvator.arch;

import com.alvator.ui.EscapableDialog;

import java.awt.AWTEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class ManagedDialog extends EscapableDialog {
	public ManagedDialog(String name, JFrame f, String title, boolean modal) {
		super(f, modal);
		setTitle(title);
		m_Name = name;
		// Lets processWindowEvent receive window events even when no listener is registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}

	public void addNotify() {
		// The peer must exist before the stored geometry is applied.
		super.addNotify();
		IUser user = Elixir.get(IUser.class);
		user.loadFrameData(m_Name, this);
	}

	public void cancel() {
		// Disposing produces WINDOW_CLOSED, so cancelling still saves the geometry.
		dispose();
	}

	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSED) {
			IUser user = Elixir.get(IUser.class);
			user.saveFrameData(m_Name, this);
		}

		super.processWindowEvent(e);
	}

	private static final long serialVersionUID = 1L;

	protected String m_Name;
}
