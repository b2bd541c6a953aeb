/*
 * Runs data jobs: a data source is loaded from the repository and its records are pushed either
 * into a named store of a composite source or, serialized in the format chosen by a mime-type
 * property, into a caller's output stream. Each generateData call wraps its work in a DataTask.
 * When a task manager exists, the task is registered, the log context gets a "task" key, and the
 * finally block removes the key and reports the task finished unless it has already been marked
 * failed. The constructor installs a repository-backed script resolver for the JavaScript engine,
 * guarded by a static flag so later instances skip it.
 */
package com.alvator.data2.runtime.impl;

import com.alvator.arch.Elixir;
import com.alvator.arch.IServer;
import com.alvator.canvas.graph.Node;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.IDataSource;
import com.alvator.data2.NullDataListener;
import com.alvator.data2.datasource.cache.CacheBuilder;
import com.alvator.data2.datasource.cache.CachedDataSource;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.data2.datasource.composite.CompositeScope;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.data2.grouping.GroupDataSource2;
import com.alvator.data2.grouping.GroupDefinition;
import com.alvator.data2.output.CSVDataStore;
import com.alvator.data2.output.ExcelDataStore2;
import com.alvator.data2.output.XMLCompressedDataStore;
import com.alvator.data2.output.XMLDataStore;
import com.alvator.data2.runtime.IDataEngine;
import com.alvator.ensemble.canvas.DataStoreGO;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.ensemble.ds.DSUtil;
import com.alvator.ensemble.ds.RecordCounter;
import com.alvator.job.IJobInfo;
import com.alvator.job.JobInfo;
import com.alvator.js.IScriptResolver;
import com.alvator.js.JavaScriptEngine;
import com.alvator.task.ITask;
import com.alvator.task.ITaskManager;
import com.alvator.util.FileUtil;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

/**
 * The Class DataEngineImpl.
 */
public class DataEngineImpl implements IDataEngine {

	/** The Constant MAX_ROWS. */
	public static final String MAX_ROWS = "elx.max-rows";

	/** The Constant KEEP_ROW_COUNT. */
	public static final String KEEP_ROW_COUNT = "elx.keep-row-count";

	/** The m_ server. */
	private final IServer m_Server;

	/** The m_ task manager. */
	private ITaskManager m_TaskManager;

	/** The m_b registered. */
	private static boolean m_bRegistered;

	/** The m_ repository. */
	private Repository m_Repository = Elixir.get(Repository.class);

	/**
	 * Instantiates a new data engine impl.
	 */
	public DataEngineImpl() {
		// The resolver is registered before the services are fetched; the static flag means only
		// the instance that first finds it unset installs a resolver.
		registerScriptResolver();
		m_TaskManager = Elixir.get(ITaskManager.class);
		m_Server = Elixir.get(IServer.class);
	}

	/**
	 * Register script resolver.
	 */
	private synchronized void registerScriptResolver() {
		if (!m_bRegistered) {
			JavaScriptEngine.setResolver(new ScriptResolver());
			m_bRegistered = true;
		}
	}

