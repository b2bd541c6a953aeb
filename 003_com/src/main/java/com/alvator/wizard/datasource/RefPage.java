/*
 * A wizard page that edits a reference data source: the name of the reference and the repository
 * path of the data source it points to, with a repository tree limited to the data source file
 * type serving as a picker. The path field and the tree keep each other in step through two
 * listener callbacks, dsnameChanged and treeChanged, which share the m_IsEditing flag so that one
 * update does not bounce back into the other. The fields are filled from the wizard's
 * RefDataSource the first time the page is shown. On finish they are written back before the
 * properties page saves its arguments.
 */
package com.alvator.wizard.datasource;

import com.alvator.arch.Elixir;
import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.arch.repository.RepositoryTree;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.datasource.RefDataSource;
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

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTextField;

@SuppressWarnings("serial")
public class RefPage extends RelativeLayoutWizardPage implements IFinishPage {

	public static final String PAGE_NAME = "Ref";

	private JTextField m_RefName;
	private JTextField m_DSName;
	private RepositoryTree m_Tree;

	private boolean m_Initialized;
	private boolean m_IsEditing;
	
	public RefPage() {
		super(PAGE_NAME, "RefProperties");
		I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.RefPage");
		setIcon(DatasourceIcons.DATASOURCE_IMAGE);
	}

	@Override
	public void setWizard(IWizard wizard) {
		super.setWizard(wizard);
		
		// Fields and tree are built here rather than in the constructor, so every other method
		// assumes setWizard has already run.
		m_RefName = addLabelledField("name");
		m_DSName = addLabelledField("dsname");
		
		Repository r = Elixir.get(Repository.class);
		RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
		FileType type = re.getFileType("text/x-datasource");

		m_Tree = new RepositoryTree("RefPage",r,type);
		m_Component.add(SwingFactory.newScrollPane("tree", m_Tree));

		FieldWatcher fw = new FieldWatcher(m_Wizard);
		m_RefName.getDocument().addDocumentListener(fw);
		m_DSName.getDocument().addDocumentListener(fw);

		// The strings name the public methods dsnameChanged and treeChanged below; renaming either
		// method means changing the matching string here.
		CodeBlock dswatcher = new CodeBlock(this,"dsnameChanged");
		m_DSName.getDocument().addDocumentListener(dswatcher);
		CodeBlock treewatcher = new CodeBlock(this,"treeChanged");
		m_Tree.addTreeSelectionListener(treewatcher);
        
		I18N.ENSEMBLE_MAP.injectComponents("DS.RefPage.", m_Component);
		// Constraints refer to components by name; the tree's scroll pane fills all space below
		// the data source field.
		stickTop("name");
		putRight("name", "name-label,dsname-label", 10);
		alignBelow("dsname","name");
		putBelow("tree", "dsname", 5);
		stickLeft("tree");
		stickRight("tree");
		stickBottom("tree");
	}
	
	/**
	 * Called when the user types in the text field.
	 */
	public void dsnameChanged() {
		// While this runs, setSelection on the tree may call treeChanged, which sees the flag and
		// returns instead of rewriting the text being typed.
		if (m_IsEditing) return;
		m_IsEditing = true;
		String ds = m_DSName.getText();
		// A path such as "reports/${region}" cannot be looked up as written, so the tree is
		// cleared and the text is not marked as an error.
		if (ds.indexOf("${") >= 0) {
			// may have parameters in there
			m_Tree.setSelection(null);
			m_DSName.setForeground(Color.BLACK);
		}
		else {
			Repository r = Elixir.get(Repository.class);
			FileObject fo = r.getFile(ds);
			// An unknown path or a folder path turns the text red and clears the tree; only a real
			// file is selected in the tree.
			if (fo == null || fo.isFolder()) {
				m_Tree.setSelection(null);
				m_DSName.setForeground(Color.RED);
			}
			else {
				m_Tree.setSelection(fo);
				m_DSName.setForeground(Color.BLACK);
			}
		}
		m_IsEditing = false;
	}
	
