/*
 * Runs report rendering and data generation requests, with every request throttled through the
 * shared ReportRuntime.m_RenderThrottle. Each public entry point first compares the throttle's
 * queue count against ReportRuntime.MAX_QUEUE_COUNT, possibly sending notifications, and answers a
 * full queue with a job info whose status-code is STATUS_QUEUE_FULL. Otherwise it acquires the
 * throttle, delegates to the matching underscore method, stamps "received" and releases the
 * throttle in a finally block. The underscore methods register a task with the optional task
 * manager, tag log output through the MDC "task" key, do the work and return a job info with
 * status-code 1, or mark the task failed and throw. Report definitions come from the repository
 * through a static cache, and a script resolver reading from the same repository is registered
 * with the JavaScript engine.
 */
package com.alvator.report2.runtime.impl;

import com.alvator.arch.Elixir;
import com.alvator.arch.IServer;
import com.alvator.arch.TerminateException;
import com.alvator.canvas.graph.Node;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.IDataSource;
import com.alvator.data2.NullDataListener;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.data2.datasource.composite.CompositeScope;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.data2.output.CSVDataStore;
import com.alvator.data2.output.ExcelDataStore2;
import com.alvator.data2.output.XMLCompressedDataStore;
import com.alvator.data2.output.XMLDataStore;
import com.alvator.ensemble.EnsembleOptions;
import com.alvator.ensemble.canvas.DataStoreGO;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.ds.DSUtil;
import com.alvator.ensemble.ds.RecordCounter;
import com.alvator.job.IJobInfo;
import com.alvator.job.JobInfo;
import com.alvator.js.IScriptResolver;
import com.alvator.js.JavaScriptEngine;
import com.alvator.report2.IPipelineFactory;
import com.alvator.report2.RenderException;
import com.alvator.report2.engine.Pipeline;
import com.alvator.report2.engine.RMLSource;
import com.alvator.report2.engine.Source;
import com.alvator.report2.engine.StreamedResult;
import com.alvator.report2.raw.CacheBuilder;
import com.alvator.report2.raw.ReportLoader;
import com.alvator.report2.raw.model.RawReport;
import com.alvator.report2.runtime.IFileSystem;
import com.alvator.report2.runtime.IReportEngine;
import com.alvator.report2.runtime.QueueException;
import com.alvator.task.ITask;
import com.alvator.task.ITaskManager;
import com.alvator.util.StringUtil;
import com.alvator.v2.MIMETypes;
import com.alvator.v2.notifier.INotifier;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.FileSystem;
import com.alvator.v2.repository.Repository;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

/**
 * Implements the IReportEngine interface.
 */
public class ReportEngineImpl implements IReportEngine {

    /**
     * The resolver is registered only when the static flag is still false, so normally just the
     * first instance installs it. The looked-up services may be null, and every use below checks
     * for that.
     */
    public ReportEngineImpl() {
        if (!m_bRegistered) registerScriptResolver();
        m_TaskManager = Elixir.get(ITaskManager.class);
        m_Server = Elixir.get(IServer.class);
        m_Notify = Elixir.get(INotifier.class);
        // m_HostIdentity is only used in queue warning and error messages; without a server it is
        // the empty string.
        if (m_Server != null)
            m_HostIdentity = m_Server.getHost();
        else
            m_HostIdentity = "";
    }

    @Override
    public String[] getFileSystems() {
        // Names come back in the order the repository lists its file systems.
        List<FileSystem> fss = m_Repository.getFileSystems();
        String[] ret = new String[fss.size()];
        for (int i=0; i < ret.length; i++) {
            FileSystem fs = fss.get(i);
            ret[i] = fs.getName();
        }
        return ret;
    }

    @Override
    public IFileSystem getFileSystem(String name) {
        FileSystem fs = m_Repository.getFileSystem(name);
        return FileSystemBuilder.build(fs);
    }

    @Override
    public IJobInfo renderReport(RawReport rawReport, String mimeType, OutputStream outputStream, Properties props)
            throws DataException, RenderException {
        // buildMap casts each key and value to String, so a Properties object holding a non-String
        // entry throws ClassCastException here.
        return renderReport(rawReport, mimeType, outputStream, buildMap(props));
    }

