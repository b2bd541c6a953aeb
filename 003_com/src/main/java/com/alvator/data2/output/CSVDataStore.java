/*
 * Writes records from a data source as delimited text lines. startData keeps the source schema and
 * opens a UTF-8 writer from the URL when no writer was given to the constructor. It then writes a
 * line of column names unless it is appending to a target that already existed. processRecord
 * writes one line per record, and endData closes a URL-opened writer and releases any repository
 * lock. When the writer comes from the URL, setContext must be called before startData, because
 * initWriter substitutes the URL through that context.
 */
package com.alvator.data2.output;

import com.alvator.arch.Elixir;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import org.apache.log4j.Logger;

public class CSVDataStore implements IDataStore2 {
    public CSVDataStore() {
    }

    /**
     * With a supplied writer, startData skips initWriter, so exists stays false and the header
     * line is written. endData closes the writer only when a URL is set.
     */
    public CSVDataStore(Writer w) {
        m_Writer = w;
    }

    /**
     * Only the IDataSource adapter is offered, by wrapping this store in a DSWrapper; every other
     * class yields null.
     */
    public <T> T getAdapter(Class<T> cls) {
        if (cls == IDataSource.class)
            return cls.cast(new DSWrapper(this));
        else
            return null;
    }

    public void setContext(PushContext context) {
        m_Context = context;
    }

  //
  //  Properties
  //

    public String getName() {
        return m_Name;
    }
    
    public void setName(String name) {
        m_Name = name;
    }

    public DataStore getDataStore() {
        return m_DataStore;
    }

    public void setDataStore(DataStore ds) {
        m_DataStore = ds;
    }

    /**
     * Parameters are parsed from the current URL on each call, so changing the URL changes the
     * result.
     */
    public List<Parameter> getParameters() {
        ArgumentMap am = new ArgumentMap();
        am.extractParameters (m_URL);
        return am.getParameters();
    }

    public void setURL(String url) {
        m_URL = url;
    }

    public String getURL() {
        return m_URL;
    }

    protected void setSeparatorChar(char sep) {
        m_SeparatorChar = sep;
    }

    protected char getSeparatorChar() {
        return m_SeparatorChar;
    }

    protected void setQualifierChar(char qual) {
        m_QualifierChar = qual;
    }

    protected char getQualifierChar() {
        return m_QualifierChar;
    }

    /**
     * Named separators map to their character, and any other non-empty string uses its first
     * character, so "|x" sets '|'. An empty string leaves the current separator unchanged.
     */
    public void setSeparator(String sep) {
        if ("Tab".equals(sep))
            setSeparatorChar ('\t');
        else if ("Semicolon".equals(sep))
            setSeparatorChar (';');
        else if ("Comma".equals(sep))
            setSeparatorChar (',');
        else if ("Space".equals(sep))
            setSeparatorChar (' ');
        else if (sep.length() > 0)
            setSeparatorChar (sep.charAt (0));
    }

    /**
     * This is the inverse of setSeparator. Any other character is returned as a one-character
     * string, so setSeparator(getSeparator()) keeps the same separator.
     */
    public String getSeparator() {
        if (m_SeparatorChar == '\t')
            return "Tab";
        if (m_SeparatorChar == ';')
            return "Semicolon";
        if (m_SeparatorChar == ',')
            return "Comma";
        if (m_SeparatorChar == ' ')
            return "Space";
        return String.valueOf (m_SeparatorChar);
    }

    /**
     * The character '\0' stands for no qualifier. Null, empty or "None" clear it, and anything
     * else uses its first character.
     */
    public void setQualifier(String qualifier) {
        if (qualifier == null || qualifier.length() == 0 || "None".equals(qualifier))
            setQualifierChar('\0');
        else
            setQualifierChar(qualifier.charAt (0));
    }

    public String getQualifier() {
        if (m_QualifierChar == '\0')
            return "";
        else
            return String.valueOf (m_QualifierChar);
    }

    /**
     * When true and the target already exists, the output is opened for append and the header line
     * is skipped.
     */
    public void setAppend(boolean append) {
        m_Append = append;
    }

    public boolean getAppend() {
        return m_Append;
    }

  //
  //  Streaming data output
  //

    public void startData(IDataSource src) throws DataException {
        // The schema is kept for the header here and for formatting fields in processRecord.
        m_Schema = src.getSchema();
        boolean exists = false;
        if (m_Writer == null) {
            exists = initWriter();
        }
        // The header is written unless appending to an existing target, so appended rows don't
        // repeat the column names.
        if (!m_Append || !exists) {
            int count = m_Schema.getColumnCount();
            try {
                for (int i = 0; i < count; i++) {
                    m_Writer.write (m_Schema.getColumnName (i));
                    // The separator goes only between names, never after the last one.
                    if (i < count - 1)
                        m_Writer.write (m_SeparatorChar);
                }
                m_Writer.write (m_LineSeparator);
            }
            catch (IOException ex) {
                m_Log.error ("IOException in startData", ex);
                throw new DataException ("IOException in startData", ex);
            }
        }
    }
    