	/**
	 * Called when the user changes the tree selection.
	 */
	public void treeChanged() {
		FileObject fo = m_Tree.getSelection();
		// A cleared selection leaves the field as it is.
		if (m_IsEditing || fo == null) return;
		m_IsEditing = true;
		// setText fires the document listener, but dsnameChanged returns at once because of the
		// flag, so the tree selection is not reset.
		m_DSName.setText(fo.getPath());
		if (fo.isData())
			m_DSName.setForeground(Color.BLACK);
		else
			m_DSName.setForeground(Color.RED);
		m_IsEditing = false;
	}
	
	@Override 
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;

		// Loading only on the first showing keeps the user's edits when they come back to this
		// page; the enabled and visible states are refreshed on every showing.
		if (visible && !m_Initialized) {
			RefDataSource ds = (RefDataSource)wizard.getDataSource();
			m_RefName.setText(ds.getName());
			m_DSName.setText(ds.getDataSourceName());
			m_Initialized = true;
		}
		
		updateComponentStatus(wizard);	
	}

	private void updateComponentStatus(IDataSourceWizard wizard) {
		boolean writable = !wizard.isSecuredReadOnly();
		boolean vis = !wizard.isSecuredHideInternals();
		
		// if not writable, then make even the reference name disabled
		m_RefName.setEnabled(writable);
		m_DSName.setEnabled(writable);
		m_Tree.setEnabled(writable);
		
		Component[] components = m_Component.getComponents();
		for (Component component : components) {
			String name = component.getName();

			// when internals are hidden, only the name field and its label stay visible
			if (!name.startsWith("name")) {
				component.setVisible(vis);
			}
		}
	}

	@Override
	public IWizardPage getNextPage() {
		boolean hideInternals = ((IDataSourceWizard)m_Wizard).isSecuredHideInternals();
		// With internals hidden, the properties page is skipped and the wizard goes straight to
		// the page named Security.
		if (hideInternals) {
			return m_Wizard.getPage("Security");
		}
		else {
			return super.getNextPage();
		}
	}

	
	@Override
	public boolean canFlipToNextPage() {
		return isPageComplete() && super.canFlipToNextPage();
	}
	
	@Override
	public boolean isPageComplete() {
		// The old error is cleared first and at most one new message is set; for example, an empty
		// name gives NAME_REQUIRED and the data source field is not checked at all.
		setError(null);
		String name = m_RefName.getText();
		boolean ok = StringUtil.notEmpty(name);
		if (ok) {
			ok = ((IDataSourceWizard)m_Wizard).isValidNewName(name);
			if (!ok) {
				setError(I18N.ENSEMBLE.getString("DSFirstPage.NAME_ALREADY_USED"));
			}
		}
		else {
			setError(I18N.ENSEMBLE.getString("DSFirstPage.NAME_REQUIRED"));
		}

		if (ok) {
			String value = m_DSName.getText();
			if (StringUtil.isEmpty(value)) {
				ok = false;
				setError(I18N.ENSEMBLE.getString("DS.RefPage.DS_REQUIRED"));
			}
		}

		// The container is asked to redisplay the message on every check, so the shown error
		// always matches the latest result.
		m_Wizard.getContainer().updateMessage();
		return ok;
	}
	
	/**
	 * Read by RefPropertyPage's extract action to find the data source whose parameters it lists.
	 */
	public String getDSName() {
		return m_DSName.getText();
	}
	
	@Override
	public void doFinish() {
		IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;
		RefDataSource ds = (RefDataSource)wizard.getDataSource();
		ds.setName(m_RefName.getText());
		ds.setDataSourceName(m_DSName.getText());
		// Every reference saved through this page is marked scoped.
		ds.setScoped(true);
		
		// Argument saving is left to the properties page, which must be registered in the wizard
		// under its PAGE_NAME.
		RefPropertyPage propertyPage = (RefPropertyPage)m_Wizard.getPage(RefPropertyPage.PAGE_NAME);
		propertyPage.performFinish();
	}
}
