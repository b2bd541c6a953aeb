/*
 * Builds a wizard page that edits a GO's text and fill color through a single text field, which
 * shows the GO's text on a background of its fill color. The color button's action runs dots,
 * where GOWizard.colorAction may repaint that background. performFinish copies the text and
 * background back into the GO. All widgets are created in setWizard rather than the constructor,
 * so dots and performFinish depend on setWizard having run first.
 */
package com.alvator.wizard;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.wizard.EnsembleUI;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IWizard;
import com.alvator.util.CodeBlock;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * Wizard page for a GO. It presents a name and a color for the GO.
 */
public class GOFirstPage<T extends InOutGO> extends RelativeLayoutWizardPage {
    public static final String NAME_LABEL = "GOFirstPage.name-label";
    public static final String NAME = "GOFirstPage.name";

    public GOFirstPage(T go, String name, String next) {
        super(name, next);
        m_GO = go;
    }

    public void setWizard(IWizard wizard) {
        super.setWizard(wizard);

        m_Name = SwingFactory.newTextField(NAME);
        // The field's background is the page's only record of the chosen color, which
        // performFinish later reads back.
        m_Name.setBackground(m_GO.getFillColor());
        m_Name.setText(m_GO.getText());
        m_Name.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));

        m_Color = EnsembleUI.newColorDots(new CodeBlock(this, "dots"));

        m_Component.add(SwingFactory.newLabel(NAME_LABEL));
        m_Component.add(m_Name);
        m_Component.add(m_Color);

        stickLeft(NAME_LABEL);
        vCenter(NAME_LABEL, NAME);

        stickRight("color");
        stickTop("color");
        setHeight("color", NAME);
        stickTop(NAME);
        putLeft(NAME, "color");
    }

    public void dots() {
        GOWizard.colorAction(m_Component, m_Name);
    }

    public void performFinish() {
        m_GO.setText(m_Name.getText());
        m_GO.setFillColor(m_Name.getBackground());
    }

    protected T m_GO;
    protected JTextField m_Name;
    protected JButton m_Color;
}