    @Override
    public IJobInfo renderReport(RawReport rawReport, String mimeType, OutputStream outputStream,
                                 Map<String,String> props) throws DataException, RenderException {

        //Check if generate report queue count exceeded allow maximum
        int queueCount = ReportRuntime.m_RenderThrottle.getQueueCount();
        // The threshold check runs before the hard limit, so a request that is about to be
        // rejected can still send the threshold warning.
        notifyQueueThresholdReached(queueCount,"Generate Report");
        // Rejection is reported through the return value, not an exception. For example, with
        // MAX_QUEUE_COUNT 10 and a queue count of 10, the caller gets a job info with status-code
        // 100 and nothing is rendered.
        if (queueCount >= ReportRuntime.MAX_QUEUE_COUNT) {
            String msg = "Queue count exceeded maximum queue count, " + ReportRuntime.MAX_QUEUE_COUNT +
                    ", on " + m_HostIdentity;
            if (ReportRuntime.m_NotifyMaxQueueCountExceeded)
                notify("Generate Report, queue count error", msg);

            m_Log.error(msg);

            JobInfo ret = new JobInfo();
            ret.setInteger("status-code", STATUS_QUEUE_FULL);
            return ret;
        }

        // The time is taken before waiting on the throttle, so "received" includes any time spent
        // queued.
        long timeInvoked = System.currentTimeMillis();
        boolean acquired = false;
        try {
            //Queue up the reporting task...
            synchronized(ReportRuntime.m_RenderThrottle) {
                // acquire may block and may throw InterruptedException. The acquired flag makes
                // sure release happens only after acquire has succeeded.
                ReportRuntime.m_RenderThrottle.acquire();
            }
            acquired = true;
            IJobInfo info = _renderReport(rawReport, mimeType, outputStream, props);
            info.setLong("received", timeInvoked);
            return info;
        } catch (InterruptedException ex) {
            QueueException qe = new QueueException("Queue Interrupted exception", ex);
            // Interruption while queued reaches the caller as a RenderException that wraps a
            // QueueException.
            throw new RenderException("Queue Interrupted Exception", qe);
        } finally {
            //signal taskComplete in order to release the queue
            if (acquired) synchronized(ReportRuntime.m_RenderThrottle) {
                // The slot is released on every path after acquisition, including when
                // _renderReport throws.
                ReportRuntime.m_RenderThrottle.release();
            }
        }
    }

