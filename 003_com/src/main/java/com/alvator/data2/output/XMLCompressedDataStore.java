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

/**
 * Data store class for generic XML file.
 */

public class XMLCompressedDataStore implements IDataStore2 {
    /**
     * Evaluated once when the class loads. When a RepositoryExplorer is registered, repository
     * access and closing run on the Swing event thread through invokeAndWait; otherwise they run
     * on the calling thread.
     */
    static final boolean isRepositoryExplorer =
        Elixir.get(RepositoryExplorer.class) != null;
    private PushContext m_Context;
    private ContentHandler m_Handler;
    private String m_Name;
    private DataStore m_DataStore;
    private String m_URL;
    private String m_XSLT;
    private boolean m_Indent;
    private int m_Rows;

    /**
     * Creates new XMLWriter
     *
     */


    public static XMLWriter buildXMLWriter(Writer writer) {
        XMLWriter ret = new XMLWriter(writer);
        // Makes the writer declare the datasource namespace as the default namespace, matching the
        // empty prefix mapped in startData.
        ret.forceNSDecl(URI, "");
        return ret;
    }

    /**
     * Creates an instance of the XMLStore class. The output handler is
     * initialized when data is started.
     */
    public XMLCompressedDataStore() {
    }


    /**
     * Writes plain XML with no XSLT. m_Writer and m_OutputStream stay null, so closeOutput never
     * closes the given writer.
     */
    public XMLCompressedDataStore(Writer out) {
        this(buildXMLWriter(out));

    }

    /**
     * Creates an instance of the XMLStore class with an XSLT transformation
     * applied.
     *
     * @param xsltURL the URL of the stylesheet
     * @param os the OutputStream where result will be written
     */


    public XMLCompressedDataStore(String xsltURL, OutputStream os) throws IOException{

        m_XSLT = xsltURL;

        try {
            XMLTransformer xslt = new XMLTransformer(m_XSLT, os);
            m_Handler = xslt.getContentHandler();
        } catch (TransformerConfigurationException ex) {
            // The configuration error is kept as the cause so callers only have to handle
            // IOException.
            IOException ioex = new IOException("XSLT error: " + ex);
            ioex.initCause(ex);
            throw ioex;
        }
    }

    /**
     * Retrieves a adapter for this class.
     *
     * @param cls the adapter class type
     *
     * @return the appropriate adapter instance
     */

    @Override
    public <T> T getAdapter(Class<T> cls) {
        // IDataSource is the only adapter offered; every other class gives null.
        if (cls == IDataSource.class) {
            return cls.cast(new DSWrapper(this));
        } else {
            return null;
        }
    }


    /**
     * Creates an instance of the XMLStore class that writes to the given
     * content handler.
     *
     * @param handler the content handler where XML will be output
     */
	public XMLCompressedDataStore(ContentHandler handler) {
        m_Handler = handler;
    }


    /**
     * Set the current push context.
     *
     * @param context the push context
     */

    @Override
    public void setContext(PushContext context) {
        m_Context = context;
    }


    /**
     * Retrieves the name of this object.
     *
     * @return the object name
     */


    @Override
    public String getName() {
        return m_Name;
    }


    /**
     * Changes the name of this object.
     *
     * @param name the new name
     */

    @Override
    public void setName(String name) {
        m_Name = name;
    }

    /**
     * Returns the backing data store.
     *
     * @return the backing data store
     */

    @Override
    public DataStore getDataStore() {
        return m_DataStore;
    }


    /**
     * Changes the backing data store.
     *
     * @param store the new backing data store
     */
    @Override
    public void setDataStore(DataStore store) {
        m_DataStore = store;
    }


    /**
     * Sets the maximum number of rows written.
     *
     * @param maxRows the maximum number of rows
     */

    public void setMaxRows(int maxRows) {
        m_MaxRows = maxRows;
    }


    /**
     * Retrieves the maximum number of rows that are written. A value of -1
     * indicates that all rows are to be written.
     *
     * @return the maximum number of rows
     */

    public int getMaxRows() {
        return m_MaxRows;
    }


