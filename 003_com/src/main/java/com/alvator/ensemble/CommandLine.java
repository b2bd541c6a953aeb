/*
 * Headless entry point that runs a composite data flow from the command line. The constructor
 * loads Configuration and registers service implementations in the Elixir registry. main then adds
 * repository file systems from a path list, records the data source path and optional data store
 * name, and calls execute. execute resolves the data source through the EnsembleDSM and generates
 * it with EnsembleRuntime only when it is a CompositeDataSource; other kinds do nothing. init must
 * run before setRepositoryPath because that method fetches the registered Repository.
 */
package com.alvator.ensemble;

import com.alvator.arch.ArchLauncher;
import com.alvator.arch.Elixir;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.DataSourceManagerFactory;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.cache2.CacheManager;
import com.alvator.data2.datasource.cache2.ICacheManager;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.data2.datasource.composite.EnsembleRuntime;
import com.alvator.data2.function.IFunctionFactory;
import com.alvator.data2.function.LocalFunctionFactory;
import com.alvator.data2.pool.C3POPoolFactory;
import com.alvator.data2.pool.IPoolFactory;
import com.alvator.ensemble.ds.DataAccess;
import com.alvator.ensemble.ds.IDataAccess;
import com.alvator.repository.BasicRepository;
import com.alvator.repository.ERRepository;
import com.alvator.repository.jar.JarFileSystem;
import com.alvator.repository.local.LocalFileSystem;
import com.alvator.v2.repository.FileSystem;
import com.alvator.v2.repository.Repository;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class CommandLine extends Elixir
{
    public static void main(String[] args) throws DataException
    {
        // Needs at least the repository path and the data source path. Otherwise it prints usage
        // and exits with -1.
        if(args.length < 2) {
            System.err.println("Usage: CommandLine repository-path datasource-path [datastore-name]");
            System.exit(-1);
        }

        CommandLine cl = new CommandLine();
        cl.setRepositoryPath(args[0]);
        cl.setDataSource(args[1]);

        if(args.length >= 3)
            cl.setDataStore(args[2]);

        cl.execute();
    }

    public CommandLine()
    {
        ArchLauncher.getHome();
        // Constructed only for its side effects: initialising logging and registering data source
        // definitions.
        new Configuration();

        init();
    }

    protected void init()
    {
        register(Repository.class, BasicRepository.class);
        // Registered as a ready instance rather than a class. execute later casts it to
        // EnsembleDSM.
        registerInstance(DataSourceManager.class, DataSourceManagerFactory.createManager());
        register(ICacheManager.class, CacheManager.class);
        register(IDataAccess.class, DataAccess.class);
        register(IPoolFactory.class, C3POPoolFactory.class);
        register(IFunctionFactory.class, LocalFunctionFactory.class);
    }

    public void setRepositoryPath(String path)
    {
        Repository rep = get(Repository.class);

        // Splits on the platform path separator. For example, "repo:lib/extra.jar" on Unix yields
        // a directory, loaded as LocalFileSystem, and a jar, loaded as JarFileSystem.
        StringTokenizer st = new StringTokenizer(path, File.pathSeparator);

        while(st.hasMoreTokens()) {
            String elem = st.nextToken();

            FileSystem fs = null;

            try {
                File file = new File(elem);

                if(!file.exists()) {
                    System.err.println("Path " + elem + " does not exist");
                    // A missing entry is reported and skipped, and the remaining entries are still
                    // loaded.
                    continue;
                }

                // The suffix check is case-sensitive, so "LIB.JAR" is opened as a local directory
                // file system.
                if(elem.endsWith(".jar") || elem.endsWith(".zip"))
                    fs = new JarFileSystem(file);
                else
                    fs = new LocalFileSystem(file);

                ((ERRepository) rep).addFileSystem(fs);
            }
            catch(IOException ex) {
                // A load failure affects only that element. The loop continues.
                System.err.println("Unable to load path " + elem + " : " + ex);
            }
        }
    }

    public void addFileSystem(FileSystem fs)
    {
        Repository rep = get(Repository.class);
        ((ERRepository) rep).addFileSystem(fs);
    }

    public void setDataSource(String path)
    {
        m_DataSource = path;
    }

    public void setDataStore(String store)
    {
        m_DataStore = store;
    }

    public void setParameters(Map<String, String> parameters)
    {
        m_Parameters = parameters;
    }

    public void execute() throws DataException
    {
        EnsembleDSM dsm = (EnsembleDSM) get(DataSourceManager.class);

        IDataSource ds = dsm.getDataSource(dsm, m_DataSource);

        if(ds instanceof CompositeDataSource) {
            DefaultPushContext cx = new DefaultPushContext();
            // Parameters default to an empty map because main never calls setParameters.
            cx.setParameters(m_Parameters);
            EnsembleRuntime rt = new EnsembleRuntime(dsm, cx);
            // m_DataStore is null when no third argument was given.
            rt.generate((CompositeDataSource) ds, m_DataStore);
        }
    }

    private String m_DataSource;
    private String m_DataStore;

    private Map<String, String> m_Parameters = new HashMap<String, String>();
}