    /**
     * Internal method that renders the report once the request has been queued.
     */
    public IJobInfo _renderReport(RawReport rawReport, String mimeType,
                                  OutputStream outputStream, Map<String,String> props)
    throws DataException, RenderException {

        // This check only runs when assertions are enabled, so a null stream otherwise fails later
        // inside the pipeline.
        assert (outputStream != null);
        if (mimeType == null) {
            throw new RenderException("missing mime type.");
        }

        // The repository path of the report is used both as the task name and as the "name" in the
        // job info.
        String reportName = rawReport.getFileObject().getPath();
        ReportTask task = new ReportTask(getUser(), reportName);
        // Without a task manager the task is never registered and no MDC key is set, but it is
        // still started and updated locally.
        if (m_TaskManager != null) {
            m_TaskManager.addTask(task);
            MDC.put("task", "report-" + task.getTaskId());
        }

        boolean bDebug = m_Log.isDebugEnabled();

        // The caller's map is copied so that adding "mime-type" does not change it, and a null map
        // is allowed.
        Map<String,String> prop = new HashMap<String,String>();
        if (props != null) prop.putAll(props);

        prop.put("mime-type", mimeType);

        Pipeline pipeline = null;

        try {
            task.started();

            if (bDebug) m_Log.debug("Loading Pipeline:");
            IPipelineFactory pf = Elixir.get(IPipelineFactory.class);
            // The pipeline factory receives the merged properties, including "mime-type".
            pipeline = pf.newPipeline(prop);
            if (bDebug) m_Log.debug("Pipeline " + pipeline.getClass().getName());

            // Cache all the distinct properties in the report
            if (rawReport.isCacheAllProperties()) {
                CacheBuilder.build(rawReport);
            }

            // The same merged properties become the source's parameters, so "mime-type" is visible
            // to the report as well.
            Source source = new RMLSource(rawReport, getDataSourceManager());
            source.addParameters(prop);

            StreamedResult result = new StreamedResult(outputStream, mimeType);

            // Only the "Result.Filter" property is passed on to the result as a feature; other
            // keys reach it only through the source.
            if (prop.containsKey("Result.Filter"))
                result.setFeature("Result.Filter", prop.get("Result.Filter"));

            try {
                // A TerminateException ends processing early but is not treated as a failure. The
                // job info then has no "byte-size" or "status-code", and the task is finished
                // normally in the finally block.
                pipeline.process(source, result);
            } catch (TerminateException ex) {
                m_Log.error("doRenderReport TerminateException: " + ex);
                JobInfo jobinfo = result.getJobInfo();
                jobinfo.setString("name", reportName);
                jobinfo.setLong("id", task.getTaskId());
                jobinfo.setLong("started", task.getStarted());
                jobinfo.setLong("ended", System.currentTimeMillis());
                jobinfo.setString("mime-type", mimeType);

                JobInfoImpl info = new JobInfoImpl(jobinfo);
                if (task != null) task.updateInfo(info);
                return info;
            }

            // On normal completion, "byte-size" is the number of bytes the StreamedResult wrote
            // and "status-code" is 1.
            JobInfo jobinfo = result.getJobInfo();
            jobinfo.setString("name", reportName);
            jobinfo.setLong("id", task.getTaskId());
            jobinfo.setLong("started", task.getStarted());
            jobinfo.setLong("ended", System.currentTimeMillis());
            jobinfo.setString("mime-type", mimeType);
            jobinfo.setLong("byte-size", result.getByteCount());
            jobinfo.setInteger("status-code", 1);

            JobInfoImpl info = new JobInfoImpl(jobinfo);
            if (task != null) task.updateInfo(info);
            return info;

        } catch (RenderException ex) {
            // task is set to null after it is marked failed, so the finally block does not also
            // report it as finished.
            failTask(task, ex);
            task = null;
            m_Log.error("doRenderReport RenderException: " + ex, ex);
            throw ex;
        } catch (DataException ex) {
            failTask(task, ex);
            task = null;
            m_Log.error("doRenderReport DataException: " + ex, ex);
            throw ex;
        } catch (Throwable ex) {
            failTask(task, ex);
            task = null;
            m_Log.error("Unanticipated error in renderReport: " +
                        ex, ex);
            throw new RenderException("renderReport exception", ex);
        } finally {
            if (m_TaskManager != null && task != null) {
                m_TaskManager.taskFinished(task);
            }
            if (m_TaskManager != null) {
                MDC.remove("task");
            }

            // The pipeline is disposed on every outcome once it has been created.
            if (pipeline != null)
                pipeline.dispose();
        }
    }

    /**
     * Does nothing without a task manager. The message combines Class.toString with the exception
     * message, for example "class java.io.IOException: disk full".
     */
    private void failTask(ITask task, Throwable ex) {
        if (m_TaskManager != null) {
            task.setMessage(ex.getClass().toString() + ": " + ex.getMessage());
            m_TaskManager.taskFailed(task);
        }
    }

    @Override
    public RawReport getRawReport(String reportName) throws IOException {
        // The repository is checked on every call, even on a cache hit, so a report removed from
        // the repository gives FileNotFoundException even if it is still cached.
        FileObject fo = m_Repository.getFile(reportName);
        if (fo == null) {
            throw new FileNotFoundException("Report " + reportName + " not found");
        }

        // The cache is keyed by report name, and only the first request for a name parses the RML.
        RawReport report = m_CachedReports.get(reportName);
        if (report == null) {
            report = ReportLoader.readRML(fo, false);
            m_CachedReports.put(reportName, report);
        }

        // Callers get the result of ReportLoader.deepCopy rather than the cached instance itself.
        report = ReportLoader.deepCopy(report);

        return report;
    }

    /**
     * The cache is static, so clearing it makes every engine instance reload reports from the
     * repository on their next request.
     */
    public static void clearRMLInstanceCache() {
        m_CachedReports.clear();
    }

