/*
 * Writes a data source as XML through a SAX ContentHandler, either straight to a UTF-8 file or
 * through an XSLT stylesheet. The caller drives it in push order: startData emits the document
 * head and schema, startGroup/processRecord/endGroup emit the body, and endData closes the
 * elements and then the output. When no handler was passed to a constructor, startData builds one
 * from the URL and XSLT settings, resolved through the PushContext. Output can go to a plain file
 * URL or to a "repository:" path, which is locked while being written and reloaded into any open
 * panel afterwards.
 */
package com.alvator.data2.output;

import com.alvator.arch.Elixir;
import com.alvator.arch.IPanelView;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.RawDataSource;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ds.DSPanel;
import com.alvator.ensemble.ds.DSUtil;
import com.alvator.ui.SwingUtil;
import com.alvator.util.FileUtil;
import com.alvator.util.StringUtil;
import com.megginson.sax.XMLWriter;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import javax.xml.transform.TransformerConfigurationException;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XMLDataStore implements IDataStore2 {

	public XMLDataStore() {
	}

	public XMLDataStore(Writer out) {
		this(new XMLWriter(out));
	}

	/**
	 * The XSLT output is written to os; a stylesheet configuration failure is rethrown as an
	 * IOException that keeps the original as its cause.
	 */
	public XMLDataStore(String xsltURL, OutputStream os) throws IOException {
		m_XSLT = xsltURL;
		m_OutputStream = os;
		try {
			XMLTransformer xslt = new XMLTransformer(xsltURL, m_OutputStream);
			m_Handler = xslt.getContentHandler();
		}
		catch (TransformerConfigurationException ex) {
			IOException ioex = new IOException("XSLT error: " + ex);
			ioex.initCause(ex);
			throw ioex;
		}
	}

	/**
	 * Only IDataSource is supported; any other class yields null.
	 */
	public <T> T getAdapter(Class<T> cls) {
		if (cls == IDataSource.class)
			return cls.cast(new DSWrapper(this));
		return null;
	}

	public XMLDataStore(ContentHandler h) {
		m_Handler = h;
	}

	public void setContext(PushContext cxt) {
		m_Context = cxt;
	}

	public String getName() {
		return m_Name;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public DataStore getDataStore() {
		return m_DataStore;
	}

	public void setDataStore(DataStore store) {
		m_DataStore = store;
	}

	public void setMaxRows(int maxRows) {
		m_MaxRows = maxRows;
	}

	public int getMaxRows() {
		return m_MaxRows;
	}

	public void setKeepRowCount(boolean b) {
		m_KeepRowCount = b;
	}

	public boolean isKeepRowCount() {
		return m_KeepRowCount;
	}

	/**
	 * Collects the parameters referenced in both the output URL and the XSLT URL, so both can be
	 * filled in before a run.
	 */
	public List<Parameter> getParameters() {
		ArgumentMap map = new ArgumentMap();
		map.extractParameters(m_URL);
		map.extractParameters(m_XSLT);
		return map.getParameters();
	}

	public void setURL(String url) {
		m_URL = url;
	}

	public void setXSLT(String xslt) {
		m_XSLT = xslt;
	}

	public void setIndent(boolean b) {
		m_Indent = b;
	}

	/**
	 * A handler given to a constructor leaves m_HandlerBuilt false and is reused; one built by
	 * initHandler is rebuilt on every run, because its output was closed by endData. Building one
	 * requires setContext and setURL to have been called first.
	 */
	public void startData(final IDataSource src) throws DataException {
		m_Rows = 0;
		if (m_Handler == null || m_HandlerBuilt) {
			try {
				initHandler();
				m_HandlerBuilt = true;
			}
			catch (Exception ex) {
				throw new DataException("Error initializing handler: " + ex, ex);
			}
		}
		try {
			m_Handler.startDocument();
			m_Handler.startPrefixMapping("ds", URI);

			AttributesImpl dataAttrs = new AttributesImpl();
			// The datasource name falls back from the configured name to the source's own name,
			// then to "data".
			String name = m_Name;
			if (name == null)
				name = src.getName();
			if (name == null)
				name = "data";
			setAttr(dataAttrs, "name", name);
			setAttr(dataAttrs, "type", "Data");
			m_Handler.startElement(URI, "datasource", "ds:datasource", dataAttrs);

			DataSchema schema = src.getSchema();

			AttributesImpl schemaAttrs = new AttributesImpl();
			setAttr(schemaAttrs, "case-sensitive", schema.isCaseSensitive() ? "Yes" : "No");
			String dateFormat = schema.getDateFormat();
			setAttr(schemaAttrs, "date-format", dateFormat);
			String timeFormat = schema.getTimeFormat();
			setAttr(schemaAttrs, "time-format", timeFormat);
			String timestampFormat = schema.getTimestampFormat();
			setAttr(schemaAttrs, "timestamp-format", timestampFormat);
			m_Handler.startElement(URI, "schema", "ds:schema", schemaAttrs);
			int colCount = schema.getColumnCount();
			for (int i = 0; i < colCount; i++) {
				AttributesImpl colAttrs = new AttributesImpl();
				setAttr(colAttrs, "name", schema.getColumnName(i));
				setAttr(colAttrs, "type", schema.getColumnType(i).getTypeName());
				m_Handler.startElement(URI, "column", "ds:column", colAttrs);
				m_Handler.endElement(URI, "column", "ds:column");
			}
			m_Handler.endElement(URI, "schema", "ds:schema");
			// The data element stays open for the groups and records; endData closes it.
			m_Handler.startElement(URI, "data", "ds:data", EMPTY_ATTRS);
		}
		catch (SAXException ex) {
			throw new RuntimeException("Error in startData: " + ex);
		}
	}

	public void startGroup(DataGroup group) {
		try {
			AttributesImpl attrs = new AttributesImpl();
			setAttr(attrs, "level", Integer.toString(group.getLevel()));
			setAttr(attrs, "name", group.getName());
			m_Handler.startElement(URI, "group", "ds:group", attrs);
		}
		catch (SAXException ex) {
			throw new RuntimeException("Error in startGroup: " + ex);
		}
	}

	/**
	 * Returns whether the caller should keep pushing records. A negative m_MaxRows means no limit;
	 * with m_MaxRows = 2, records 1 and 2 are written and each later record is skipped, returning
	 * m_KeepRowCount so the caller can keep going just to count rows.
	 */
	public boolean processRecord(DataRecord record) {
		if (m_MaxRows >= 0) {
			if (m_Rows >= m_MaxRows)
				return m_KeepRowCount;
			m_Rows++;
		}
		try {
			m_Handler.startElement(URI, "record", "ds:record", EMPTY_ATTRS);
			DataSchema schema = record.getSchema();
			int colCount = schema.getColumnCount();
			for (int i = 0; i < colCount; i++) {
				String data = getData(record, i);
				m_Handler.startElement(URI, "field", "ds:field", EMPTY_ATTRS);
				m_Handler.characters(data.toCharArray(), 0, data.length());
				m_Handler.endElement(URI, "field", "ds:field");
			}
			m_Handler.endElement(URI, "record", "ds:record");
			// Stops the push once the context reports an abort; without a context it always
			// continues.
			return m_Context != null ? ! m_Context.isAborted() : true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("Error in processRecord: " + ex);
		}
	}

	public void endGroup(DataGroup group) {
		try {
			m_Handler.endElement(URI, "group", "ds:group");
		}
		catch (SAXException ex) {
			throw new RuntimeException("Error in endGroup: " + ex);
		}
	}

	/**
	 * The finally block closes the output even if ending the document fails, so the file and any
	 * repository lock are released.
	 */
	public void endData(final IDataSource src) throws DataException {
		try {
			m_Handler.endElement(URI, "data", "ds:data");
			m_Handler.endElement(URI, "datasource", "ds:datasource");
			m_Handler.endDocument();
		}
		catch (SAXException ex) {
			throw new DataException("Error in endData: " + ex, ex);
		}
		finally {
			Runnable runnable = new Runnable() {
				public void run() { closeOutput(); }
			};
			// Inside the repository explorer, closing and reloading run on the Swing event thread
			// because they touch the open panel.
			if (isRepositoryExplorer)
				SwingUtil.invokeAndWait(runnable);
			else
				runnable.run();
		}
	}

	/**
	 * Closes the writer and stream, releases the lock, then refreshes an open panel that shows
	 * this repository file.
	 */
	private void closeOutput() {
		FileUtil.close(m_Writer);
		FileUtil.close(m_OutputStream);
		if (m_FileLock != null)
			m_FileLock.releaseLock();

		if (m_FileObject != null) {
			IPanelView pv = (IPanelView)m_FileObject.getAttribute("PanelView");
			// Only a raw data source shown in a DSPanel is refreshed; other views are left as they
			// are.
			if (pv instanceof DSPanel) {
				IDataSource original = ((DSPanel)pv).getDataSource();
				if (original instanceof RawDataSource) {
					RawDataSource old = (RawDataSource)original;

					// Clears the cached DataSource attribute so DSUtil.load reads the newly
					// written file instead of returning the old object.
					m_FileObject.setAttribute("DataSource", null);
					try {
						RawDataSource ds = (RawDataSource)DSUtil.load(m_FileObject);
						// Copies the reloaded content into the existing object so the open panel
						// keeps its reference, and marks it clean since it now matches the file.
						old.setName(ds.getName());
						old.setDescription(ds.getDescription());
						old.setTable(ds.getTable());
						old.setDirty(false);
					}
					catch (IOException ex) {
						Elixir.error(I18N.ENSEMBLE.getString("XMLDataStore.CANT_RELOAD"), ex);
					}
				}
			}
		}
	}

	/**
	 * Formats the column value as text with the schema's formatter for that column type.
	 */
	private String getData(DataRecord dr, int idx) throws IOException {
		DataSchema schema = dr.getSchema();
		Object data = dr.getData(idx);
		DataType dt = schema.getColumnType(idx);
		return schema.format(dt, data);
	}

	/**
	 * Attributes are added without a namespace, with the local and qualified names the same.
	 */
	private void setAttr(AttributesImpl attr, String name, String value) {
		attr.addAttribute("", name, name, "CDATA", value);
	}

	/**
	 * Opens the output named by m_URL and sets m_Handler to write to it, through the stylesheet
	 * when m_XSLT is non-empty.
	 */
	private void initHandler() throws IOException, TransformerConfigurationException {
		String xmlURL = m_Context.substitute(m_URL);
		String xsltURL = m_Context.substitute(m_XSLT);

		// A URL with no dot anywhere gets ".xml" appended, e.g. "file:/tmp/out" becomes
		// "file:/tmp/out.xml".
		if (xmlURL.indexOf('.') < 0)
			xmlURL += ".xml";

		if (xmlURL.startsWith("repository:")) {
			// 11 is the length of "repository:", so the rest is the repository path.
			final String repxmlURL = xmlURL.substring(11);
			final Repository r = Elixir.get(Repository.class);
			// The Runnable cannot throw, so an IOException is passed back through this array and
			// rethrown after the run.
			final IOException[] exArray = new IOException[] { null };
			Runnable runnable = new Runnable() {
				public void run() {
					try {
						m_FileObject = r.getFile(repxmlURL);
						if (m_FileObject == null) {
							m_FileObject = r.createData(repxmlURL);
						}
						m_FileLock = m_FileObject.lock();
						try {
							m_OutputStream = m_FileObject.getOutputStream(m_FileLock);
						}
						catch (IOException ex) {
							// Releases the lock if the stream cannot be opened, so the file is not
							// left locked.
							m_FileLock.releaseLock();
							m_FileLock = null;
							throw ex;
						}
					}
					catch (IOException ex) {
						exArray[0] = ex;
					}
					catch (Throwable ex) {
						m_Log.error("Unable to create xml data, " + ex.getMessage(), ex);
					}
				}
			};
			if (isRepositoryExplorer)
				SwingUtil.invokeAndWait(runnable);
			else
				runnable.run();
			if (exArray[0] != null)
				throw exArray[0];
		}
		else {
			// '+' is escaped to %2B before decoding, because URLDecoder would otherwise turn a
			// literal plus in the file name into a space.
			File xmlFile = new File(URLDecoder.decode(new URL(xmlURL).getFile().replace("+", "%2B"), "UTF-8"));
			File parent = xmlFile.getParentFile();
			if (parent != null)
				parent.mkdirs();
			m_OutputStream = new FileOutputStream(xmlFile);
		}
		if (StringUtil.isEmpty(xsltURL)) {
			m_Log.debug("Simple XML output to " + xmlURL);
			m_Writer = new OutputStreamWriter(m_OutputStream, "UTF-8");
			m_Handler = new XMLWriter(m_Writer);
			// The stream is cleared because closing m_Writer closes it, so closeOutput has only
			// the writer to close.
			m_OutputStream = null;
		}
		else {
			m_Log.debug("Transformed XML output using " + xsltURL + " to " + xmlURL);
			boolean done = false;
			try {
				XMLTransformer xslt = new XMLTransformer(xsltURL, m_OutputStream);
				m_Handler = xslt.getContentHandler();
				done = true;
			}
			finally {
				// If the stylesheet cannot be loaded, the output opened above is closed and its
				// lock released before the exception propagates.
				if (!done) {
					FileUtil.close(m_OutputStream);
					m_OutputStream = null;
					if (m_FileLock != null) {
						m_FileLock.releaseLock();
						m_FileLock = null;
					}
				}
			}
		}
	}

	private PushContext m_Context;
	private ContentHandler m_Handler;
	private boolean m_HandlerBuilt;
	private String m_Name;
	private DataStore m_DataStore;
	private String m_URL;
	private String m_XSLT;
	private boolean m_Indent;
	/**
	 * -1 means no row limit.
	 */
	private int m_MaxRows = -1;
	private boolean m_KeepRowCount;
	/**
	 * Records written in the current run; startData resets it.
	 */
	private int m_Rows;
	private Writer m_Writer;
	private OutputStream m_OutputStream;
	private FileObject m_FileObject;
	private FileLock m_FileLock;

	/**
	 * Evaluated once when the class loads; decides whether output work is handed to the Swing
	 * event thread.
	 */
	static final boolean isRepositoryExplorer =
		Elixir.get(RepositoryExplorer.class) != null;

	private static final String URI = Data2Constants.NS_DATASOURCE.getURI();

	private static final Attributes EMPTY_ATTRS = new AttributesImpl();

	private static final Logger m_Log = Logger.getLogger(XMLDataStore.class);
}