    /**
     * Changes whether the original row counter is maintained even if the
     * maximum number of rows are written.
     *
     * @param keepRowCount true if the original row counter is kept; otherwise
     * false
     */

    public void setKeepRowCount(boolean keepRowCount) {
        m_KeepRowCount = keepRowCount;
    }

    /**
     * Retrieves whether the original row counter is maintained even if the
     * maximum number of rows are written.
     *
     * @return true if the original row counter is kept; otherwise false
     */

    public boolean isKeepRowCount() {
        return m_KeepRowCount;
    }


    /**
     * Retrieves a list of configuration parameters found in the XML output
     * URL and the XSLT stylesheet URL.
     *
     * @return a list of XML file configuration parameters
     */

    @Override
    public List<Parameter> getParameters() {
        ArgumentMap map = new ArgumentMap();

        map.extractParameters(m_URL);
        map.extractParameters(m_XSLT);

        return map.getParameters();
    }


    /**
     * Changes the XML output URL.
     *
     * @param url the XML output URL
     */

    public void setURL(String url) {
        m_URL = url;
    }


    /**
     * Changes the XSLT stylesheet URL.
     *
     * @param xslt the XSLT stylesheet URL
     */

    public void setXSLT(String xslt) {
        m_XSLT = xslt;
    }


    /**
     * Changes whether the XML output will be indented.
     *
     * @param indent true if XML output will be indented; otherwise false
     */

    public void setIndent(boolean indent) {
        m_Indent = indent;
    }


    @Override
    public void startData(IDataSource src) throws DataException {
        // The row limit is counted per run, so a store reused for a second run starts again from
        // zero.
        m_Rows = 0;

        // A handler supplied through a constructor is used as is. Otherwise it is built here,
        // which needs the context and the output URL to be set first.
        if (m_Handler == null) {
            try {
                initHandler();
            } catch (Exception ex) {
                throw new DataException("Error initializing handler: " + ex, ex);
            }
        }

        try {
            m_Handler.startDocument();
            m_Handler.startPrefixMapping("", URI);

            //
            // datasource element
            //
            AttributesImpl dataAttrs = new AttributesImpl();
            String name = m_Name;

            // The name comes from this store, then from the source, then defaults to "data".
            if (name == null) {
                name = src.getName();
            }

            if (name == null) {
                name = "data";
            }

            setAttr(dataAttrs, "name", name);

            setAttr(dataAttrs, "type", "Data");


            m_Handler.startElement(URI, "datasource", "datasource", dataAttrs);

            //
            // schema element
            //
            DataSchema schema = src.getSchema();
            AttributesImpl schemaAttrs = new AttributesImpl();

            setAttr(schemaAttrs, "case-sensitive",
                schema.isCaseSensitive() ? "Yes" : "No");

            String dateFormat = schema.getDateFormat();
            setAttr(schemaAttrs, "date-format", dateFormat);
            String timeFormat = schema.getTimeFormat();
            setAttr(schemaAttrs, "time-format", timeFormat);
            String timestampFormat = schema.getTimestampFormat();
            setAttr(schemaAttrs, "timestamp-format", timestampFormat);

            m_Handler.startElement(URI, "schema", "schema", schemaAttrs);

            int colCount = schema.getColumnCount();

            for (int i = 0; i < colCount; i++) {
                AttributesImpl colAttrs = new AttributesImpl();

                setAttr(colAttrs, "name", schema.getColumnName(i));
                setAttr(colAttrs, "type", schema.getColumnType(i).getTypeName());

                m_Handler.startElement(URI, "column", "column", colAttrs);
                m_Handler.endElement(URI, "column", "column");
            }

            m_Handler.endElement(URI, "schema", "schema");

            //
            // data element
            //

            m_Handler.startElement(URI, "data", "data", EMPTY_ATTRS);
        } catch (SAXException ex) {
            throw new RuntimeException("Error in startData: " + ex);
        }
    }


    @Override
    public void startGroup(DataGroup group) {
        try {
            AttributesImpl attrs = new AttributesImpl();

            setAttr(attrs, "level", Integer.toString(group.getLevel()));

            String name = group.getName();

            // A null or empty group name is written as "unknown".
            if (StringUtil.isEmpty(name)) {
                name = "unknown";
            }

            setAttr(attrs, "name", name);

            m_Handler.startElement(URI, "g", "g", attrs);
        } catch (SAXException ex) {
            throw new RuntimeException("Error in startGroup: " + ex);
        }
    }