    private DataSourceManager getDataSourceManager() throws DataException {
        // The manager is looked up through ReportRuntime on each render instead of being held in a
        // field.
        return ReportRuntime.get(DataSourceManager.class);
    }

    private void registerScriptResolver() {
        // The resolver is set on JavaScriptEngine as a whole, so it serves scripts for all
        // engines, not just this instance.
        JavaScriptEngine.setResolver(new ScriptResolver());
        m_bRegistered = true;
    }

    /**
     * Generates data into a named DataStore of a composite DataSource.
     */
    @Override
    public IJobInfo generateData(String dataSource, String dataStore, Properties props)
    throws DataException {
        return generateData(dataSource, dataStore, buildMap(props));
    }

    @Override
    public IJobInfo generateData(String dataSource, String dataStore, Map<String,String> props)
    throws DataException {
        // The license check comes before the queue check, so an unlicensed call fails with an
        // exception even when the queue is full.
        boolean allowDataStores = EnsembleOptions.allowDataStores();
        if (allowDataStores == false) {
            throw new DataException("DataStore feature not licensed");
        }

        //Check if generate data to data store queue count exceeded allow maximum
        int queueCount = ReportRuntime.m_RenderThrottle.getQueueCount();
        // Same threshold and limit handling as renderReport, except that the error is logged
        // before the notification is sent.
        notifyQueueThresholdReached(queueCount,"Generate Data");
        if (queueCount >= ReportRuntime.MAX_QUEUE_COUNT) {
            String msg = "Queue count exceeded maximum queue count, " + ReportRuntime.MAX_QUEUE_COUNT +
                    ", on " + m_HostIdentity;

            m_Log.error(msg);
            if (ReportRuntime.m_NotifyMaxQueueCountExceeded)
                notify("Generate Data, queue count error", msg);

            JobInfo ret = new JobInfo();
            ret.setInteger("status-code", STATUS_QUEUE_FULL);
            return ret;
        }

        boolean acquired = false;
        try {
            // timeInvoked is taken before the throttle is acquired, so "received" includes time
            // spent in the queue.
            long timeInvoked = System.currentTimeMillis();
            //Queue up the reporting task,
            synchronized(ReportRuntime.m_RenderThrottle) {
                ReportRuntime.m_RenderThrottle.acquire();
            }
            acquired = true;
            IJobInfo info = _generateData(dataSource, dataStore, props);
            info.setLong("received", timeInvoked);
            return info;
        } catch (InterruptedException ex) {
            QueueException qe = new QueueException("Queue Interrupted exception", ex);
            throw new DataException("Queue Interrupted Exception", qe);
        } finally {
            //signal taskComplete in order to release the queue
            if (acquired) synchronized(ReportRuntime.m_RenderThrottle) {
                ReportRuntime.m_RenderThrottle.release();
            }
        }
    }

    public IJobInfo _generateData(String dataSource, String dataStore, Map<String,String> props)
    throws DataException {
        // The task is started before it is registered, whereas _renderReport registers the task
        // first.
        DataTask task = new DataTask(getUser(), dataSource);
        task.started();

        if (m_TaskManager != null) {
            m_TaskManager.addTask(task);
            MDC.put("task", "data-" + task.getTaskId());
        }

        try {
        // A DataException raised inside this try block is caught by the handlers below and thrown
        // again, wrapped in a new DataException.
        FileObject fo = m_Repository.getFile(dataSource);
        if (fo == null) {
            throw new DataException("DataSource \"" + dataSource + "\" not found");
        }

            // Only composite data sources own data stores, so any other type is rejected with its
            // class name in the message.
            IDataSource ds = DSUtil.load(fo);
            if (!(ds instanceof CompositeDataSource)) {
                throw new DataException("DataSource is not a CompositeDataSource: " +
                        ds.getClass().getName());
            }
            CompositeDataSource cds = (CompositeDataSource) ds;

            DataStore store = getDataStore(cds, dataStore);
            if (store == null) {
                throw new DataException("DataStore \"" + dataStore + "\" not found");
            }

            DefaultPushContext cxt = new DefaultPushContext();
            // The caller's properties become push parameters unchanged, and a null map is passed
            // through as is.
            cxt.setParameters(props);

            // The record count reported in the job info is the value returned by DSUtil.generate.
            int count = DSUtil.generate(cds, cxt, store);

            JobInfo jobInfo = new JobInfo();
            jobInfo.setLong("id", task.getTaskId());
            jobInfo.setInteger("record-count", count);
            jobInfo.setLong("started", task.getStarted());
            jobInfo.setLong("ended", System.currentTimeMillis());
            jobInfo.setInteger("status-code", 1);

            JobInfoImpl info = new JobInfoImpl(jobInfo);
            task.updateInfo(info);

            return info;

        } catch (IOException ex) {
            // IOException and any other Throwable are both converted to DataException. Their
            // message prefixes differ so that load failures can be told apart from generation
            // failures.
            failTask(task, ex);
            task = null;
            throw new DataException("Can't load datasource: " + ex, ex);
        } catch (Throwable ex) {
            failTask(task, ex);
            task = null;
            throw new DataException("Can't load data: " + ex, ex);
        } finally {
            if (m_TaskManager != null && task != null) {
                m_TaskManager.taskFinished(task);
            }
            if (m_TaskManager != null) {
                MDC.remove("task");
            }
        }
    }

