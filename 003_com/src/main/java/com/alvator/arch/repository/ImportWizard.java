/*
 * A one-page wizard that imports a file from disk into a repository folder through pluggable
 * importers. The importers sit in a static list shared by every wizard, and the first one whose
 * canImport accepts the chosen file handles it, so registration order decides ties. The page
 * validates the typed file name on each completeness check and shows which importer will be used.
 * On finish it hands the file and the target folder to that importer, then selects the created
 * object in the repository explorer.
 */
package com.alvator.arch.repository;

import com.alvator.arch.Elixir;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.i18n.Bundle;
import com.alvator.i18n.I18NUtil;
import com.alvator.ui.FileLoadDialog;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.Wizard;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class ImportWizard extends Wizard {
	
	/**
	 * canImport decides whether an importer applies, and importFile creates the object under the
	 * given parent; a null result makes the wizard's finish report failure. The two string methods
	 * supply the page's status line.
	 */
	public interface Importer {
		FileObject importFile(File file, FileObject parent);
		boolean canImport(File file);
		String getImporterName();
		String getFileDescription(File file);
	}
	
	public static void registerImporter(Importer imp) {
		m_Importers.add(imp);
	}
	
	/**
	 * The class is loaded through the context class loader and built with its no-argument
	 * constructor; any failure is logged, and the importer is then not registered.
	 */
	public static void registerImporter(String className) {
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			Importer imp = (Importer)Class.forName(className,true,cl).newInstance();
			m_Importers.add(imp);
		}
		catch(Exception ex) {
			m_Log.error("Can't initialize Importer "+className+" : "+ex,ex);
		}
	}
	
	public ImportWizard(FileObject parent) {
		super(Bundle.ARCH.getString("ImportWizard.TITLE"));
		// setWizard creates the page's components, so it has to run before the page is validated
		// or finished.
		m_PageOne = new PageOne(parent);
		m_PageOne.setWizard(this);
		m_Pages.add(m_PageOne);
	}

	public boolean performFinish() {
		return m_PageOne.performFinish();
	}
	
	/**
	 * Scans the importers in registration order and returns the first that accepts the file, or
	 * null when none does.
	 */
	protected Importer getImporter(File f) {
		Iterator<Importer> it = m_Importers.iterator();
		while(it.hasNext()) {
			Importer imp = it.next();
			if(imp.canImport(f)) return imp;
		}
		return null;
	}
	
	private class PageOne
	extends RelativeLayoutWizardPage
	implements ActionListener {
		
		public PageOne(FileObject parent) {
			super("Import into Repository",null);
			m_Parent = parent;
			Bundle.ARCH_MAP.injectObject(null,this,"ImportWizard");
		}
		
		public void setWizard(IWizard wizard) {
			super.setWizard(wizard);
			
			// Components are addressed by the names given here, both when texts are injected from
			// the bundle and in the layout calls below.
			m_File = SwingFactory.newTextField("file");
			m_File.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));
			JButton dots = SwingFactory.newDotsButton("dots",this);
			m_Status = SwingFactory.newLabel("status");
			
			m_Component.add(SwingFactory.newLabel("file-label"));
			m_Component.add(m_File);
			m_Component.add(dots);
			m_Component.add(m_Status);
			
			Bundle.ARCH_MAP.injectComponents("ImportWizard.",m_Component);
			
			stickTop   ("file");
			putLeft    ("file","dots");
			putRight   ("file","file-label",10);
			vCenter    ("file-label","file");
			stickLeft  ("file-label");
			stickRight ("dots");
			stickTop   ("dots");
			setHeight  ("dots","file");
			
			putBelow   ("status","file",10);
			stickLeft  ("status");
			stickRight ("status");
		}
		
		/**
		 * The importer is looked up again for the current text; a non-null result is selected in
		 * the explorer, and the returned boolean tells the wizard whether finishing succeeded.
		 */
		public boolean performFinish() {
			File f = new File(m_File.getText());
			Importer imp = getImporter(f);
			FileObject ret = imp.importFile(f,m_Parent);
			if(ret!=null) {
				RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
				re.select(ret);
			}
			return ret!=null; 
		}
		
		public boolean isPageComplete() {
			// The checks run in order (empty name, missing file, no importer) and the first
			// failure sets the error; the status line stays empty unless an importer was found.
			setError(null);
			boolean ok = true;
			String status = "";
			String name = m_File.getText();
			if(StringUtil.isEmpty(name)) {
				setError(Bundle.ARCH.getString("ImportWizard.FILENAME_REQUIRED"));
				ok = false;
			}
			else {
				File f = new File(name);
				if(!f.exists()) {
					setError(Bundle.ARCH.getString("ImportWizard.FILE_NOT_FOUND"));
					ok = false;
				}
				else {
					Importer imp = getImporter(f);
					if(imp == null) {
						setError(Bundle.ARCH.getString("ImportWizard.NO_IMPORTER"));
						ok = false;
					}
					else {
						status = I18NUtil.getString(
								Bundle.ARCH,"ImportWizard.STATUS",
								imp.getFileDescription(f), imp.getImporterName());
					}
				}
			}
			m_Status.setText(status);
			m_Wizard.getContainer().updateMessage();
			return ok;
		}
		
		public void actionPerformed(ActionEvent ev) {
			FileLoadDialog dlg = new FileLoadDialog();
			if(dlg.showOpenDialog(m_Component) == 0) { // 0: file approved
				m_File.setText(dlg.getSelectedFile().getAbsolutePath());
			}
		}
		
		private final FileObject m_Parent;
		private JTextField m_File;
		private JLabel m_Status;
	}
	
	private final PageOne m_PageOne;
	
	private static final List<Importer> m_Importers = new ArrayList<Importer>();
	
	private static final Logger m_Log = Logger.getLogger(ImportWizard.class);
}
