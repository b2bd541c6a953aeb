/*
 * Points the inherited JDBC properties editor at a connection pool, reading its starting
 * properties from the wizard's pool and writing the edited set back into that pool at finish.
 */
package com.alvator.wizard.pool;

import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.wizard.datasource.jdbc.JDBCPropertiesPage;

import java.util.Properties;

/**
 * The JDBC properties of the pool being edited; finish writes them into the wizard's pool.
 */
public class ConnectionPoolPropertiesPage extends JDBCPropertiesPage {
    public static String PAGE_NAME() {
        return "ConnectionPoolProperties";
    }

    public ConnectionPoolPropertiesPage() {
        super(PAGE_NAME(), ConnectionPoolPage.PAGE_NAME);
        I18N.ENSEMBLE_MAP.injectObject(null, this, "ConnectionPoolPropertiesPage");
    }

    /**
     * The cast assumes the page sits in a ConnectionPoolWizard, and any other wizard makes this
     * throw ClassCastException.
     */
    protected Properties loadProperties() {
        return ((ConnectionPoolWizard) m_Wizard).getPool().getJDBCProperties();
    }

    public IWizardPage getPreviousPage() {
        return m_PreviousPage;
    }

    public void doFinish() {
        ((ConnectionPoolWizard) m_Wizard).getPool().setJDBCProperties(getJDBCProperties());
    }
}