    @Override
    public boolean processRecord(DataRecord record) {
        // A negative limit writes every row. With a limit of 2, the first two records are written
        // and m_Rows reaches 2. Every later record is skipped and returns m_KeepRowCount: true
        // keeps the push going so the source still counts rows, false stops it.
        if (m_MaxRows >= 0) {
            if (m_Rows >= m_MaxRows) {
                return m_KeepRowCount;
            }

            m_Rows++;
        }

        try {
            m_Handler.startElement(URI, "r", "r", EMPTY_ATTRS);

            DataSchema schema = record.getSchema();
            int colCount = schema.getColumnCount();

            for (int i = 0; i < colCount; i++) {
                String data = getData(record, i);

                m_Handler.startElement(URI, "f", "f", EMPTY_ATTRS);
                m_Handler.characters(data.toCharArray(), 0, data.length());
                m_Handler.endElement(URI, "f", "f");
            }

            m_Handler.endElement(URI, "r", "r");
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("Error in processRecord: " + ex);
        }

        // Without a context the push always continues. With one, it stops once the context is
        // aborted.
        return (m_Context != null) ? !m_Context.isAborted() : true;
    }


    @Override
    public void endGroup(DataGroup group) {
        try {
            m_Handler.endElement(URI, "g", "g");
        } catch (SAXException ex) {
            throw new RuntimeException("Error in endGroup: " + ex);
        }
    }


    @Override
    public void endData(IDataSource src) throws DataException {
        try {
            // Elements close in the reverse order that startData opened them.
            m_Handler.endElement(URI, "data", "data");


            m_Handler.endElement(URI, "datasource", "datasource");
            m_Handler.endDocument();
        } catch (SAXException ex) {
            throw new DataException("Error in endData: " + ex, ex);
        } finally {
            // close output streams before reloading
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    closeOutput();
                }
            };

