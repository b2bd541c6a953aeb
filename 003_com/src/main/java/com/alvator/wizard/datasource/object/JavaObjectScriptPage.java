/*
 * Edits the JavaScript stored on an ObjectDataSource, using a tabbed pane with a syntax editor on
 * one tab and a class and method browser on the other. The editor, browser and tabs are built in
 * setWizard, so setWizard must run before setScript, setVisible or doFinish. The script is loaded
 * only once: either through setScript, or on the first showing from the data source, with a
 * generated sample used when that script is empty. m_Initialized records that a load happened, and
 * doFinish writes the editor text back only when it is set. Each showing applies the wizard's
 * read-only state to both tabs again.
 */
package com.alvator.wizard.datasource.object;

import com.alvator.data2.datasource.object.ObjectDataSource;
import com.alvator.editor.JEditor;
import com.alvator.editor.REJavaScriptTypes;
import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.WizardPage;
import com.alvator.util.StrBuffer;
import com.alvator.util.StringUtil;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Page for setting the JavaScript to produce java data.
 */
public class JavaObjectScriptPage extends WizardPage 
    implements ChangeListener {
    /**
     * Page name.
     */
    public static final String PAGE_NAME = "JavaObjectScriptPage";

    //
    // Fields.
    //
    private JEditor         m_JavaScriptEditor;
    private ClassMethodBrowser m_ClassMethodBrowser;
    /**
     * Set by setScript or by the first visible showing. It stops setVisible from reloading over
     * user edits and lets doFinish know whether the editor holds a loaded script.
     */
    private boolean         m_Initialized;

    //
    // Public methods.
    //

    /**
     * Default constructor.
     */
    public JavaObjectScriptPage() {
        super(PAGE_NAME, "Security");
        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.JavaObjectScriptPage");
        
        //
        // Set page icon.
        //
        setIcon(DatasourceIcons.DATASOURCE_IMAGE);
    }

    //
    // Implementation of WizardPage.
    //

    public void setWizard(IWizard wizard) {
        super.setWizard(wizard);
        // The page components are created here rather than in the constructor, so none of them
        // exist until a wizard is attached.
        m_Component.setLayout(new BorderLayout());
        m_Component.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        m_JavaScriptEditor = new JEditor("", new REJavaScriptTypes.Kit());
        // Each change to the editor's document is reported to a FieldWatcher built on the wizard.
        m_JavaScriptEditor.getDocument().addDocumentListener(
            new FieldWatcher(m_Wizard));
        m_ClassMethodBrowser = new ClassMethodBrowser();
        
        JTabbedPane jsTabPane = new JTabbedPane();
        jsTabPane.addTab(I18N.ENSEMBLE.getString("DS.JavaObjectScriptPage.JAVASCRIPT"), 
			 new JScrollPane(m_JavaScriptEditor));
        jsTabPane.addTab(I18N.ENSEMBLE.getString("DS.JavaObjectScriptPage.METHOD_BROWSER"), 
			 m_ClassMethodBrowser);
        // The page listens to its own tab pane, so switching tabs changes the wizard message shown
        // in stateChanged.
        jsTabPane.addChangeListener(this);
        m_Component.add(jsTabPane, BorderLayout.CENTER);
        I18N.ENSEMBLE_MAP.injectComponents("DS.JavaObjectScriptPage.", m_Component);
    }

    public void stateChanged (ChangeEvent e)
    {
	JTabbedPane jp = (JTabbedPane) e.getSource ();
	int idx = jp.getSelectedIndex ();
	
	// The indexes follow the addTab order above: 0 is the script editor and 1 is the method
	// browser. Any other index keeps the current message, but the container is still told to
	// refresh it.
	if (idx == 0)
	    setMessage (I18N.ENSEMBLE.getString("DS.JavaObjectScriptPage.VIEW_EDIT"));
	else if (idx == 1)
	    setMessage (I18N.ENSEMBLE.getString("DS.JavaObjectScriptPage.BROWSE_METHODS"));
	
	getWizard().getContainer().updateMessage();
	
    }

    /**
     * Always complete, so an empty or unchanged script never stops the wizard from moving on or
     * finishing.
     */
    public boolean isPageComplete()
    {
	return (true);
    }
    
    /**
     * Set the current script.
     * @param script JavaScript.
     */
    public void setScript(String script) {
        m_JavaScriptEditor.setText(script);
        // Setting the script explicitly also loads the browser tree and marks the page
        // initialized. A later setVisible therefore keeps this script instead of reading the data
        // source.
        m_ClassMethodBrowser.loadTree();
        m_Initialized = true;
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
            // The load runs only on the first showing. Later showings keep whatever the user
            // typed.
            if (! m_Initialized) {
                m_Initialized = true;
                
                m_ClassMethodBrowser.loadTree();
                // The casts assume the wizard is an IDataSourceWizard editing an ObjectDataSource.
                // Any other type throws ClassCastException.
                ObjectDataSource ds = (ObjectDataSource) wizard.getDataSource();
                String script = ds.getJavaScript();
                // An empty stored script is replaced by the sample from getDefaultScript, so a new
                // data source opens with a template in the editor.
                if (StringUtil.isEmpty(script)) {
                    script = getDefaultScript();
                }
                m_JavaScriptEditor.setText(script);
            }
            
            // This runs on every showing, not only the first, so a change in the wizard's
            // read-only state is applied each time the page appears.
            updateComponentStatus(wizard);
        }
    }

    private void updateComponentStatus(IDataSourceWizard wizard) {
        // With a secured read-only wizard, both the editor and the browser are disabled.
        boolean writable = ! wizard.isSecuredReadOnly();
        m_JavaScriptEditor.setEnabled(writable);
        m_ClassMethodBrowser.setEnabled (writable);
    }
    
    /**
     * Save the UI.
     * @param ods DataSource being edited.
     */
    public void doFinish(ObjectDataSource ods) {
        // If the page was never initialized, the data source keeps its stored script instead of
        // taking an editor text that was never loaded.
        if (m_Initialized) {
            ods.setJavaScript(m_JavaScriptEditor.getText());
        }
    }

    //
    // Private methods.
    //
    private String getDefaultScript () {
        // Builds a commented template of a pushTo function. It calls dl.startData once, then
        // creates a record, fills its data array and calls dl.processRecord for each iterated
        // item, and finally calls dl.endData. The first line is a localized comment.
        StrBuffer sb = new StrBuffer();
        sb.append("// ");
        sb.append(I18N.ENSEMBLE.getString("DS.JavaObjectScriptPage.SAMPLE"));
        sb.append("\n\n");
        sb.append("function pushTo(/*PushContext*/ cxt, /*DataListener*/ dl)\n");
        sb.append("{\n");
        sb.append("  // put any imports here\n");
        sb.append("  // call start data to begin rendering the header\n");
        sb.append("  dl.startData(this);\n");
        sb.append("  // get the data to be iterated over\n");
        sb.append("  var dIter = Company.getEmployeesAsIterator();\n");
        sb.append("  while (dIter.hasNext())\n");
        sb.append("  {\n");
        sb.append("    // get the data values to supply\n");
        sb.append("    dataObj = dIter.next();\n");
        sb.append("    // create a record instance to supply the values in\n");
        sb.append("    var rec = this.newRecordInstance();\n");
        sb.append("    // get the Object[] to hold the values\n");
        sb.append("    var data = rec.getData();\n");
        sb.append("    // fill in the values according to the schema\n");
        sb.append("    data[0] = dataObj.getDateJoined();\n");
        sb.append("    data[1] = dataObj.getDeparment();\n");
        sb.append("    // etc.\n");
        sb.append("    // call process record to begin rendering a detail\n");
        sb.append("    dl.processRecord(rec);\n");
        sb.append("  }\n");
        sb.append("  // call end data to begin rendering the footer\n");
        sb.append("  dl.endData(this);\n");
        sb.append("}\n");
        return sb.toString();
    }
}