    /**
     * Matches by data store name first, then falls back to a diagram node id whose node is a
     * DataStoreGO. name must not be null, because name.equals is called on it.
     */
    private DataStore getDataStore(CompositeDataSource src, String name) {
        //Try just the name first
        for (DataStore store : src.getDataStores()) {
            if (name.equals(store.getName())) {
                return store;
            }
        }

        //Try using the node id
        Node node = src.getDiagram().getNode(name);
        // A node that exists but is not a DataStoreGO is treated the same as no match and gives
        // null.
        if (node instanceof DataStoreGO)
            return src.getDataStore((DataStoreGO)node);

        return null;
    }

    /**
     * Pushes data for a named DataSource to the designated output stream
     * as XML, CSV or Excel.
     */
    @Override
    public IJobInfo generateData(String dataSource, OutputStream outputStream, Properties props)
    throws DataException {
        return generateData(dataSource, outputStream, buildMap(props));
    }

    @Override
    public IJobInfo generateData(String dataSource, OutputStream outputStream, Map<String,String> props)
    throws DataException {
        //Check if generate data to outputstream queue count exceeded allow maximum
        int queueCount = ReportRuntime.m_RenderThrottle.getQueueCount();
        // Same queue checks as the other entry points, with "queue count exceeded" in the
        // notification title.
        notifyQueueThresholdReached(queueCount,"Generate Data");
        if (queueCount >= ReportRuntime.MAX_QUEUE_COUNT) {
            String msg = "Queue count exceeded maximum queue count, " + ReportRuntime.MAX_QUEUE_COUNT +
                    ", on " + m_HostIdentity;
            if (ReportRuntime.m_NotifyMaxQueueCountExceeded)
                notify("Generate Data, queue count exceeded", msg);

            m_Log.error(msg);

            JobInfo ret = new JobInfo();
            ret.setInteger("status-code", STATUS_QUEUE_FULL);
            return ret;
        }
        boolean acquired = false;
        try {
            long timeInvoked = System.currentTimeMillis();
            //Queue up the reporting task,
            synchronized(ReportRuntime.m_RenderThrottle) {
                ReportRuntime.m_RenderThrottle.acquire();
            }
            acquired = true;
            // The throttle slot is held for the whole push to the output stream, not only for its
            // setup.
            IJobInfo info = _generateData(dataSource, outputStream, props);
            info.setLong("received", timeInvoked);
            return info;
        } catch (InterruptedException ex) {
            QueueException qe = new QueueException("Queue Interrupted exception", ex);
            throw new DataException("Queue Interrupted Exception", qe);
        } finally {
            //signal taskComplete in order to release the queue
            if (acquired) synchronized(ReportRuntime.m_RenderThrottle) {
                ReportRuntime.m_RenderThrottle.release();
            }
        }
    }

