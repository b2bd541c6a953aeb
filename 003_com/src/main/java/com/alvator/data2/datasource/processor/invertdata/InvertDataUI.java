/*
 * Registers the invert-data processor with the processor wizard. It supplies the localized name,
 * path and description, a type key equal to the processor's, a blank node to start from, and an
 * InvertDataPage followed by an InferSchemaPage.
 */
package com.alvator.data2.datasource.processor.invertdata;

import com.alvator.data2.datasource.processor.IProcessorUI;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.IWizardPage;

import java.util.ArrayList;
import java.util.List;

public class InvertDataUI implements IProcessorUI {

    public String getName() {
        return I18N.ENSEMBLE.getString("InvertDataUI.NAME");
    }

    public String toString() {
        return getName();
    }

    public String getPath() {
        return I18N.ENSEMBLE.getString("InvertDataUI.PATH");
    }

    public String getType() {
        return "InvertData";
    }

    public String getDescription() {
        return I18N.ENSEMBLE.getString("InvertDataUI.DESCRIPTION");
    }

    /**
     * The same two page instances are returned on every call, so their state persists for the life
     * of this UI.
     */
    public List<IWizardPage> getWizardPages() {
        List<IWizardPage> ret = new ArrayList<>();
        ret.add(m_Page1);
        ret.add(m_Page2);
        return ret;
    }

    public ProcessorNode getDefaultNode() {
        return new InvertDataNode();
    }

    private InvertDataPage m_Page1 = new InvertDataPage();
    private InferSchemaPage m_Page2 = new InferSchemaPage();

}
