/*
 * Shows modal information dialogs. The overloads without a parent use UIManager.getFrame(), and
 * showMessage and message behave identically, taking the title before the text.
 */
package com.alvator.awt;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class MessageDialog {
	public static void showMessage (String title, String msg) {
		JOptionPane.showMessageDialog (UIManager.getFrame (), msg, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showMessage (Frame parent, String title, String msg) {
		JOptionPane.showMessageDialog (parent, msg, title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static void message (Frame parent, String title, String msg) {
		JOptionPane.showMessageDialog (parent, msg, title, JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static void message (String title, String msg) {
		JOptionPane.showMessageDialog (UIManager.getFrame (), msg, title, JOptionPane.INFORMATION_MESSAGE);
	}
}
