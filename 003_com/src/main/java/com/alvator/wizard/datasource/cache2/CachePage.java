package com.alvator.wizard.datasource.cache2;

import com.alvator.arch.Elixir;
import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.arch.repository.RepositoryTree;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.datasource.cache2.CacheDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.CodeBlock;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTextField;

/**
 * First page of the cache datasource wizard. It holds the cache name and the path of the
 * referenced datasource, and Finish may be pressed here, so doFinish also commits the values of
 * CachePropertyPage.
 */
public class CachePage extends RelativeLayoutWizardPage implements IFinishPage
{
    // -----------------------------------------------------------------------
    // CREATION
    // -----------------------------------------------------------------------

    public CachePage()
    {
        // The next page is "CacheProperties", the same name as CachePropertyPage.PAGE_NAME, which
        // doFinish also looks up.
        super(PAGE_NAME, "CacheProperties");
        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.CachePage");

        setIcon(DatasourceIcons.DATASOURCE_IMAGE);
    }

    /**
     *  Initialize the wizard page.
     */

    @Override
    public void setWizard(IWizard wizard)
    {
        super.setWizard(wizard);

        // Both fields must exist before the watchers below are attached to their documents. The
        // layout calls refer to them by the names "name" and "dsname".
        m_RefName = addLabelledField("name");
        m_DSName = addLabelledField("dsname");

        //  Add the repository tree part to the page.

        Repository r = Elixir.get(Repository.class);
        RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
        FileType type = re.getFileType("text/x-datasource");
        m_Tree = new RepositoryTree("RefPage", r, type);
        m_Component.add(SwingFactory.newScrollPane("tree", m_Tree));

        //  Watch both fields so that the wizard re-checks page completeness
        //  whenever either one changes.

        FieldWatcher fw = new FieldWatcher(m_Wizard);
        m_RefName.getDocument().addDocumentListener(fw);
        m_DSName.getDocument().addDocumentListener(fw);

        //  Keep the datasource name field and the tree selection in step.

        CodeBlock dswatcher = new CodeBlock(this, "dsnameChanged");
        m_DSName.getDocument().addDocumentListener(dswatcher);

        CodeBlock treewatcher = new CodeBlock(this, "treeChanged");
        m_Tree.addTreeSelectionListener(treewatcher);

        //  Place the objects on the page.

        I18N.ENSEMBLE_MAP.injectComponents("DS.CachePage.", m_Component);

        stickTop("name");
        putRight("name", "name-label,dsname-label", 10);
        alignBelow("dsname", "name");

        putBelow("tree", "dsname", 5);
        stickLeft("tree");
        stickRight("tree");
        stickBottom("tree");
    }

    /**
     *  Active when the entry in the text field changes. Either select the matching file
     *  in the repository browser, or set the foreground color to indicate that there's
     *  no match. Substitution expressions have no match, obviously.
     */

    public void dsnameChanged()
    {
        // Setting the tree selection fires treeChanged, which rewrites the text and fires this
        // method again. m_IsEditing breaks that loop in both directions.
        if (!m_IsEditing) {
            m_IsEditing = true;

            String ds = m_DSName.getText();
            // A name containing "${" is a substitution expression and cannot be resolved yet. The
            // selection is cleared, but the name is shown as acceptable.
            if (ds.indexOf("${") >= 0) {
                m_Tree.setSelection(null);
                m_DSName.setForeground(Color.BLACK);
            } else {
                Repository r = Elixir.get(Repository.class);
                FileObject fo = r.getFile(ds);
                // A folder, or a path with no file, is no usable datasource, so the name is shown
                // in red.
                if (fo != null && !fo.isFolder()) {
                    m_Tree.setSelection(fo);
                    m_DSName.setForeground(Color.BLACK);
                } else {
                    m_Tree.setSelection(null);
                    m_DSName.setForeground(Color.RED);
                }
            }
            m_IsEditing = false;
        }
    }

    /**
     *  Active when the selection in the tree element changes. Set the content of the
     *  text field to accommodate the new selection.
     */

    public void treeChanged()
    {
        FileObject fo = m_Tree.getSelection();
        // A cleared selection leaves the field as it is.
        if (!m_IsEditing && fo != null) {
            m_IsEditing = true;

            m_DSName.setText(fo.getPath());
            // The path is always copied into the field, but only data files are shown in black.
            if (fo.isData()) {
                m_DSName.setForeground(Color.BLACK);
            } else {
                m_DSName.setForeground(Color.RED);
            }

            m_IsEditing = false;
        }
    }

    /**
     *  Initialize the page just before we make it visible. Actually this may happen
     *  more than once, if the user moves back and forward through the pages. During
     *  the initialization, don't do anything the second time around. On each activation
     *  however, adjust the state of the page to either enable or disable all of its
     *  fields depending on whether the user has write privilege or not.
     */