    /**
     * props must not be null, because it is read directly below. The "elx.go.id" key selects one
     * node inside a composite data source.
     */
    public IJobInfo _generateData(String dataSource, OutputStream outputStream, Map<String,String> props)
    throws DataException {
        DataTask task = new DataTask(getUser(), dataSource);
        task.started();
        if (m_TaskManager != null) {
            m_TaskManager.addTask(task);
            MDC.put("task", "data-" + task.getTaskId());
        }

        String id = props.get("elx.go.id");
        JavaScriptEngine engine = JavaScriptEngine.getInstance();
        CompositeScope scope = null;

        try {
        DataSourceManager dsm = Elixir.get(DataSourceManager.class);
        // The DataSourceManager is fetched from Elixir here, whereas _renderReport gets it through
        // ReportRuntime.
        IDataSource ds = dsm.getDataSource(dsm, dataSource);

        DefaultPushContext cxt = new DefaultPushContext();

        // When a node id is given, the data source must be composite and the node must be an
        // InOutGO, otherwise the casts throw and the catch-all handler turns that into a
        // DataException. The composite is rebuilt for that node, the node's own data source
        // replaces ds, and a CompositeScope is pushed so that initScript runs against it.
        if (StringUtil.notEmpty(id)) {
            CompositeDataSource csrc = (CompositeDataSource) ds;

            InOutGO go = (InOutGO) csrc.getDiagram().getNode(id);
            csrc.rebuildFromDiagram(go);
            ds = csrc.getDataSource(go);
            scope = new CompositeScope(csrc);
            engine.pushScope(scope);
            csrc.initScript(cxt);
        }

            cxt.setParameters(props);
            RecordCounter counter = null;
            // "elx.timeds" only times and counts: records go to a NullDataListener, nothing is
            // written to the stream, "mime-type" is empty and task.updateInfo is not called.
            if (props.containsKey("elx.timeds")) {
                counter = new RecordCounter(new NullDataListener());
                ds.pushTo(cxt, counter);

                JobInfo jobInfo = new JobInfo();
                jobInfo.setString("mime-type", "");
                jobInfo.setLong("id", task.getTaskId());
                jobInfo.setInteger("record-count", counter.getCount());
                jobInfo.setLong("started", task.getStarted());
                jobInfo.setLong("ended", System.currentTimeMillis());
                jobInfo.setInteger("status-code", 1);
                return new JobInfoImpl(jobInfo);
            }

            String mimeType = props.get("mime-type");
            if (mimeType == null) {
                // Without a "mime-type" property the output defaults to XML.
                mimeType = MIMETypes.XML();
            }

            if (MIMETypes.XML().equals(mimeType)) {
                Writer writer = null;

                DataListener2 dl;
                String maxRows = props.get(MAX_ROWS);
                // The compressed and plain XML branches share the same option handling and differ
                // only in the store class.
                if (props.containsKey("elx.compressed.xml")) {
                    String xslt = props.get("xslt");
                    XMLCompressedDataStore store;
                    // With an XSLT the store writes to the raw stream; otherwise a UTF-8 writer is
                    // created, and it is remembered so it can be flushed.
                    if (StringUtil.notEmpty(xslt)) {
                        store = new XMLCompressedDataStore(xslt, outputStream);
                    } else {
                        writer = new OutputStreamWriter(outputStream, "UTF-8");
                        store = new XMLCompressedDataStore(writer);
                    }
                    store.setName(ds.getName());
                    if (StringUtil.notEmpty(maxRows)) {
                        try {
                            // For example, "500" limits the output to 500 rows. A non-numeric
                            // value only logs a warning, and then the keep-row-count flag is not
                            // applied either; "Yes" is compared case-sensitively.
                            final int max = Integer.parseInt(maxRows);
                            store.setMaxRows(max);
                            store.setKeepRowCount("Yes".equals(props.get(KEEP_ROW_COUNT)));
                        } catch (NumberFormatException ex) {
                            m_Log.warn("Invalid " + MAX_ROWS + " value: " + maxRows);
                        }
                    }
                    dl = store;
                } else {
                    String xslt = props.get("xslt");
                    XMLDataStore store;
                    if (StringUtil.notEmpty(xslt)) {
                        store = new XMLDataStore(xslt, outputStream);
                    } else {
                        writer = new OutputStreamWriter(outputStream, "UTF-8");
                        store = new XMLDataStore(writer);
                    }
                    store.setName(ds.getName());
                    if (StringUtil.notEmpty(maxRows)) {
                        try {
                            final int max = Integer.parseInt(maxRows);
                            store.setMaxRows(max);
                            store.setKeepRowCount("Yes".equals(props.get(KEEP_ROW_COUNT)));
                        } catch (NumberFormatException ex) {
                            m_Log.warn("Invalid " + MAX_ROWS + " value: " + maxRows);
                        }
                    }
                    dl = store;
                }
                // The counter wraps the store so that the record count is known after the push.
                counter = new RecordCounter(dl);
                ds.pushTo(cxt, counter);

                // The writer buffers its output, so it has to be flushed for the encoded text to
                // reach outputStream; in the XSLT case the stream itself is flushed instead.
                if (writer != null) {
                    writer.flush();
                } else {
                    outputStream.flush();
                }

            } else if (MIMETypes.CSV().equals(mimeType)) {
                // CSV is always written as UTF-8, and the separator and qualifier keep the store's
                // defaults unless given.
                OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
                CSVDataStore datastore = new CSVDataStore(writer);

                String separator = props.get("separator");
                if (separator != null) {
                    datastore.setSeparator(separator);
                }
                String qualifier = props.get("qualifier");
                if (qualifier != null) {
                    datastore.setQualifier(qualifier);
                }
                counter = new RecordCounter(datastore);
                ds.pushTo(cxt, counter);
                // Flushing pushes the buffered characters to outputStream; the stream itself is
                // not closed here.
                writer.flush();

			} else if (MIMETypes.EXCEL().equals(mimeType)) {
				ExcelDataStore2 datastore = new ExcelDataStore2(outputStream);

				String frh = props.get("first-row-header");
				// Any case of "yes" turns the header row on; a missing value or any other value
				// leaves it off.
				datastore.setFirstRowHeader("yes".equalsIgnoreCase(frh));

				String sheetName = props.get("sheet-name");
				if (sheetName != null) {
					datastore.setSheetName(sheetName);
				}

				String sheetGroupLevel = props.get("sheet-group-level");
				if (sheetGroupLevel != null) {
					// A non-numeric group level is ignored, and the store keeps its default.
					try {
						datastore.setSheetGroupLevel(Integer.parseInt(sheetGroupLevel));
					} catch (NumberFormatException ignorable) {
                        // assume value not specified
					}
				}

				counter = new RecordCounter(datastore);
				ds.pushTo(cxt, counter);
			} else {
				// This is thrown inside the try block, so the caller sees it wrapped as "Can't
				// load data".
				throw new DataException("Unknown mime-type: " + mimeType);
			}

			// "record-count" is the number of records the RecordCounter saw during the push.
			JobInfo jobInfo = new JobInfo();
            jobInfo.setString("mime-type", mimeType);
			jobInfo.setLong("id", task.getTaskId());
			jobInfo.setInteger("record-count", counter.getCount());
			jobInfo.setLong("started", task.getStarted());
			jobInfo.setLong("ended", System.currentTimeMillis());
			jobInfo.setInteger("status-code", 1);

			JobInfoImpl info = new JobInfoImpl(jobInfo);
			task.updateInfo(info);

			return info;

		} catch (IOException ex) {
			failTask(task, ex);
			task = null;
			throw new DataException("Can't load datasource: " + ex, ex);
		} catch (Throwable ex) {
			failTask(task, ex);
			task = null;
			throw new DataException("Can't load data: " + ex, ex);
		} finally {
			// The scope is popped only if it was pushed, so the engine's scope stack stays
			// balanced when the node id was absent or setup failed before the push.
			if (scope != null) {
				engine.popScope(); // remove composite scope
			}
			// Here the MDC key is removed before the task is finished, the reverse of the order
			// used in the other underscore methods.
			if (m_TaskManager != null) {
				MDC.remove("task");
			}
			if (m_TaskManager != null && task != null) {
				m_TaskManager.taskFinished(task);
			}
		}
	}