    public void startGroup(DataGroup group) {
    }
    
    /**
     * Each field is formatted through the schema using the column type at the same index. It is
     * wrapped in the qualifier when one is set, even when the formatted text is empty. It returns
     * false once the context reports an abort, or true when there is no context.
     */
    public boolean processRecord(DataRecord rec) throws DataException {
        Object data[] = rec.getData();
        try {
            for (int i = 0; i < data.length; i++) {
                if (m_QualifierChar != '\0')
                    m_Writer.write (m_QualifierChar);
                // A formatting failure is only logged, leaving the field empty. The qualifiers and
                // separator are still written so the later columns keep their positions.
                try {
                    m_Writer.write (m_Schema.format (m_Schema.getColumnType (i), data[i]));
                } catch (Exception ex) {
                    m_Log.error ("Can't write field " + i + " with data " + data[i], ex);
                }
                if (m_QualifierChar != '\0')
                    m_Writer.write (m_QualifierChar);
                if (i < data.length - 1)
                    m_Writer.write (m_SeparatorChar);
            }
            m_Writer.write (m_LineSeparator);
            return (m_Context != null ? !m_Context.isAborted() : true);
        }
        catch (IOException ex) {
            m_Log.error ("IOException in processRecord", ex);
            throw new DataException ("IOException in processRecord", ex);
        }
    }
    
    public void endGroup(DataGroup group) {
    }
    
    /**
     * Closing happens only for URL-based output. Clearing m_URL afterwards makes a second endData
     * do nothing, and getURL returns null from then on.
     */
    public void endData(IDataSource src) throws DataException {
        if (m_URL != null) {
            try {
                try {
                    m_Writer.close();
                } finally {
                    // The lock is released in finally, so it is freed even when close throws.
                    if (m_FileLock != null)
                        m_FileLock.releaseLock();
                }
                m_URL = null;
            }
            catch (IOException ex) {
                m_Log.error ("IOException in endData", ex);
                throw new DataException ("IOException in endData", ex);
            }
        }
    }

    /**
     * Substitutes context variables into the URL and adds ".csv" when the text has no dot at all.
     * For example, "repository:reports/out" becomes "repository:reports/out.csv", while a URL with
     * a dot anywhere, such as in a directory name, is left unchanged. It returns whether the
     * target existed before opening.
     */
    protected boolean initWriter() throws DataException {
        String u = m_Context.substitute (m_URL);
        if (u.indexOf('.') < 0)
            u += ".csv";
        try {
            if (u.startsWith("repository:")) {
                // Drops the 11-character "repository:" prefix, leaving the repository path.
                u = u.substring (11);
                Repository r = Elixir.get (Repository.class);
                m_FileObject = r.getFile (u);
                boolean exists = true;
                // A missing repository file is created, and exists becomes false so startData
                // writes the header.
                if (m_FileObject == null) {
                    m_FileObject = r.createData (u);
                    exists = false;
                }
                m_FileLock = m_FileObject.lock();
                OutputStream os;
                try {
                    os = m_FileObject.getOutputStream (m_FileLock, m_Append);
                } catch (IOException ex) {
                    m_FileLock.releaseLock();
                    m_FileLock = null;
                    throw ex;
                }
                m_Writer = new BufferedWriter (new OutputStreamWriter (os, "UTF-8"));
                return exists;
            } else {
                URL url = new URL (u);
                // '+' is escaped to %2B before URL decoding so that a literal plus in the path
                // survives instead of becoming a space. For example, "a+b%20c.csv" decodes to "a+b
                // c.csv".
                File csvFile = new File (URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8"));
                boolean exists = csvFile.exists();
                // Parent directories are created so that opening the stream does not fail on a new
                // path. This happens after the existence check, so it doesn't affect the result.
                csvFile.getAbsoluteFile().getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream (csvFile, m_Append);
                m_Writer = new BufferedWriter (new OutputStreamWriter (fos, "UTF-8"));
                return exists;
            }
        }
        catch (IOException ex) {
            m_Log.error ("IOException in initWriter", ex);
            throw new DataException ("IOException in initWriter", ex);
        }
    }

    private String m_Name;
    private DataStore m_DataStore;
    private String m_URL;
    private Writer m_Writer;
    private FileObject m_FileObject;
    private FileLock m_FileLock;
    private PushContext m_Context;
    private DataSchema m_Schema;
    private char m_SeparatorChar = ',';
    /**
     * The default '\0' means fields are written without a qualifier.
     */
    private char m_QualifierChar;
    private boolean m_Append;
    /**
     * Every line, the header included, ends with CR LF.
     */
    private String m_LineSeparator = "\r\n";

    private static final Logger m_Log = Logger.getLogger (CSVDataStore.class);
}
