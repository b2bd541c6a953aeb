/*
 * A wizard page with one tabbed script editor per stage of a JavaScript processor node. setWizard
 * fills the five editors from the wizard's current node, or from a blank JavaScriptNode when the
 * wizard holds a processor of another type. doFinish copies the editor text into the node, first
 * installing a new JavaScriptNode in the wizard if needed. It then calls the schema page's
 * doFinish, so both pages are committed from this page.
 */
package com.alvator.data2.datasource.processor.javascript;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.datasource.processor.ProcessorNode;
import com.alvator.editor.JEditor;
import com.alvator.editor.REJavaScriptTypes;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.processor.ProcessorWizard;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.text.StyledEditorKit;

public class JSScriptsPage
        extends RelativeLayoutWizardPage
        implements IFinishPage
{
    public static final String PAGE_NAME = "JS.Scripts";

    private JEditor m_StartData;

    private JEditor m_StartGroup;

    private JEditor m_ProcessRecord;

    private JEditor m_EndGroup;

    private JEditor m_EndData;

    public JSScriptsPage()
    {
        super(PAGE_NAME, JSSchemaPage.PAGE_NAME);
        I18N.ENSEMBLE_MAP.injectObject(null, this, "JSScriptsPage");
    }

    public void setWizard(IWizard wizard)
    {
        super.setWizard(wizard);
        
        JTabbedPane tabs = SwingFactory.newTabbedPane("tabs");

        ProcessorNode node = ((ProcessorWizard) m_Wizard).getProcessorNode();
        if (!(node instanceof JavaScriptNode)) {
            // This blank node only gives the editors their starting text; it is not stored in the
            // wizard here.
            node = new JavaScriptNode();
        }
        JavaScriptNode js = (JavaScriptNode) node;

        m_StartData = buildScript(js.getStartData());
        m_StartGroup = buildScript(js.getStartGroup());
        m_ProcessRecord = buildScript(js.getProcessRecord());
        m_EndGroup = buildScript(js.getEndGroup());
        m_EndData = buildScript(js.getEndData());

        tabs.addTab(tabName("startData"), new JScrollPane(m_StartData));
        tabs.addTab(tabName("startGroup"), new JScrollPane(m_StartGroup));
        tabs.addTab(tabName("processRecord"), new JScrollPane(m_ProcessRecord));
        tabs.addTab(tabName("endGroup"), new JScrollPane(m_EndGroup));
        tabs.addTab(tabName("endData"), new JScrollPane(m_EndData));

        m_StartData.setToolTipText(I18N.ENSEMBLE.getString("JSScriptsPage.HELP_START_DATA"));
        m_StartGroup.setToolTipText(I18N.ENSEMBLE.getString("JSScriptsPage.HELP_START_GROUP"));
        m_ProcessRecord.setToolTipText(I18N.ENSEMBLE.getString("JSScriptsPage.HELP_PROCESS_RECORD"));
        m_EndGroup.setToolTipText(I18N.ENSEMBLE.getString("JSScriptsPage.HELP_END_GROUP"));
        m_EndData.setToolTipText(I18N.ENSEMBLE.getString("JSScriptsPage.HELP_END_DATA"));

        m_Component.add(tabs);
        stickLeft("tabs");
        stickRight("tabs");
        stickTop("tabs");
        stickBottom("tabs");
    }

    public boolean isPageComplete()
    {
        return true;
    }

    private JEditor buildScript(String s)
    {
        // Each editor gets its own kit instance rather than sharing one.
        StyledEditorKit kit = new REJavaScriptTypes.Kit();
        return new JEditor(s, kit);
    }

    public void doFinish()
    {
        ProcessorNode node = ((ProcessorWizard) m_Wizard).getProcessorNode();
        if (!(node instanceof JavaScriptNode)) {
            // Only here is a new node handed to the wizard, so the scripts below have somewhere to
            // be stored.
            node = new JavaScriptNode();
            ((ProcessorWizard) m_Wizard).setProcessorNode(node);
        }
        JavaScriptNode js = (JavaScriptNode) node;
        js.setStartData(m_StartData.getText());
        js.setStartGroup(m_StartGroup.getText());
        js.setProcessRecord(m_ProcessRecord.getText());
        js.setEndGroup(m_EndGroup.getText());
        js.setEndData(m_EndData.getText());

        // The schema page must be registered under its PAGE_NAME. Its doFinish runs after the
        // scripts are stored and writes the schema only if that page was shown.
        JSSchemaPage page =
                (JSSchemaPage) m_Wizard.getPage(JSSchemaPage.PAGE_NAME);
        page.doFinish();
    }

    private String tabName(String name)
    {
        // Tab labels are looked up under "DataListener." plus the stage name, for example
        // "DataListener.processRecord".
        return I18N.ENSEMBLE.getString("DataListener." + name);
    }

}
