/*
 * Modal dialog with one password field and OK and Cancel buttons. A caller shows it, then checks
 * isOk before reading getPassword. Only ok() sets the flag; cancel() and closing the window just
 * dispose the dialog, so isOk stays false.
 */
package com.alvator.arch.safe;

import com.alvator.arch.Elixir;
import com.alvator.arch.IApplication;
import com.alvator.i18n.Bundle;
import com.alvator.ui.EscapableDialog;
import com.alvator.ui.SwingFactory;
import com.alvator.util.CodeBlock;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;

/**
 * A dialog asking for the password of a Safe
 */
public class PasswordDialog extends EscapableDialog {
	
	/**
	 * Constructs a PasswordDialog
	 */
	public PasswordDialog() {
		setTitle(Bundle.ARCH.getString("PasswordDialog.EnterPassword"));
		setModal(true);
		IApplication app = Elixir.get(IApplication.class);
		setIconImage(app.getFrameIcon());
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false); 
		
		JComponent c = (JComponent)getContentPane();
		c.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		m_Password = new JPasswordField();
    	c.add(m_Password);
    	
    	JPanel south = new JPanel();
    	JButton ok = SwingFactory.newOkButton(new CodeBlock(this, "ok"));
    	// Makes Enter in the password field act as OK.
    	getRootPane().setDefaultButton(ok);
    	south.add(ok);
    	south.add(SwingFactory.newCancelButton(new CodeBlock(this, "cancel")));
    	c.add(south, BorderLayout.SOUTH);

    	Bundle.ARCH_MAP.injectComponents("PasswordDialog.", this);
    		
		// pack sizes the dialog to fit, then the width grows by 60, so a preferred width of 200
		// becomes 260.
		pack();
		Dimension sz = getPreferredSize();
		sz.width += 60;
		setSize(sz);
	}
	
	/**
	 * Get the password
	 */
	public String getPassword() {
		return new String(m_Password.getPassword());
	}
	
	/**
	 * Ok code block
	 */
	public void ok() {
		m_IsOk = true;
		dispose();
	}
	
	/**
	 * Cancel code block
	 */
	public void cancel() {
		dispose();
	}
	
	/**
	 * Return whether Ok was pressed
	 */
	public boolean isOk() {
		return m_IsOk;
	}
	
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);

		// Focus is requested once the window has opened, when the field can actually take it.
		if (e.getID() == WindowEvent.WINDOW_OPENED) {
			m_Password.requestFocus();
		}
	}
	
	private JPasswordField m_Password;
	private boolean m_IsOk;
}
