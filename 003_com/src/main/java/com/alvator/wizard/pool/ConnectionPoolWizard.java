/*
 * Wizard that creates or edits a connection pool definition stored as a .pool file in the
 * repository. The constructor picks the mode: a data file is loaded for editing, and anything else
 * is treated as the folder a new file goes into. All four pages read and write the single
 * ConnectionPool returned by getPool. On finish, each page's doFinish copies its fields into that
 * pool, the pool is saved, and the file is selected in the RepositoryExplorer.
 */
package com.alvator.wizard.pool;

import com.alvator.arch.Elixir;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.data2.pool.ConnectionPool;
import com.alvator.data2.pool.ConnectionPoolDefinition;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.ui.wizard.Wizard;
import com.alvator.v2.repository.FileObject;

import java.io.IOException;

public class ConnectionPoolWizard extends Wizard {
    /**
     * Suffix appended to the pool name to form the file name.
     */
    static final String EXT = ".pool";

    public ConnectionPoolWizard(FileObject fo) throws IOException {
        super(I18N.ENSEMBLE.getString("ConnectionPoolWizard.TITLE"));

        if (fo.isData()) {
            // editing
            m_Parent = fo.getParent();
            m_Child = fo;
            m_Pool = ConnectionPoolDefinition.load(m_Child);
        } else {
            // creating
            m_Parent = fo;
            m_Child = null;
            m_Pool = new ConnectionPool();
        }
        
        buildPages();
    }

    public ConnectionPool getPool() { return m_Pool; }

    /**
     * Delegates to the current page, so finishing is possible only from a page whose
     * isPageComplete returns true.
     */
    public boolean canFinish() {
        IWizardPage page = m_Container.getCurrentPage();
        return page.isPageComplete();
    }

    /**
     * In edit mode the unchanged name is accepted even though its file exists. Otherwise .pool is
     * appended if missing, and the name is free only when the parent has no child of that name;
     * both orders and orders.pool check for orders.pool.
     */
    public boolean isValidNewName(String name) {
        if (m_Child != null) {
            if (m_Pool.getPoolName().equals(name)) {
                return true;
            }
        }
        String buff = name;
        if (!buff.endsWith(EXT)) {
            buff += EXT;
        }
        return m_Parent.getChild(buff) == null;
    }
    
    public boolean performFinish() {
        if (m_Child != null) {
            return performFinishEdit();
        } else {
            return performFinishAdd();
        }
    }

    public boolean performCancel() {
        // Dropping the pool means getPool returns null after a cancel.
        m_Pool = null;
        return super.performCancel();
    }

    /**
     * Pages are added in the order JDBC, pool, properties, security, and setWizard then builds
     * each page's components.
     */
    protected void buildPages() {
        m_JDBCPage = new ConnectionPoolJDBCPage();
        m_PoolPage = new ConnectionPoolPage();
        m_PropertiesPage = new ConnectionPoolPropertiesPage();
        m_SecurityPage = new ConnectionPoolSecurityPage();
                
        m_Pages.add(m_JDBCPage);
        m_Pages.add(m_PoolPage);
        m_Pages.add(m_PropertiesPage);
        m_Pages.add(m_SecurityPage);

        m_JDBCPage.setWizard(this);
        m_PoolPage.setWizard(this);
        m_PropertiesPage.setWizard(this);
        m_SecurityPage.setWizard(this);
    }

    /**
     * Saves over the loaded file, which keeps its file name even if the pool name was changed; on
     * IOException the error is reported and false is returned.
     */
    protected boolean performFinishEdit() {
        try {
            m_JDBCPage.doFinish();
            m_PoolPage.doFinish();
            m_PropertiesPage.doFinish();
            m_SecurityPage.doFinish();

            ConnectionPoolDefinition.save(m_Child, m_Pool);
            
            // reselect in tree
            RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
            re.select(m_Child);
                        
            return true;
        } catch (IOException ex) {
            Elixir.error(I18NUtil.getString(I18N.ENSEMBLE, "ConnectionPoolWizard.CANT_SAVE", m_Pool.getPoolName()), ex);
        }

        return false;
    }

    /**
     * Unlike the edit path, the pages' doFinish calls run outside the try, so only file creation
     * and saving are caught. The new file is named from the pool name plus .pool, so orders
     * becomes orders.pool.
     */
    protected boolean performFinishAdd() {
        m_JDBCPage.doFinish();
        m_PoolPage.doFinish();
        m_PropertiesPage.doFinish();
        m_SecurityPage.doFinish();
               
        // write file
        try {
            FileObject child = m_Parent.createData(m_Pool.getPoolName() + EXT);
            ConnectionPoolDefinition.save(child, m_Pool);

            // select in tree
            RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
            re.select(child);
            
            return true;
        } catch (IOException ex) {
            Elixir.error(I18N.ENSEMBLE.getString("ConnectionPoolWizard.CANT_CREATE"));
        }

        return false;
    }

    // fields
    
    private final FileObject m_Parent, m_Child;
    /**
     * Shared by all pages through getPool; set to null by performCancel.
     */
    private ConnectionPool m_Pool;
    
    private ConnectionPoolJDBCPage m_JDBCPage;
    private ConnectionPoolPage m_PoolPage;
    private ConnectionPoolPropertiesPage m_PropertiesPage;
    private ConnectionPoolSecurityPage m_SecurityPage;
}