	/**
	 * The Class ScriptResolver.
	 */
	public class ScriptResolver implements IScriptResolver {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.alvator.js.IScriptResolver#getReader(java.lang.String)
		 */
		@Override
		public Reader getReader(String name) {
			// The resolver reads m_Repository of the engine instance that created it, and returns
			// null for a missing repository, a missing file or an IOException, so callers must
			// handle null.
			if (m_Repository == null) {
				m_Log.error("Null Repository object, unable to resolved script");
				return null;
			}
			FileObject fo = m_Repository.getFile(name);
			if (fo != null) {
				try {
					// No charset is passed, so the reader decodes with the platform default
					// charset.
					return new InputStreamReader(fo.getInputStream());
				} catch (IOException e) {
					return null;
				}
			}
			return null;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alvator.data2.runtime.IDataEngine#generateData(java.lang.
	 * String, java.lang.String, java.util.Map)
	 */
	@Override
	public IJobInfo generateData(String dataSource, String dataStore, Map<String, String> props) throws DataException {
		m_Log.info("generateData to dataStore");
		// The data source path serves as the task description; the task id and start time are
		// later copied into the job info.
		DataTask task = new DataTask(getUser(), dataSource);
		task.started();
		// Without a task manager the task is not tracked and no MDC key is set, which is why the
		// finally block checks for the manager before removing the key.
		if (m_TaskManager != null) {
			m_TaskManager.addTask(task);
			MDC.put("task", "data-" + task.getTaskId());
		}

		try {
			FileObject fo = m_Repository.getFile(dataSource);
			if (fo == null) {
				throw new DataException("DataSource \"" + dataSource + "\" not found");
			}

			// Only composite sources are accepted, because the target store is looked up among a
			// composite's stores.
			IDataSource ds = DSUtil.load(fo);
			if (!(ds instanceof CompositeDataSource)) {
				throw new DataException("DataSource is not a CompositeDataSource: " + ds.getClass().getName());
			}

			CompositeDataSource cds = (CompositeDataSource) ds;
			// A null result covers both an unknown store name and a diagram node that is not a
			// data store.
			DataStore store = getDataStore(cds, dataStore);
			if (store == null) {
				throw new DataException("DataStore \"" + dataStore + "\" not found");
			}

			DefaultPushContext cxt = new DefaultPushContext();
			cxt.setParameters(props);
			// The count returned by the push becomes the job's record-count.
			int count = DSUtil.generate(cds, cxt, store);

			JobInfo jobInfo = new JobInfo();
			jobInfo.setLong("id", task.getTaskId());
			jobInfo.setInteger("record-count", count);
			jobInfo.setLong("started", task.getStarted());
			jobInfo.setLong("ended", System.currentTimeMillis());
			jobInfo.setInteger("status-code", 1);
			task.updateInfo(jobInfo);
			return jobInfo;
		} catch (IOException ex) {
			// The task is set to null after being marked failed so the finally block does not also
			// report it finished; the DataExceptions thrown above reach the Throwable branch and
			// are wrapped again.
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
	 * Gets the data store.
	 * 
	 * @param src
	 *            the src
	 * @param name
	 *            the name
	 * @return the data store
	 */
	private DataStore getDataStore(CompositeDataSource src, String name) {
		// Stores are matched by name first, and name must be non-null because equals is called on
		// it.
		for (DataStore store : src.getDataStores()) {
			if (name.equals(store.getName()))
				return store;
		}

		// As a fallback the name is treated as a diagram node id; only a DataStoreGO node is
		// resolved to its bound store.
		Node node = src.getDiagram().getNode(name);
		if (node instanceof DataStoreGO) {
			return src.getDataStore((DataStoreGO) node);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alvator.data2.runtime.IDataEngine#generateData(java.lang.
	 * String, java.io.OutputStream, java.util.Map)
	 */
	@Override
	public IJobInfo generateData(String dataSource, OutputStream outputStream, Map<String, String> props)
			throws DataException {
		m_Log.info("generateData to outputStream");
		DataTask task = new DataTask(getUser(), dataSource);
		task.started();
		if (m_TaskManager != null) {
			m_TaskManager.addTask(task);
			MDC.put("task", "data-" + task.getTaskId());
		}
		DataSourceManager dsm = Elixir.get(DataSourceManager.class);
		IDataSource ds = dsm.getDataSource(dsm, dataSource);
		// When elx.go.id is set, ds is assumed to be composite and the node an InOutGO; a failed
		// cast is inside the try and is reported through the Throwable branch.
		String id = props.get("elx.go.id");
		JavaScriptEngine engine = JavaScriptEngine.getInstance();
		CompositeScope scope = null;
		DefaultPushContext cxt = new DefaultPushContext();
		try {

		if (StringUtil.notEmpty(id) == true) {
			CompositeDataSource csrc = (CompositeDataSource) ds;
			InOutGO go = (InOutGO) csrc.getDiagram().getNode(id);
			// The composite is rebuilt around the chosen node, ds is replaced by that node's
			// source, and a scope is pushed so scripts resolve against the composite; the finally
			// block pops it only when scope was set.
			csrc.rebuildFromDiagram(go);
			ds = csrc.getDataSource(go);
			scope = new CompositeScope(csrc);
			engine.pushScope(scope);

			csrc.initScript(cxt);
		}

			cxt.setParameters(props);

			// just time the data load
			if (props.containsKey("elx.timeds")) {
				// For elx.timeds, records are counted and discarded, and the job info carries an
				// empty mime-type.
				RecordCounter counter = new RecordCounter(new NullDataListener());

				ds.pushTo(cxt, counter);
				JobInfo jobInfo = new JobInfo();
				jobInfo.setString("mime-type", "");
				jobInfo.setLong("id", task.getTaskId());
				jobInfo.setInteger("record-count", counter.getCount());
				jobInfo.setLong("started", task.getStarted());
				jobInfo.setLong("ended", System.currentTimeMillis());
				jobInfo.setInteger("status-code", 1);
				return jobInfo;
			}

			int recordCount = 0;
			String mimeType = props.get("mime-type");
			m_Log.info("mimeType is " + mimeType);
			// A missing mime-type defaults to text/xml, and the branches below then compare exact
			// strings.
			if (mimeType == null) {
				mimeType = "text/xml";
			}
			m_Log.info("Coerced mimeType is " + mimeType);
			if ("text/xml".equals(mimeType)) {
				Writer writer = null;
				XMLDataStore store;
				String maxRows = props.get(MAX_ROWS);
				DataListener2 dl;
				// The mere presence of elx.compressed.xml, whatever its value, selects the
				// compressed store. With an xslt the store takes the raw stream; otherwise a UTF-8
				// writer wraps it and must be flushed after the push.
				if (props.containsKey("elx.compressed.xml")) {
					String xslt = props.get("xslt");
					XMLCompressedDataStore cstore;
					if (StringUtil.notEmpty(xslt) == true) {
						cstore = new XMLCompressedDataStore(xslt, outputStream);
					} else {
						writer = new OutputStreamWriter(outputStream, "UTF-8");
						cstore = new XMLCompressedDataStore(writer);
					}
					cstore.setName(ds.getName());
					// setKeepRowCount comes after the parse, so an unparsable value such as "abc"
					// logs a warning and leaves both the row limit and keep-row-count unset, even
					// when keep-row-count is "Yes".
					if (StringUtil.notEmpty(maxRows)) {
						try {
							int max = Integer.parseInt(maxRows);
							cstore.setMaxRows(max);
							cstore.setKeepRowCount("Yes".equals(props.get(KEEP_ROW_COUNT)));
						} catch (NumberFormatException ex) {
							m_Log.warn("Invalid " + MAX_ROWS + " value: " + maxRows);
						}
					}
					dl = cstore;
				} else {
					String xslt = props.get("xslt");

					if (StringUtil.notEmpty(xslt) == true) {
						store = new XMLDataStore(xslt, outputStream);
					} else {
						writer = new OutputStreamWriter(outputStream, "UTF-8");
						store = new XMLDataStore(writer);
					}
					store.setName(ds.getName());
					// Same rules as the compressed branch: keep-row-count applies only with a
					// parsable max-rows and only for the exact value "Yes".
					if (StringUtil.notEmpty(maxRows)) {
						try {
							int max = Integer.parseInt(maxRows);
							store.setMaxRows(max);
							store.setKeepRowCount("Yes".equals(props.get(KEEP_ROW_COUNT)));
						} catch (NumberFormatException ex) {
							m_Log.warn("Invalid " + MAX_ROWS + " value: " + maxRows);
						}
					}
					dl = store;

				}
				// The counter sits between the source and the store and counts the records passed
				// through it.
				RecordCounter counter = new RecordCounter(dl);
				ds.pushTo(cxt, counter);
				recordCount = counter.getCount();
				// With an XSLT the store wrote straight to outputStream and closed it at endData.
				if (writer != null) {
					// The writer buffers, so it is flushed here; it is not closed, so the caller's
					// stream is left open by this code.
					writer.flush();
				}

			} else if ("text/csv".equals(mimeType)) {
				OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
				CSVDataStore datastore = new CSVDataStore(writer);

				// Separator and qualifier override the store's settings only when their keys are
				// present.
				String separator = props.get("separator");
				if (separator != null) {
					datastore.setSeparator(separator);
				}

				String qualifier = props.get("qualifier");
				if (qualifier != null) {
					datastore.setQualifier(qualifier);
				}

				RecordCounter counter = new RecordCounter(datastore);
				ds.pushTo(cxt, counter);
				recordCount = counter.getCount();
				// Without this flush, output still buffered in the writer would never reach the
				// stream.
				writer.flush();
			} else if ("application/vnd.ms-excel".equals(mimeType)) {
				ExcelDataStore2 datastore = new ExcelDataStore2(outputStream);

				String frh = props.get("first-row-header");
				// A first-row-header value of "yes" in any case enables the header; an absent
				// value disables it.
				datastore.setFirstRowHeader("yes".equalsIgnoreCase(frh));

				String sheetName = props.get("sheet-name");
				if (sheetName != null) {
					datastore.setSheetName(sheetName);
				}
				String sheetGroupLevel = props.get("sheet-group-level");
				if (sheetGroupLevel != null) {
					// A non-numeric sheet-group-level is ignored, and the store keeps whatever
					// level it already had.
					try {
						datastore.setSheetGroupLevel(Integer.parseInt(sheetGroupLevel));
					} catch (NumberFormatException e) {
						// ignore invalid sheet group level
					}
				}

				RecordCounter counter = new RecordCounter(datastore);
				ds.pushTo(cxt, counter);
				recordCount = counter.getCount();
			} else if ("application/x-datasource-cache".equals(mimeType)) {
				m_Log.info("Rendering into datasource cache");

				// The sort field is optional. Only the exact directions "ascending" and
				// "descending" map to a sort order, so "ASC" or a null direction gives "None".
				String field = props.get("elx.sortfield");
				String dir = props.get("elx.sortdir");

				// The temp file is created outside the inner try, and once created it is deleted
				// in the finally block even when building or copying fails.
				File tempFile = File.createTempFile("cache-", ".ds-cache");
				try {
				IDataSource parent = ds;

				if (StringUtil.notEmpty(field)) {
					m_Log.info("Sorting cache by " + field + " " + dir);
					GroupDataSource2 sorter = new GroupDataSource2("sorter", ds);

					String sortOrder = "None";
					if ("ascending".equals(dir)) {
						sortOrder = "Ascending";
					}
					if ("descending".equals(dir)) {
						sortOrder = "Descending";
					}
					GroupDefinition groupDef = new GroupDefinition(field, sortOrder);
					sorter.group(groupDef);

					parent = sorter;
				}
				CachedDataSource csrc = new CachedDataSource("cache", tempFile.getAbsolutePath(), parent);
				// Building the cache writes into the temp file, and the record count is read from
				// the builder afterwards.
				CacheBuilder builder = new CacheBuilder(csrc, tempFile, cxt, null);
				recordCount = builder.getRecordCount();

				InputStream is = new BufferedInputStream(new FileInputStream(tempFile));
				try {
					FileUtil.copyStream(is, outputStream);
				} finally {
					is.close();
				}
				} finally {
					tempFile.delete();
				}
				// The flush runs after the temp file is deleted, because the bytes have already
				// been copied.
				outputStream.flush();
			} else {
				// An unknown mime-type is caught by the Throwable branch below, so the task is
				// marked failed and the exception wrapped.
				throw new DataException("Unknown mime-type: " + mimeType);
			}

			JobInfo jobInfo = new JobInfo();
			jobInfo.setString("mime-type", mimeType);
			jobInfo.setLong("id", task.getTaskId());
			jobInfo.setInteger("record-count", recordCount);
			jobInfo.setLong("started", task.getStarted());
			jobInfo.setLong("ended", System.currentTimeMillis());
			jobInfo.setInteger("status-code", 1);
			// As in the data-store path, status-code 1 is written only on success.
			task.updateInfo(jobInfo);
			return jobInfo;
		} catch (IOException ex) {
			failTask(task, ex);
			task = null;
			throw new DataException("Can't load datasource: " + ex, ex);
		} catch (Throwable ex) {
			failTask(task, ex);
			task = null;
			throw new DataException("Can't load data: " + ex, ex);
		} finally {
			// The scope is popped before the task is finished; task is null here after a failure,
			// so a failed task is never also reported finished.
			if (scope != null) {
				engine.popScope();
			}
			if (m_TaskManager != null) {
				MDC.remove("task");
			}
			if (m_TaskManager != null && task != null) {
				m_TaskManager.taskFinished(task);
			}
		}
	}

	/**
	 * Gets the name of the current user, or "NA" when there is no server.
	 * 
	 * @return the user
	 */
	public String getUser() {
		if (m_Server != null) {
			return m_Server.getUserName();
		}
		return "NA";
	}

	/** The m_ log. */
	private static Logger m_Log = Logger.getLogger(DataEngineImpl.class);

	/**
	 * Fail task.
	 * 
	 * @param task
	 *            the task
	 * @param ex
	 *            the ex
	 */
	private void failTask(ITask task, Throwable ex) {
		// Nothing happens without a task manager. The message joins Class.toString and the
		// exception message, e.g. "class java.io.IOException: disk full".
		if (m_TaskManager != null) {
			task.setMessage(ex.getClass().toString() + ": " + ex.getMessage());
			m_TaskManager.taskFailed(task);
		}
	}
}