            // Closing can reload a data source shown in an open panel, so it runs on the event
            // thread when the explorer is present.
            if (isRepositoryExplorer) {
                SwingUtil.invokeAndWait(runnable);
            } else {
                runnable.run();
            }
        }
    }

    private void closeOutput() {
        // After initHandler at most one of these is set. Plain output nulls the stream because the
        // writer closes it, and transformed output keeps the stream with no writer.
        // A handler built by initHandler writes to these, so it is dropped to be rebuilt next run.
        if (m_Writer != null || m_OutputStream != null) {
            m_Handler = null;
        }

        FileUtil.close(m_Writer);
        FileUtil.close(m_OutputStream);

        // The repository lock is held for the whole write and released only after the stream is
        // closed.
        if (m_FileLock != null) {
            m_FileLock.releaseLock();
        }

        if (m_FileObject != null) {
            IPanelView pv = (IPanelView) m_FileObject.getAttribute("PanelView");

            if (pv instanceof DSPanel && ((DSPanel) pv).getDataSource() instanceof RawDataSource) {
                //
                // reload the data source shown in the open panel
                //

                IDataSource original = ((DSPanel) pv).getDataSource();

                RawDataSource old = (RawDataSource) original;

                m_FileObject.setAttribute("DataSource", null);

                try {
                    RawDataSource ds =
                        (RawDataSource) DSUtil.load(m_FileObject);

                    // The panel's existing object is updated in place, so the panel keeps its
                    // reference and shows the reloaded table.
                    old.setName(ds.getName());
                    old.setDescription(ds.getDescription());
                    old.setTable(ds.getTable());
                    // The contents now match the file just written.
                    old.setDirty(false);
                } catch (IOException ex) {
                    Elixir.error(
                        I18N.ENSEMBLE.getString("XMLDataStore.CANT_RELOAD"),
                        ex);
                }
            }
        }
    }

    private String getData(DataRecord record, int idx) throws IOException {
        DataSchema schema = record.getSchema();
        Object data = record.getData(idx);

        DataType dt = schema.getColumnType(idx);


        // Values are formatted by the schema for the column type, so dates and times follow the
        // formats written in the schema element.
        return schema.format(dt, data);
    }

    private void setAttr(AttributesImpl attr, String name, String value) {
        attr.addAttribute("", name, name, "CDATA", value);
    }

    private void initHandler()
            throws IOException, TransformerConfigurationException {
        // Parameters in both URLs are substituted, the same ones getParameters extracts.
        String xmlURL = m_Context.substitute(m_URL);
        String xsltURL = m_Context.substitute(m_XSLT);

        // The extension is added only when there is no dot anywhere. "repository:/out/result"
        // becomes "repository:/out/result.xml", but a dot in a folder name such as "a.b/out"
        // prevents it.
        if (xmlURL.indexOf('.') < 0) {
            xmlURL += ".xml";
        }

        if (xmlURL.startsWith("repository:")) {
            // Strips the 11-character "repository:" prefix, so "repository:/out/r.xml" gives
            // "/out/r.xml".
            final String repxmlURL = xmlURL.substring(11);
            final Repository r = Elixir.get(Repository.class);
            // The array lets the Runnable pass an IOException back to this thread, where it is
            // rethrown after the run.
            final IOException[] exArray = { null };
            Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            m_FileObject = r.getFile(repxmlURL);

                            if (m_FileObject == null) {
                                m_FileObject = r.createData(repxmlURL);
                            }

                            // The lock is taken before the output stream is opened and is kept
                            // until closeOutput.
                            m_FileLock = m_FileObject.lock();

                            try {
                                m_OutputStream = m_FileObject.getOutputStream(m_FileLock);
                            } catch (IOException ex) {
                                m_FileLock.releaseLock();
                                m_FileLock = null;
                                throw ex;
                            }
                        } catch (IOException ex) {
                            exArray[0] = ex;
                        }
                    }
                };

            if (isRepositoryExplorer) {
                SwingUtil.invokeAndWait(runnable);
            } else {
                runnable.run();
            }

            if (exArray[0] != null) {
                throw exArray[0];
            }
        } else {
            // Other outputs must be valid URLs such as "file:/tmp/out.xml", whose path part
            // "/tmp/out.xml" is used. A malformed URL throws MalformedURLException, which is an
            // IOException.
            File xmlFile = new File(URLDecoder.decode(new URL(xmlURL).getFile().replace("+", "%2B"), "UTF-8"));

            // Missing parent folders are created before the file is opened.
            xmlFile.getAbsoluteFile().getParentFile().mkdirs();
            m_OutputStream = new FileOutputStream(xmlFile);
        }

        if (StringUtil.isEmpty(xsltURL)) {
            m_Log.debug("Simple XML output to " + xmlURL);
            m_Writer = new OutputStreamWriter(m_OutputStream, "UTF-8");

            m_Handler =  new XMLWriter(m_Writer);

            // Closing the OutputStreamWriter closes this stream as well, so only the writer is
            // kept for closeOutput.
            m_OutputStream = null;
        } else {
            m_Log.debug("Transformed XML output using " + xsltURL + " to " +
                xmlURL);

            XMLTransformer xslt = null;

            try {
                xslt = new XMLTransformer(xsltURL, m_OutputStream);
            } finally {
                if (xslt == null) {
                    FileUtil.close(m_OutputStream);
                    m_OutputStream = null;

                    if (m_FileLock != null) {
                        m_FileLock.releaseLock();
                        m_FileLock = null;
                    }
                }
            }

            m_Handler = xslt.getContentHandler();
        }
    }

    /**
     * -1 means no row limit.
     */
    private int m_MaxRows = -1;
    private boolean m_KeepRowCount;
    private Writer m_Writer;
    private OutputStream m_OutputStream;
    private FileObject m_FileObject;
    private FileLock m_FileLock;


    private static final String URI = Data2Constants.NS_DATASOURCE.getURI();
    /**
     * This instance is shared by every store and every element, so it must never be modified.
     */
    private static final Attributes EMPTY_ATTRS = new AttributesImpl();
    private static final Logger m_Log = Logger.getLogger(XMLCompressedDataStore.class);
}
