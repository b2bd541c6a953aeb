/*
 * Wizard page that collects a connection pool's name, description, JDBC driver and URL, user and
 * password. setWizard builds and lays out the components once. setVisible copies the wizard's pool
 * into them on the first showing, and on every showing applies the Security page's read-only and
 * hide-internals flags. canFlipToNextPage validates the entries and controls the Test button, and
 * testConnection tries the entries on a temporary pool. doFinish writes the entries into the
 * wizard's shared pool when the wizard finishes.
 */
package com.alvator.wizard.pool;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IErrorHandler;
import com.alvator.arch.ui.ViewablePasswordField;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.pool.ConnectionPool;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ds.IDataAccess;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.CodeBlock;
import com.alvator.util.StringUtil;
import com.alvator.wizard.datasource.jdbc.JDBCPanel;

import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class ConnectionPoolJDBCPage extends RelativeLayoutWizardPage
    implements IFinishPage {
    public ConnectionPoolJDBCPage() {
        super("JDBC", ConnectionPoolPropertiesPage.PAGE_NAME());
        I18N.ENSEMBLE_MAP.injectObject(null, this, "ConnectionPoolJDBCPage");
        setIcon(DatasourceIcons.DATASOURCE_IMAGE);
    }
    
    public void setWizard(IWizard wiz) {
        super.setWizard(wiz);
        
        m_Name = addLabelledField("name");
        // Only the name field gets a listener here; the JDBC panel gets its own watcher below, and
        // the description, user and password fields get none.
        m_Name.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));

        m_Description = addLabelledField("description");
        FieldWatcher fw = new FieldWatcher(wiz);
        m_JDBCPanel = new JDBCPanel(fw);
        
        // put in tab
        m_TypeHolder = new JTabbedPane();
        m_TypeHolder.setName("panel");
        m_TypeHolder.addTab(I18N.ENSEMBLE.getString("ConnectionPoolJDBCPage.JDBC"), m_JDBCPanel);
        // The listener names tabChanged as a string, so renaming that method means changing this
        // string too; the same holds for testConnection on the Test button.
        m_TypeHolder.addChangeListener(new CodeBlock(this, "tabChanged"));
        m_Component.add(m_TypeHolder);
        
        m_UserLabel = addLabel(SwingFactory.newLabel("user-label"));
        m_User = addField("user");

        m_PasswordLabel = addLabel(SwingFactory.newLabel("password-label"));
        m_Password = new ViewablePasswordField();
        m_Password.setName("password");
        m_Component.add(m_Password);

        m_Test = SwingFactory.newButton("test", new CodeBlock(this, "testConnection"));
        m_Component.add(m_Test);

        // Called after every component has been added to m_Component, so each one is present when
        // the localized settings for this prefix are applied.
        I18N.ENSEMBLE_MAP.injectComponents("ConnectionPoolJDBCPage.", m_Component);

        // Positioning refers to components by the names set above, so it must run after they all
        // exist.
        positionComponents();
    }
    
    /**
     * Places components by the names given in setWizard: the name at the top with the name and
     * description labels beside it, and the tabbed panel stretched between both sides below the
     * description. User and password go below the panel and the Test button is centred under them.
     */
    private void positionComponents() {
        stickTop("name");
        putRight("name", "name-label,description-label", 10);
        alignBelow("description", "name");

        putBelow("panel", "description", 5);
        stickLeft("panel");
        stickRight("panel");

        putBelow("user", "panel", 5);
        putRight("user", "user-label,password-label", 10);
        alignBelow("password", "user");
        stickRight("password");

        putBelow("test", "password", 5);
        hCenter("test");
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        // The casts here and below assume this page belongs to a ConnectionPoolWizard that has a
        // page named Security; otherwise they throw.
        ConnectionPoolWizard wiz = (ConnectionPoolWizard)m_Wizard;
        ConnectionPool pool = wiz.getPool();

        // Fields are filled from the pool only on the first showing, so coming back to this page
        // keeps what the user typed instead of reloading the stored values.
        if (visible && !m_Initialized) {
            m_Name.setText(pool.getPoolName());
            m_Description.setText(pool.getDescription());
            
            m_JDBCPanel.init(pool.getDriver(), pool.getURL());
            m_User.setText(pool.getUser());
            m_Password.setText(pool.getPassword());

            m_TypeHolder.setSelectedComponent(m_JDBCPanel);
            
            m_Initialized = true;
        }

        // Unlike the loading above, the enabled and visible states are recomputed on every
        // showing, so a change made on the Security page takes effect when the user returns here.
        ConnectionPoolSecurityPage sec = (ConnectionPoolSecurityPage)wiz.getPage("Security");

        boolean writable = !sec.isReadOnly();
        
        m_Name.setEnabled(writable);
        m_Description.setEnabled(writable);

        m_TypeHolder.setEnabled(writable);
        m_JDBCPanel.setEnabled(writable);
        
        m_User.setEnabled(writable);
        m_Password.setEnabled(writable);

        // Hiding internals hides the JDBC tab and the user and password rows, but the name and
        // description stay visible.
        boolean showInternals = !sec.isHideInternals();
        
        m_TypeHolder.setVisible(showInternals);
        m_UserLabel.setVisible(showInternals);
        m_User.setVisible(showInternals);
        m_PasswordLabel.setVisible(showInternals);
        m_Password.setVisible(showInternals);
    }

    /**
     * Refreshes the wizard buttons because canFlipToNextPage checks the driver and URL only while
     * the JDBC tab is selected.
     */
    public void tabChanged() {
        m_Wizard.getContainer().updateButtons();
    }

    /**
     * Checks the current entries on a throwaway pool, so the wizard's own pool is left unchanged;
     * the JDBC properties come from the properties page. The inner finally restores the arrow
     * cursor before any error message appears, and the outer finally destroys the temporary pool
     * whether the check succeeds or fails.
     */
    public void testConnection() {        
        ConnectionPool pool = new ConnectionPool();
        pool.setPoolName(m_Name.getText());
        pool.setDescription(m_Description.getText());
        pool.setDriver(m_JDBCPanel.getDriver());
        pool.setURL(m_JDBCPanel.getURL());
        pool.setUser(m_User.getText());
        pool.setPassword(m_Password.getText());
        pool.setJDBCProperties(getJDBCProperties());

        ElixirFrame f = Elixir.get(ElixirFrame.class);
        try {
            try {
                f.setWaitCursor();
                IDataAccess access = Elixir.get(IDataAccess.class);
                access.verifyConnectionPool(pool);
                IErrorHandler eh = Elixir.get(IErrorHandler.class);
                eh.info(I18N.ENSEMBLE.getString("ConnectionPoolJDBCPage.TEST_OK"));
            } finally {
                f.setArrowCursor();
            }
        } catch (Throwable t) {
            // Catching Throwable reports Errors as well as exceptions; the message is the
            // localized error text, a newline, then the throwable's toString.
            Elixir.userError(I18N.ENSEMBLE.getString("ConnectionPoolJDBCPage.TEST_ERROR") + "\n" + t);
        } finally {
            pool.destroyPool();
        }
    }
    
    /**
     * Writes into the pool held by the wizard; the overload below takes the target pool as a
     * parameter.
     */
    public void doFinish() {
        ConnectionPoolWizard wiz = (ConnectionPoolWizard)m_Wizard;
        ConnectionPool pool = wiz.getPool();
        doFinish(pool);
    }

    /**
     * Reads the properties from the page registered under
     * ConnectionPoolPropertiesPage.PAGE_NAME(); used by testConnection.
     */
    protected Properties getJDBCProperties() {
        ConnectionPoolPropertiesPage page = (ConnectionPoolPropertiesPage) m_Wizard.getPage(ConnectionPoolPropertiesPage.PAGE_NAME());
        return page.getJDBCProperties();
    }
    
    /**
     * Copies the field text as typed, without trimming, into the given pool; the JDBC properties
     * are not set here.
     */
    protected void doFinish(ConnectionPool pool) {
        pool.setPoolName(m_Name.getText());        
        pool.setDescription(m_Description.getText());
        pool.setDriver(m_JDBCPanel.getDriver());
        pool.setURL(m_JDBCPanel.getURL());
        pool.setUser(m_User.getText());
        pool.setPassword(m_Password.getText());
    }
    
    /**
     * Checks stop at the first failure. A blank name or a name already in use ends them;
     * otherwise, while the JDBC tab is selected, a missing driver and then a missing URL are
     * reported. For example, a name of three spaces trims to empty, so NAME_REQUIRED is shown and
     * the driver is never checked.
     */
    public boolean canFlipToNextPage() {
        boolean ok = true;
        
        // Clears the previous message first, so a corrected entry no longer shows its old error.
        setError(null);
        
        // check for entering a name
        String name = m_Name.getText().trim();
        if (name.length() == 0) {
            setError(I18N.ENSEMBLE.getString("DSFirstPage.NAME_REQUIRED"));
            ok = false;
        } else if (!((ConnectionPoolWizard)m_Wizard).isValidNewName(name)) {
            setError(I18N.ENSEMBLE.getString("DSFirstPage.NAME_ALREADY_USED"));
            ok = false;
        }

        if (ok && m_TypeHolder.getSelectedComponent() == m_JDBCPanel) {
            // check for entering a driver
            String driver = m_JDBCPanel.getDriver();
            boolean driver_ok = StringUtil.notEmpty(driver);

            boolean url_ok = StringUtil.notEmpty(m_JDBCPanel.getURL());

            if (!driver_ok) {
                setError(I18N.ENSEMBLE.getString("ConnectionPoolJDBCPage.DRIVER_REQUIRED"));
            } else if (!url_ok) {
                setError(I18N.ENSEMBLE.getString("ConnectionPoolJDBCPage.URL_REQUIRED"));
            }

            ok = ok && driver_ok && url_ok;
        }
        
        // Done once at the end, so the container shows whichever error was set last, or none.
        m_Wizard.getContainer().updateMessage();

        // enable or disable test button
        m_Test.setEnabled(ok);

        return ok;
    }
    
    /**
     * When the Security page hides internals, the properties page is skipped and the Security page
     * comes next; otherwise the properties page follows.
     */
    public IWizardPage getNextPage() {
        ConnectionPoolSecurityPage sec = (ConnectionPoolSecurityPage)m_Wizard.getPage("Security");
        if (sec.isHideInternals()) {
            return sec;
        } else {
            return m_Wizard.getPage(ConnectionPoolPropertiesPage.PAGE_NAME());
        }
    }
    
    /**
     * Always false, and the wizard's canFinish asks the current page, so the wizard cannot finish
     * while this page is shown.
     */
    public boolean isPageComplete() {
        return false;
    }

    // implementation

    protected String getDriver() { return m_JDBCPanel.getDriver(); }
    
    protected String getConnectionURL() { return m_JDBCPanel.getURL(); }
    
    // fields

    private JTextField m_Name, m_Description;
    /**
     * Holds the JDBC panel as its only tab; canFlipToNextPage checks the driver and URL only while
     * that tab is selected.
     */
    private JTabbedPane m_TypeHolder;
    private JDBCPanel m_JDBCPanel;
    private JLabel m_UserLabel;
    private JTextField m_User;
    private JLabel m_PasswordLabel;
    private ViewablePasswordField m_Password;
    private JButton m_Test;
    /**
     * Set after the first fill in setVisible and never cleared, so pool values are loaded into the
     * fields only once per page instance.
     */
    private boolean m_Initialized;
}
