/*
 * A wizard that either creates a new data source file in a repository folder or edits an existing
 * one. The FileObject constructor picks the mode: a data file sets m_Child and takes its data
 * source from an open panel or loads it, while a folder leaves m_Child null for adding. Pages come
 * from DataSourceWizardRegistry, with a Security page appended last, and the start page is the one
 * keyed by the data source's type. On finish, the type page and the security page write their
 * settings before the data source is saved to the existing file or to a new ".ds" file. Date, time
 * and timestamp schema formats are held here for the pages to read and set.
 */
package com.alvator.wizard.datasource;

import com.alvator.arch.Elixir;
import com.alvator.arch.IPanelView;
import com.alvator.arch.IViewModel;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.data2.IDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ds.DSPanel;
import com.alvator.ensemble.ds.DSUtil;
import com.alvator.i18n.I18NUtil;
import com.alvator.ui.ImageManager;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.ui.wizard.PageHolder;
import com.alvator.ui.wizard.Wizard;
import com.alvator.util.FileUtil;
import com.alvator.v2.repository.FileObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.swing.Icon;

import org.apache.log4j.Logger;

public
class DataSourceWizard
	extends Wizard
	implements IDataSourceWizard
{
	
	/**
	 * Builds pages only; no parent or child file is set.
	 */
	protected
	DataSourceWizard()
	{
		super(I18N.ENSEMBLE.getString("AddDataSourceWizard.TITLE"));
		buildPages();
	}
	
	/**
	 * FileObject should be a datasource or a folder
	 */
	public
	DataSourceWizard(FileObject fo)
		throws IOException
	{
		super(I18N.ENSEMBLE.getString("AddDataSourceWizard.TITLE"));
		
		buildPages();
		
		if(fo.isData())
		{
			m_Parent = fo.getParent();
			m_Child = fo;
			
			// An open data source is taken live from its panel instead of being reloaded from the
			// file.
			if(isOpen())
			{
				// datasource already open in a panel
				IPanelView pv = (IPanelView)
					m_Child.getAttribute(PANEL_VIEW);
				DSPanel dsp = (DSPanel) pv;
				m_DataSource = dsp.getDataSource();
				initSecurity();
			}
			else
			{
				m_DataSource = DSUtil.load(m_Child);
				initSecurity();
			}
		}
		else
		{
			m_Parent = fo;
			m_Child = null;
		}
	}
	
	/**
	 * Only true in edit mode, when the existing file cannot be written.
	 */
	public
	boolean isReadOnly()
	{
		return m_Child != null && ! m_Child.canWrite();
	}
	
	public
	boolean isSecuredReadOnly()
	{
		// Without a Security page this reports false.
		SecurityPage sec = (SecurityPage) getPage("Security");
		if(sec == null) return false;
		
		return sec.isReadOnly();
	}
	
	public
	boolean isSecuredHideInternals()
	{
		SecurityPage sec = (SecurityPage) getPage("Security");
		if(sec == null) return false;
		
		return sec.isHideInternals();
	}
	
	public
	DataSourceWizardRegistry.DSType[] getTypes()
	{
		return DataSourceWizardRegistry.getTypes();
	}
	
	public
	Iterator<PageHolder> getPageHolders()
	{
		return DataSourceWizardRegistry.getPageHolders();
	}
	
	public
	IWizardPage getStartingPage()
	{
		// Once a data source exists, the page registered under its type name is shown first.
		if(m_DataSource != null)
		{
			return getPage(
				m_DataSource.getType()
			);
		}
		
		return super.getStartingPage();
	}
	
	protected
	InputStream getConfigStream()
	{
		// The path is resolved relative to this class's package.
		return getClass().getResourceAsStream(
			"resources/datasource-config.xml"
		);
	}
	
	public
	Icon getIconResource(String name)
	{
		return ImageManager.getIconResource(BASE + name);
	}
	
	@Override
	public
	boolean canFinish()
	{
		// Finishing depends only on whether the current page is complete.
		IWizardPage page = m_Container.getCurrentPage();
		return page.isPageComplete();
	}
	
	public
	boolean isValidNewName(String name)
	{
		// In edit mode, keeping the current name is accepted; otherwise ".ds" is appended if
		// absent and no child of that name may exist, so "sales" checks "sales.ds".
		if(
			m_Child != null
			&& m_DataSource.getName().equals(name)
		)
		{
			// assume if name is same then it's ok
			return true;
		}
		
		String buff = name;
		if(!buff.endsWith(EXT))
		{
			buff = buff + EXT;
		}
		
		return m_Parent.getChild(buff) == null;
	}
	
	@Override
	public
	boolean performFinish()
	{
		if(m_Child != null)
		{
			return performFinishEdit();
		}
		return performFinishAdd();
	}
	
	@Override
	public
	boolean performCancel()
	{
		// Cancelling drops the data source so getDataSource returns null afterwards.
		m_DataSource = null;
		return super.performCancel();
	}
	
	protected
	void buildPages()
	{
		Iterator<PageHolder> it = getPageHolders();
		while(it.hasNext())
		{
			PageHolder ph = it.next();
			try
			{
				IWizardPage page = ph.getPage();
				page.setWizard(this);
				m_Pages.add(page);
			}
			catch(Exception ex)
			{
				// A page that fails to load is logged and skipped, so the wizard still opens with
				// the remaining pages.
				m_Log.warn("Can't load page "+ph.getPageClassName()+" : "+ex);
				ex.printStackTrace();
			}
		}
		
		buildSecurityPage();
	}
	
	protected
	void buildSecurityPage()
	{
		IWizardPage security = new SecurityPage();
		security.setWizard(this);
		m_Pages.add(security);
	}
	
	protected
	void initSecurity()
	{
		// Requires the Security page; it is called once m_DataSource is set.
		SecurityPage page = (SecurityPage) getPage("Security");
		page.init();
	}
	
	protected
	boolean performFinishEdit()
	{
		try
		{
			// The type page and then the security page write into m_DataSource before anything is
			// saved.
			String type = m_DataSource.getType();
			IFinishPage page = (IFinishPage) getPage(type);
			page.doFinish();
			
			SecurityPage securityPage = (SecurityPage)
				getPage("Security");
			securityPage.doFinish();
			
			// For an open data source the file is written only when the name differs from the
			// file's base name, after a warning; otherwise nothing is saved here.
			if(isOpen())
			{
				String name = FileUtil.getNameWithoutExtension(
					m_Child.getName());
				if(!name.equals(m_DataSource.getName()))
				{
					Elixir.warn(I18N.ENSEMBLE.getString("AddDataSourceWizard.WARN_1"));
					DSUtil.save(m_Child, m_DataSource);
				}
			}
			else
			{
				// not opened, only updated
				DSUtil.save(m_Child, m_DataSource);
				RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
				re.select(m_Child);
			}
			
			return true;
		}
		catch(IOException ex)
		{
			String key = "AddDataSourceWizard.CANT_SAVE";
			// The failure message is formatted with the data source's name.
			String msg = I18NUtil.getString(I18N.ENSEMBLE,
					key,
					m_DataSource.getName());
			Elixir.error(msg, ex);
			return false;
		}
	}
	
	protected
	boolean performFinishAdd()
	{
		String type = m_DataSource.getType();
		IFinishPage page = (IFinishPage) getPage(type);
		page.doFinish();
		
		SecurityPage securityPage = (SecurityPage)
				getPage("Security");
		securityPage.doFinish();
		
		try
		{
			// The new file is named after the data source plus ".ds", then saved, selected in the
			// explorer and opened.
			FileObject child = m_Parent.createData(
				m_DataSource.getName() + EXT
			);
			DSUtil.save(child, m_DataSource);
			
			RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
			re.select(child);
			
			IViewModel vm = Elixir.get(IViewModel.class);
			vm.openFile(child);
			
			return true;
		}
		catch(IOException ex)
		{
			Elixir.error(
				I18N.ENSEMBLE.getString("AddDataSourceWizard.CANT_CREATE"),
				ex
			);
			return false;
		}
	}
	
	protected
	boolean isOpen()
	{
		// A file counts as open when it carries the "PanelView" attribute.
		return m_Child.getAttribute(PANEL_VIEW) != null;
	}
	
	public
	void setDataSource(IDataSource ds)
	{
		// Allowed only in add mode; in edit mode the data source comes from the file.
		if(m_Child != null)
		{
			throw new IllegalStateException(
				"Can't set datasource in edit mode"
			);
		}
		
		m_DataSource = ds;
		initSecurity();
	}
	
	public
	IDataSource getDataSource()
	{
		return m_DataSource;
	}
	
	public
	void finishSecurity()
	{
		((IFinishPage) getPage("Security"))
			.doFinish();
	}
	
	public
	void setSchemaDateFormat(String format)
	{
		// Stored without checks; the defaults match DataSchemaPanel.getSchema().
		m_SchemaDateFormat = format;
	}
	
	public
	void setSchemaTimeFormat(String format)
	{
		m_SchemaTimeFormat = format;
	}
	
	public
	void setSchemaTimestampFormat(String format)
	{
		m_SchemaTimestampFormat = format;
	}
	
	public
	String getSchemaDateFormat()
	{
		return m_SchemaDateFormat;
	}
	
	public
	String getSchemaTimeFormat()
	{
		return m_SchemaTimeFormat;
	}
	
	public
	String getSchemaTimestampFormat()
	{
		return m_SchemaTimestampFormat;
	}
	
	protected FileObject m_Parent;
	protected FileObject m_Child;
	protected IDataSource m_DataSource;
	private String m_SchemaDateFormat = "yyyy-MM-dd";
	private String m_SchemaTimeFormat = "HH:mm:ss";
	private String m_SchemaTimestampFormat = "yyyy-MM-dd HH:mm:ss";
	
	private static final Logger m_Log = Logger.getLogger(DataSourceWizard.class);
	
	private static final String BASE =
		"com/alvator/icons/datasource/";
	
	/**
	 * Attribute key under which an open file keeps its panel view.
	 */
	private static final String PANEL_VIEW = "PanelView";
	private static final String EXT = ".ds";
}
