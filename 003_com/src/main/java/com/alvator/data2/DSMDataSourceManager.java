/*
 * Provides the data sources defined in the "User Data Source" model of one file. Each source is
 * built from its model on first request and then cached by name. The constructor loads the file at
 * once. getDataSource reloads whenever the file's modification time is later than the recorded
 * one, and a reload that finds the model clears the cache. convert picks a loader by comparing the
 * model's "Class" property with the class-name constants. Text sources also get the file's parent
 * directory, and crosstab sources get this manager.
 */
package com.alvator.data2;

import com.alvator.data2.datasource.crosstab.CrosstabDataSourceLoader;
import com.alvator.data2.datasource.ejb.EJBDataSourceLoader;
import com.alvator.data2.datasource.jdbc.JDBCDataSourceLoader;
import com.alvator.data2.datasource.object.ObjectDataSourceLoader;
import com.alvator.data2.datasource.text.TextDataSourceLoader;
import com.alvator.data2.datasource.xml.XMLDataSourceLoader;
import com.alvator.data2.datasource.xmlold.XMLOldDataSourceLoader;
import com.alvator.legacy.sav.IModel;
import com.alvator.legacy.sav.ModelDocHandler;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class DSMDataSourceManager
    implements DataSourceManager
{
    /**
     * Tag of the sub-model that load takes from the file.
     */
    public static final String USER_DATASOURCE =
        "User Data Source";

    /**
     * These strings must match the model's "Class" property exactly; a value matching none makes
     * convert return null.
     */
    public static final String JDBC_CLASS =
        "sg.com.elixir.reportwriter.datasource.jdbc.JDBCDataSource";
    public static final String TEXT_CLASS =
        "sg.com.elixir.reportwriter.datasource.text.TextDataSource";
    public static final String EJB_CLASS =
        "com.alvator.report.datasource.ejb.EJBDataSource";
    public static final String XML_CLASS =
        "com.alvator.report.datasource.xml.XMLDataSource";
    public static final String XML2_CLASS =
        "com.alvator.report.datasource.xml2.XMLDatasource";
    public static final String CROSSTAB_CLASS =
        "sg.com.elixir.reportwriter.datasource.crosstab.CrosstabDataSource";
    public static final String OBJECT_CLASS =
        "sg.com.elixir.reportwriter.datasource.object.ObjectDataSource";

        
    public DSMDataSourceManager(File file)
        throws DataException
    {
        m_File = file;
        load();
    }

    public File getFile()
    {
        return m_File;
    }

    /**
     * Returns a new set, empty when no user model has loaded.
     */
    public Set<String> getDataSourceNames()
    {
        Set<String> names = new HashSet<>();
        if (m_UserDSN == null)
            return names;

        Enumeration<String> tags = m_UserDSN.getModelTags();
        while (tags.hasMoreElements())
            names.add(tags.nextElement());

        return names;
    }

    /**
     * Only non-null results are cached, so a missing name or an unrecognised class is converted
     * again on every call.
     */
    public IDataSource getDataSource(DataSourceManager context, String name)
        throws DataException
    {
        // File.lastModified returns 0 for a missing file, which never exceeds the recorded time,
        // so a deleted file triggers no reload.
        if (m_File.lastModified() > m_LastModified)
            load();
        IDataSource src = m_DataSources.get(name);
        if (src == null)
        {
            src = convert(context, name);
            if (src != null)
                m_DataSources.put(name, src);
        }
        return src;
    }

    protected void load()
        throws DataException
    {
        try
        {
            // The time is recorded before reading. If the read finds no model, only a log entry
            // results, and no retry happens until the file changes again.
            m_LastModified = m_File.lastModified();
            IModel tmp = ModelDocHandler.readModel(m_File.getCanonicalPath());
            if (tmp != null)
            {
                IModel model = tmp.getModel(USER_DATASOURCE);
                if (model != null)
                {
                    m_UserDSN = model;
                    // The cache is cleared only when a new model is found. Otherwise the previous
                    // model and cached sources stay in use.
                    m_DataSources.clear();
                }
                else
                {
                    m_Log.error("Can't load user datasource from "
                        + m_File.getAbsolutePath());
                }
            }
            else
            {
                m_Log.error("Can't load " + m_File.getAbsolutePath());
            }
        }
        catch (Exception ex)
        {
            // Resetting to 0 lets the next getDataSource try again on any existing file.
            m_LastModified = 0;
            m_Log.error("Error loading " + m_File.getAbsolutePath());
            throw new DataException("Exception loading "
                + m_File.getAbsolutePath(), ex);
        }
    }

    /**
     * Returns null when the name has no model or its class is unrecognised. Every loader gets a
     * new empty Properties. Any exception, including one from m_UserDSN being null, becomes a
     * DataException.
     */
    protected IDataSource convert(DataSourceManager context, String name)
        throws DataException
    {
        Properties props = new Properties();

        try
        {
            IModel model = m_UserDSN.getModel(name);
            if (model == null)
                return null;

            String clsname = model.getPropertyValue("Class");
            if (JDBC_CLASS.equals(clsname))
            {
                return JDBCDataSourceLoader.load(model, props);
            }
            else if (EJB_CLASS.equals(clsname))
            {
                return EJBDataSourceLoader.load(model, props);
            }
            else if (TEXT_CLASS.equals(clsname))
            {
                return TextDataSourceLoader.load(
                    m_File.getParentFile(),
                    model, props);
            }
            else if (XML_CLASS.equals(clsname))
            {
                return XMLOldDataSourceLoader.load(model, props);
            }
            else if (XML2_CLASS.equals(clsname))
            {
                return XMLDataSourceLoader.load(model, props);
            }
            else if (CROSSTAB_CLASS.equals(clsname))
            {
                return CrosstabDataSourceLoader.load(this, model);
            }
            else if (OBJECT_CLASS.equals(clsname))
            {
                return ObjectDataSourceLoader.load(model, props);
            }
            else
            {
                return null;
            }
        }
        catch (Exception ex)
        {
            m_Log.error("Failed to load " + name + " : " + ex);
            throw new DataException("Failed to load datasource: " + name, ex);
        }
    }

    private File m_File;
    private long m_LastModified;
    private IModel m_UserDSN;
    private Map<String, IDataSource> m_DataSources = new HashMap<>();
    private static final Logger m_Log =
        Logger.getLogger(DSMDataSourceManager.class);
}
