/*
 * Lets the user describe a database connection in one of three ways, each on its own tab: a driver
 * class and URL, a JNDI lookup, or a named pool, with user and password fields below the tabs used
 * by the driver and JNDI forms. The selected tab decides everything. setConnector selects the tab
 * matching a connector's type string, isPageComplete checks only that tab's required fields and
 * reports the first gap to the wizard page, and getConnector builds the matching JDBCConnector
 * subtype from it. Tab changes make the wizard container refresh its buttons and re-apply the rule
 * that disables user and password on the pool tab.
 */
package com.alvator.wizard.datasource.jdbc;

import com.alvator.arch.Elixir;
import com.alvator.arch.ui.ArchLayout;
import com.alvator.arch.ui.ViewablePasswordField;
import com.alvator.data2.datasource.jdbc.IJDBCDrivers;
import com.alvator.data2.datasource.jdbc.JDBCConnector;
import com.alvator.ensemble.I18N;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.SwingUtil;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IWizardContainer;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.CodeBlock;
import com.alvator.util.StringUtil;

import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class JDBCConnectorPanel
    extends JPanel {

    public JDBCConnectorPanel(String name,
                              final IWizardPage page) {
        setName(name);
        m_Page = page;
        setLayout(m_Layout);
        // One FieldWatcher, built from the page's wizard, is shared by all three tab panels.
        final FieldWatcher fw = new FieldWatcher(page.getWizard());
        m_JDBCPanel = new JDBCPanel(fw);
        m_JNDIPanel = new JNDIPanel(fw);
        m_JDBCPoolPanel = new JDBCPoolPanel(fw);

        m_TypeHolder = SwingFactory.newTabbedPane("panel");
        m_TypeHolder.addTab(I18N.ENSEMBLE.getString("DS.JDBCPage.JDBC"), m_JDBCPanel);
        m_TypeHolder.addTab(I18N.ENSEMBLE.getString("DS.JDBCPage.JNDI"), m_JNDIPanel);
        m_TypeHolder.addTab(I18N.ENSEMBLE.getString("DS.JDBCPage.Pool"), m_JDBCPoolPanel);
        // calls tabChanged() by name
        m_TypeHolder.addChangeListener(new CodeBlock(this, "tabChanged"));
        add(m_TypeHolder);

        add(SwingFactory.newLabel("user-label"));
        m_User = SwingFactory.newTextField("user");
        add(m_User);

        add(SwingFactory.newLabel("password-label"));
        m_Password = new ViewablePasswordField();
        m_Password.setName("password");
        add(m_Password);

        positionComponents();

    }

    /**
     * The tabs span the top; the user and password fields sit below them, stretch to the right
     * edge, and are placed 10 units right of the two labels named together in putRight.
     */
    private void positionComponents() {
        m_Layout.stickTop("panel");
        m_Layout.stickLeft("panel");
        m_Layout.stickRight("panel");

        m_Layout.stickLeft("user-label");
        m_Layout.vCenter("user-label", "user");
        m_Layout.putBelow("user", "panel", 5);
        m_Layout.putRight("user", "user-label,password-label", 10);
        m_Layout.stickRight("user");

        m_Layout.stickLeft("password-label");
        m_Layout.vCenter("password-label", "password");
        m_Layout.alignBelow("password", "user");
        m_Layout.stickRight("password");
    }

    /**
     * A null connector leaves every field as it is and only re-applies enablement. The type string
     * chooses both the cast and the tab: "driver" and "jndi" also fill user and password, "pool"
     * leaves those fields untouched, and any other type changes nothing and keeps the current tab.
     */
    public void setConnector(final JDBCConnector abstractConnector) {
        if (abstractConnector != null) {
            JPanel current = null;
            final String type = abstractConnector.getType();
            if ("driver".equals(type)) {
                final JDBCConnector.Driver conn = (JDBCConnector.Driver) abstractConnector;
                m_JDBCPanel.init(conn);
                m_User.setText(conn.user);
                m_Password.setText(conn.pass);
                current = m_JDBCPanel;
            } else if ("jndi".equals(type)) {
                final JDBCConnector.JNDI conn = (JDBCConnector.JNDI) abstractConnector;
                m_JNDIPanel.init(conn);
                m_User.setText(conn.user);
                m_Password.setText(conn.pass);
                current = m_JNDIPanel;
            } else if ("pool".equals(type)) {
                final JDBCConnector.Pool conn = (JDBCConnector.Pool) abstractConnector;
                m_JDBCPoolPanel.init(conn);
                current = m_JDBCPoolPanel;
            }
            if (current != null) {
                m_TypeHolder.setSelectedComponent(current);
            }
        }
        enableUserPasswordFields();
    }

    /**
     * Checks only the selected tab. The first missing field, in a fixed order, becomes the page
     * error: a JNDI tab with no context factory and no provider URL reports CXT_REQUIRED only.
     * Returns true when every required field on that tab is non-empty.
     */
    public boolean isPageComplete() {
        boolean ok = true;
        if (m_TypeHolder.getSelectedComponent() == m_JDBCPanel) {
            final String driverName = m_JDBCPanel.getDriver();
            final boolean driver = StringUtil.notEmpty(driverName);
            final IJDBCDrivers drivers = Elixir.get(IJDBCDrivers.class);
            // The driver class is loaded only when drivers are local. Loading uses the thread's
            // context class loader and runs the class's static initialisation.
            if (!drivers.isRemote()) {
                if (driver) {
                    try {
                        final ClassLoader cl = Thread.currentThread().getContextClassLoader();
                        Class.forName(driverName, true, cl);
                    } catch (final Throwable t) {
                        setI18NError("DRIVER_NOT_FOUND");
                        // Both branches log at warn level; the stack trace is added only when
                        // debug logging is on.
                        if (LOG.isDebugEnabled()) {
                            LOG.warn("Driver, " + driverName + " not found : " + t.getMessage(), t);
                        } else {
                            LOG.warn("Driver, " + driverName + " not found : " + t.getMessage());
                        }
                    }
                }
            }
            final boolean url = StringUtil.notEmpty(m_JDBCPanel.getURL());
            if (!driver) {
                setI18NError("DRIVER_REQUIRED");
            } else if (!url) {
                setI18NError("URL_REQUIRED");
            }
            ok = ok && driver && url;
        } else if (m_TypeHolder.getSelectedComponent() == m_JNDIPanel) {
            final boolean cxt = StringUtil.notEmpty(m_JNDIPanel.getContextFactory());
            final boolean url = StringUtil.notEmpty(m_JNDIPanel.getProviderURL());
            final boolean res = StringUtil.notEmpty(m_JNDIPanel.getResourceName());
            if (!cxt) {
                setI18NError("CXT_REQUIRED");
            } else if (!url) {
                setI18NError("PROV_REQUIRED");
            } else if (!res) {
                setI18NError("RES_REQUIRED");
            }
            ok = ok && cxt && url && res;
        } else if (m_TypeHolder.getSelectedComponent() == m_JDBCPoolPanel) {
            final boolean pool = StringUtil.notEmpty(m_JDBCPoolPanel.getPool());
            if (!pool) {
                setI18NError("POOL_REQUIRED");
            }
            ok = ok && pool;
        }
        return ok;
    }

    /**
     * Builds a new connector from the selected tab on each call. User and password are copied only
     * for the driver and JNDI forms; the pool form carries only the pool name.
     */
    public JDBCConnector getConnector() {
        final int type = getType();
        switch (type) {
        case TYPE_DRIVER: {
            final JDBCConnector.Driver ret = new JDBCConnector.Driver();
            ret.driver = m_JDBCPanel.getDriver();
            ret.url = m_JDBCPanel.getURL();
            ret.user = m_User.getText();
            ret.pass = m_Password.getText();
            // Properties from the driver tab are added into the connector's own properties map.
            ret.properties.putAll(m_JDBCPanel.getJDBCProperties());
            return ret;
        }
        case TYPE_JNDI: {
            final JDBCConnector.JNDI ret = new JDBCConnector.JNDI();
            ret.contextFactory = m_JNDIPanel.getContextFactory();
            ret.url = m_JNDIPanel.getProviderURL();
            ret.resourceName = m_JNDIPanel.getResourceName();
            ret.user = m_User.getText();
            ret.pass = m_Password.getText();
            return ret;
        }
        case TYPE_POOL: {
            final JDBCConnector.Pool ret = new JDBCConnector.Pool();
            ret.pool = m_JDBCPoolPanel.getPool();
            return ret;
        }
        default:
            throw new IllegalStateException("No tab is current");
        }
    }

    /**
     * Runs through the CodeBlock registered in the constructor whenever the selected tab changes.
     * When the wizard has no container, only the field enablement is updated.
     */
    public void tabChanged() {
        final IWizardContainer container = m_Page.getWizard().getContainer();
        if (container != null) {
            container.updateButtons();
        }
        enableUserPasswordFields();
    }

    public void enableUserPasswordFields() {
        // True only when this panel is enabled and the pool tab is not selected.
        final boolean enabled = isEnabled() && m_TypeHolder.getSelectedComponent() != m_JDBCPoolPanel;
        m_Password.setEnabled(enabled);
        m_User.setEnabled(enabled);
    }

    public void setEnabled(final boolean enabled) {
        // enableUserPasswordFields runs last, so the pool-tab rule is applied again after every
        // child has been switched.
        super.setEnabled(enabled);
        SwingUtil.setEnabled(this, enabled);
        m_JDBCPanel.setEnabled(enabled);
        m_JNDIPanel.setEnabled(enabled);
        m_JDBCPoolPanel.setEnabled(enabled);
        enableUserPasswordFields();
    }

    public void setJDBCProperties(final Properties props) {
        m_JDBCPanel.setJDBCProperties(props);
    }

    public Properties getJDBCProperties() {
        return m_JDBCPanel.getJDBCProperties();
    }

    /**
     * Any selection other than the JNDI or pool panel, including none, counts as the driver type.
     */
    protected int getType() {
        if (m_TypeHolder.getSelectedComponent() == m_JNDIPanel) {
            return TYPE_JNDI;
        } else if (m_TypeHolder.getSelectedComponent() == m_JDBCPoolPanel) {
            return TYPE_POOL;
        }
        return TYPE_DRIVER;
    }

    /**
     * Looks up the message as "DS.JDBCPage." plus the code: "URL_REQUIRED" reads key
     * "DS.JDBCPage.URL_REQUIRED".
     */
    private void setI18NError(final String s) {
        m_Page.setError(I18N.ENSEMBLE.getString("DS.JDBCPage." + s));
    }

    /**
     * Codes for the selected tab, passed from getType to the switch in getConnector.
     */
    private static final int TYPE_DRIVER = 1;
    private static final int TYPE_JNDI = 2;
    private static final int TYPE_POOL = 3;

    private final ArchLayout m_Layout = new ArchLayout();
    private JTabbedPane m_TypeHolder;
    private JDBCPanel m_JDBCPanel;
    private JNDIPanel m_JNDIPanel;
    private JDBCPoolPanel m_JDBCPoolPanel;

    private JTextField m_User;
    private ViewablePasswordField m_Password;

    private final IWizardPage m_Page;

    public static Logger LOG = Logger.getLogger(JDBCConnectorPanel.class);
}