    /**
     * A null Properties argument throws NullPointerException here, and a non-String key or value
     * throws ClassCastException.
     */
    private static Map<String,String> buildMap(Properties props) {
        Map<String,String> map = new HashMap<String,String>();
        for (Map.Entry<Object,Object> entry : props.entrySet()) {
            map.put((String)entry.getKey(), (String)entry.getValue());
        }
        return map;
    }

    public String getUser() {
        // "NA" is used as the task owner when no server service is available.
        if (m_Server != null)
            return m_Server.getUserName();
        else
            return "NA";
    }

    /**
     * Check if the queueCount exceeded threshold set in the configuration table.
     * If exceeded, send notification e.g. INotifier implementation.
     *
     * @param queueCount
     */
    public final void notifyQueueThresholdReached(int queueCount, String title) {
        // Shows the inputs to the threshold calculation when debug logging is enabled.
        final boolean isLogDebug = m_Log.isDebugEnabled();
        if (isLogDebug)
            m_Log.debug("ReportRuntime.m_PercentageMaxNotifyQueueCountExceeded=" +
                          ReportRuntime.m_PercentageMaxNotifyQueueCountExceeded +
                        " ReportRuntime.MAX_QUEUE_COUNT=" + ReportRuntime.MAX_QUEUE_COUNT);
        // A negative percentage turns the warning off, and a percentage of 0 gives a threshold of
        // 0, so every request then warns.
        if (ReportRuntime.m_PercentageMaxNotifyQueueCountExceeded >= 0) {
            // The product is truncated, for example 75 percent of 10 is 7.5, which gives 7, so a
            // queue count of 7 already warns.
            final int thresholdNotifyQueueCount =
                    (int) (ReportRuntime.m_PercentageMaxNotifyQueueCountExceeded
                    / 100.0 * ReportRuntime.MAX_QUEUE_COUNT);
            if (isLogDebug)
                m_Log.debug("current queueCount=" + queueCount +
                        ",Threshold notify queueCount=" +
                        thresholdNotifyQueueCount);
            // This warning is sent whenever the count is at or above the threshold, independent of
            // the m_NotifyMaxQueueCountExceeded flag that gates the hard-limit notification.
            if (queueCount >= thresholdNotifyQueueCount) {
                final String t = title + ", threshold queue warning";
                final String msg = "Threshold queue count exceeded, " +
                    thresholdNotifyQueueCount + ", on " + m_HostIdentity;
                m_Log.warn(msg);
                notify(t,msg);
            }
        }
    }

