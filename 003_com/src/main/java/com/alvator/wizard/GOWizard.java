/*
 * Wizard whose title is resolved as a key in the ENSEMBLE bundle, plus a shared color-picking
 * helper.
 */
package com.alvator.wizard;

import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.Wizard;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JComponent;

public class GOWizard extends Wizard {
    public GOWizard(String windowTitle) {
        super(I18N.ENSEMBLE.getString(windowTitle));
    }
    
    public static void colorAction(JComponent parent, JComponent field) {
        Color oldColor = field.getBackground();
        String title = I18N.ENSEMBLE.getString("GOWizard.CHOOSE_COLOR");
        // showDialog returns null on cancel, so the field keeps its old background.
        Color ret = JColorChooser.showDialog(parent, title, oldColor);
        if (ret != null)
            field.setBackground(ret);
    }
}
