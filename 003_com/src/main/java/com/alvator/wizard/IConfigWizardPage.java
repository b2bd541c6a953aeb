/*
 * Page type that ConfigWizard hands the XML element describing the page after creating it.
 */
package com.alvator.wizard;

import org.jdom2.Element;
import com.alvator.ui.wizard.IWizardPage;

public interface IConfigWizardPage extends IWizardPage {
    public void config(Element e);
}
