/*
 * Frame that restores its stored geometry under its name when its native peer is created, and
 * saves it when closing is requested, before the close is processed.
 */
package com.alvator.arch;

import java.awt.AWTEvent;
import java.awt.HeadlessException;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class ManagedFrame extends JFrame {
	public ManagedFrame(String name) throws HeadlessException {
		m_Name = name;
		// Lets processWindowEvent receive window events even when no listener is registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}
	
	public ManagedFrame(String name, String title) throws HeadlessException {
		super(title);
		m_Name = name;
	}
	
	public void addNotify() {
		super.addNotify();
		IUser user = Elixir.get(IUser.class);
		user.loadFrameData(m_Name, this);
	}
	
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			IUser user = Elixir.get(IUser.class);
			user.saveFrameData(m_Name, this);
		}
		
		super.processWindowEvent(e);
	}
	
	private static final long serialVersionUID = 1L;
	protected String m_Name;
}