    /**
     * Without an INotifier service, notifications are dropped silently; the callers also write
     * their messages to the log.
     */
    public final void notify(String title, String msg) {
        if (m_Notify != null)
            m_Notify.notify(title, msg);
    }

    /**
     * Being an inner class, it resolves scripts through the enclosing engine's repository and
     * logger.
     */
    public class ScriptResolver implements IScriptResolver {

        @Override
        public Reader getReader(String name) {
            // Returning null signals that the script was not found. An unreadable file is treated
            // the same way, with the IOException logged.
            if (m_Repository == null) {
                m_Log.error("Null Repository object, unable to resolved script");
                return null;
            }

            FileObject fo = m_Repository.getFile(name);
            if (fo != null)
                try {
                    // InputStreamReader without a charset decodes using the platform default
                    // charset.
                    return new InputStreamReader(fo.getInputStream());
                } catch (IOException e) {
                    m_Log.error("Unable to read script " + name + ": " + e, e);
                }

            return null;
        }
    }

    /**
     * These are property keys read by the stream-based generateData for XML output.
     */
    public static final String MAX_ROWS = "elx.max-rows";
    public static final String KEEP_ROW_COUNT = "elx.keep-row-count";

    /**
     * Returned as "status-code" when the queue is full; successful jobs use 1 instead.
     */
    public static final int STATUS_QUEUE_FULL = 100;

    private INotifier m_Notify = null;
    private final String m_HostIdentity;

    private final IServer m_Server;
    private ITaskManager m_TaskManager;
    /**
     * The cache is shared by all instances and cleared through clearRMLInstanceCache.
     */
    private static ReportCache m_CachedReports = new ReportCache();

    private static boolean m_bRegistered = false;
    /**
     * This initializer runs before the constructor body, so the repository is already available
     * when the constructor runs.
     */
    private Repository m_Repository = ReportRuntime.get(Repository.class);

    private static Logger m_Log = Logger.getLogger(ReportEngineImpl.class);
}
