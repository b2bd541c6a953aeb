/*
 * Chooses which DataSourceManager implementation the program builds, using one class name held in
 * a static volatile field that all instances share. registerDataSourceManager and the MBean setter
 * write that name. createManager instantiates the named class by reflection on every call, and
 * falls back to EnsembleDSM when no name is set. The setter also hands a fresh instance to the
 * manager returned by Elixir.get when that manager implements ISettableDSM, so a live manager can
 * switch implementations.
 */
package com.alvator.data2;

import com.alvator.arch.Elixir;
import com.alvator.ensemble.EnsembleDSM;
import com.alvator.util.StringUtil;

import org.apache.log4j.Logger;

public class DataSourceManagerFactory implements DataSourceManagerFactoryMBean {
    public static void registerDataSourceManager(String dsm) {
        DATASOURCE_MANAGER_NAME = dsm;
    }

    /**
     * True only when the configured name is exactly the SecureRowColDataSourceManager class name;
     * an unset name gives false.
     */
    public static boolean isSecureRowColEnabled() {
        if (!StringUtil.isEmpty(DATASOURCE_MANAGER_NAME)
                && "com.alvator.ers2.data.SecureRowColDataSourceManager".equals(DATASOURCE_MANAGER_NAME))
            return true;
        else
            return false;
    }

    /**
     * Builds a new instance on every call. If the named class can't be loaded, cast or
     * constructed, it logs the error and returns null, so callers must check for null.
     */
    public static DataSourceManager createManager() {
        try {
            if (!StringUtil.isEmpty(DATASOURCE_MANAGER_NAME)) {
                return (DataSourceManager) Class.forName(DATASOURCE_MANAGER_NAME).newInstance();
            }
        } catch (Exception e) {
            m_Log.error("Unable to instantiate datasource manager " + DATASOURCE_MANAGER_NAME + ", error" + e.getMessage());
            return null;
        }
        return new EnsembleDSM();
    }

    @SuppressWarnings("unchecked")
    public static Class<DataSourceManager> getDataSourceManagerClass() {
        // Creates a manager only to learn its runtime class; a null from createManager becomes an
        // IllegalStateException.
        DataSourceManager dsm = DataSourceManagerFactory.createManager();
        if (dsm == null)
            throw new IllegalStateException("Unable to instantiate datasource manager " + DATASOURCE_MANAGER_NAME);
        return (Class<DataSourceManager>) dsm.getClass();
    }

    public String getDataSourceManagerClassName() {
        return DATASOURCE_MANAGER_NAME;
    }

    public void setDataSourceManagerClassName(String name) {
        try {
            // Loads and constructs the class first so an unusable name leaves the current setting untouched.
            Class.forName(name).asSubclass(DataSourceManager.class).newInstance();
            DATASOURCE_MANAGER_NAME = name;

            // The new name is already stored at this point, so a failure in setDSMImplementation
            // is only logged and the name stays changed.
            DataSourceManager dsm = Elixir.get(DataSourceManager.class);
            try {
                if (dsm instanceof ISettableDSM)
                    ((ISettableDSM) dsm).setDSMImplementation(DataSourceManagerFactory.createManager());
            } catch (Exception e) {
                m_Log.error("Unable to switch datasource manager implementation to " + name + ", error:" + e.getMessage());
            }
        } catch (ClassNotFoundException e) {
            m_Log.error("Class not found, " + name + ", error:" + e.getMessage());
        } catch (Exception e) {
            m_Log.error("Unable to use datasource manager class " + name + ", error:" + e.getMessage());
        }
    }

    public interface ISettableDSM {
        public void setDSMImplementation(DataSourceManager dsm);
    }

    /**
     * Volatile so a name set through the MBean is seen by other threads that call createManager.
     */
    private static volatile String DATASOURCE_MANAGER_NAME = null;
    private static Logger m_Log = Logger.getLogger(DataSourceManagerFactory.class);
}
