/*
 * Shows a modal OK/Cancel question dialog and returns the chosen option for comparison with OK or
 * CANCEL. The two-argument form uses UIManager.getFrame() as parent.
 */
package com.alvator.awt;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ConfirmDialog {
    public final static int OK = JOptionPane.OK_OPTION;
    public final static int CANCEL = JOptionPane.CANCEL_OPTION;

    public static int confirm ( JFrame parent, String title, String msg ) {
	// Closing the window returns JOptionPane.CLOSED_OPTION, which matches neither constant.
	return JOptionPane.showConfirmDialog ( parent, msg, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );
    }
    
    public static int confirm ( String title, String msg ) {
        return confirm ( UIManager.getFrame (), title, msg );
    }
}