    @Override
    public void setVisible(boolean b)
    {
        super.setVisible(b);

        // Fields are loaded from the data source on the first showing only, so edits survive
        // moving back and forward. Enable and visibility states are refreshed on every call,
        // including hides.
        if (b && !m_Initialized) {
            IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;
            CacheDataSource ds = (CacheDataSource)wizard.getDataSource();
            m_RefName.setText(ds.getName());
            m_DSName.setText(ds.getDataSourceName());
            m_Initialized = true;
        }

        updateComponentStatus((IDataSourceWizard)m_Wizard);
    }

    /**
     *  For every component on the page, set the enable status and (if appropriate)
     *  the visibility status.  This is called whenever we flip onto the page,
     *  possibly initializing and possibly not making any changes to the page fields.
     */

    private void updateComponentStatus(IDataSourceWizard wizard)
    {
        boolean writable       = !wizard.isSecuredReadOnly();
        boolean showInternals  = !wizard.isSecuredHideInternals();

        m_RefName.setEnabled(writable);
        m_DSName.setEnabled(writable);
        m_Tree.setEnabled(writable);

        // hide the internals if the hideinternals secure feature is invoked

        Component components[] = m_Component.getComponents();
        for (Component component: components) {
            String name = component.getName();
            // Only components whose names start with "name" (the cache name and its label) stay
            // visible. The datasource field and the tree are hidden along with everything else.
            if (!name.startsWith("name"))
                component.setVisible(showInternals);
        }
    }

    /**
     *  If Hide Internals is configured, skip straight to the Security page;
     *  otherwise the properties page follows.
     */

    @Override
    public IWizardPage getNextPage()
    {
        // With internals hidden, CacheProperties is skipped as well, and the wizard goes straight
        // to "Security".
        boolean hideInternals = ((IDataSourceWizard)m_Wizard).isSecuredHideInternals();
        return (hideInternals)?m_Wizard.getPage("Security"):super.getNextPage();
    }

    /**
     *  Flipping to the next page is only allowed once this page is complete.
     */

    @Override
    public boolean canFlipToNextPage()
    {
        return isPageComplete();
    }

    /**
     *  The page is viewed as complete if 1) there is a name, 2) the name is valid
     *  as a new name and 3) some datasource name is provided.
     */

    @Override
    public boolean isPageComplete()
    {
        boolean ok;

        // The error is cleared first, so only a message from a check that still fails is left.
        // Each later check runs only while the earlier ones pass.
        setError(null);

        // name
        String name = m_RefName.getText();
        ok = StringUtil.notEmpty(name);

        if (ok) {
            // Uniqueness is tested only for a non-empty name.
            ok = ((IDataSourceWizard)m_Wizard).isValidNewName(name);
            if (!ok)
                setError(I18N.ENSEMBLE.getString("DSFirstPage.NAME_ALREADY_USED"));
        } else {
            setError(I18N.ENSEMBLE.getString("DSFirstPage.NAME_REQUIRED"));
        }

        // datasource name

        if (ok) {
            String value = m_DSName.getText();
            // Only emptiness is checked. A name shown in red, or a substitution expression, still
            // counts as complete.
            if (StringUtil.isEmpty(value)) {
                ok = false;
                setError(I18N.ENSEMBLE.getString("DS.RefPage.DS_REQUIRED"));
            }
        }

        m_Wizard.getContainer().updateMessage();

        return ok;
    }

    /**
     *  Return the referenced datasource name.
     */

    public String getDSName()
    {
        return m_DSName.getText();
    }

    /**
     *  The Finish option may be invoked from this wizard page. Extract whatever
     *  values have been set in the fields on this page and place them into the
     *  underlying data source.  Then give the next page in line a chance to do the
     *  same thing.
     */

    @Override
    public void doFinish()
    {
        IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;
        CacheDataSource ds = (CacheDataSource)wizard.getDataSource();

        ds.setName(m_RefName.getText());
        ds.setDataSourceName(m_DSName.getText());

        // performFinish writes nothing unless that page has been shown at least once. Otherwise
        // the data source keeps its cache settings.
        CachePropertyPage page2 = (CachePropertyPage)m_Wizard.getPage("CacheProperties");
        page2.performFinish();
    }

    // -----------------------------------------------------------------------
    //  COMPONENTS
    // -----------------------------------------------------------------------

    public static final String PAGE_NAME = "Cache2";

    private JTextField   m_RefName;                                //  Name of the cache.
    private JTextField   m_DSName;                                 //  Name of the datasource.
    private RepositoryTree m_Tree;                                 //  Repository tree browser

    private boolean      m_Initialized;
    /**
     * True while one of the two sync handlers is changing the other control.
     */
    private boolean      m_IsEditing;
}
