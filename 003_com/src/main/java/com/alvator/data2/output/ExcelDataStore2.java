/*
 * Writes records from a data source into an Excel workbook using the jxl library. startData opens
 * the output from the URL (repository or file) unless a stream was passed to the constructor.
 * startGroup can begin a new sheet at a chosen group level, and processRecord creates a sheet when
 * none is current. output fills one row of cells and starts a new sheet when the row limit is
 * reached. endData writes and closes the workbook, closes the stream and releases any lock. The
 * group stack filled by startGroup and endGroup is read by the VSC callback to resolve variables
 * in sheet names.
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
import com.alvator.ensemble.I18N;
import com.alvator.util.StrBuffer;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.apache.log4j.Logger;

public class ExcelDataStore2
    implements IDataStore2 {

    public ExcelDataStore2() {
    }

    /**
     * The workbook is created at once, so startData leaves this stream alone.
     */
    public ExcelDataStore2(OutputStream os)
        throws IOException {
        m_OutputStream = os;
        m_Workbook = Workbook.createWorkbook(os);
    }

    /**
     * Only the IDataSource adapter is offered, through a DSWrapper; other classes give null.
     */
    public <T> T getAdapter(Class<T> cls) {
        if (cls == IDataSource.class) {
            return cls.cast(new DSWrapper(this));
        } else {
            return null;
        }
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

    public List<Parameter> getParameters() {
        ArgumentMap am = new ArgumentMap();
        am.extractParameters(m_URL);
        return am.getParameters();
    }

    public void setURL(String url) {
        m_URL = url;
    }

    public String getURL() {
        return m_URL;
    }

    public void setSheetName(String name) {
        m_SheetName = name;
    }

    public int getSheetGroupLevel() {
        return m_GroupedSheetsLevel;
    }

    /**
     * startGroup opens a sheet only for groups whose level equals this value minus one. For
     * example, a value of 2 gives each level-1 group its own sheet.
     */
    public void setSheetGroupLevel(int level) {
        m_GroupedSheetsLevel = level;
    }

    public boolean isFirstRowHeader() {
        return m_FirstRowHeader;
    }

    /**
     * When true, the first row of each new sheet, including rollover sheets, holds the column
     * names.
     */
    public void setFirstRowHeader(boolean b) {
        m_FirstRowHeader = b;
    }

    //
    //  Streaming data output
    //
    public void startData(IDataSource src)
        throws DataException {
        m_Schema = src.getSchema();
        if (m_OutputStream == null) {
            String u = m_Context.substitute(m_URL);
            // ".xls" is added unless the URL already ends with it. For example, "file:/tmp/out"
            // becomes "file:/tmp/out.xls" and "file:/tmp/out.csv" becomes "file:/tmp/out.csv.xls".
            if (!u.endsWith(".xls")) {
                u += ".xls";
            }
            try {
                if (u.startsWith("repository:")) {
                    u = u.substring(11);
                    Repository r = Elixir.get(Repository.class);
                    m_FileObject = r.getFile(u);
                    if (m_FileObject == null) {
                        m_FileObject = r.createData(u);
                    }
                    m_FileLock = m_FileObject.lock();
                    try {
                        m_OutputStream = m_FileObject.getOutputStream(m_FileLock);
                        m_Workbook = Workbook.createWorkbook(m_OutputStream);
                    } catch (IOException ex) {
                        m_FileLock.releaseLock();
                        m_FileLock = null;
                        throw ex;
                    }
                } else {
                    URL url = new URL(u);
                    // '+' is escaped to %2B before decoding so that a literal plus in the path is
                    // not turned into a space.
                    File xlsFile = new File(URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8"));
                    m_OutputStream = new FileOutputStream(xlsFile);
                    m_Workbook = Workbook.createWorkbook(m_OutputStream);
                }
            } catch (IOException ex) {
                throw new DataException ("Error opening output file: " + ex, ex);
            }
        }
    }

    public void startGroup(DataGroup group) {
        // The group is pushed before the level check, so the VSC callback can already see it when
        // the sheet name is substituted.
        m_GroupStack.push(group);
        if (group.getLevel() == (m_GroupedSheetsLevel - 1)) {
            String sname = null;
            if (StringUtil.isEmpty(m_SheetName)) {
                // Without a configured sheet name, the group name is used from after its last '='.
                // For example, "Region = West" gives "West".
                sname = group.getName().trim();
                int idx = sname.lastIndexOf('=');
                if (idx >= 0) {
                    sname = sname.substring(idx + 1).trim();
                }
                sname = ensureNameHasValidChars(sname);
                // A name left empty after cleaning falls back to a numbered sheet. With two sheets
                // already present, it becomes "Sheet3".
                if (sname.length() == 0) {
                    sname = "Sheet" + (m_Workbook.getNumberOfSheets() + 1);
                }
            } else {
                // A configured name has its variables resolved against the open groups through
                // VSC.
                sname = ArgumentMap.substitute(m_SheetName, m_VarSubCallback);
                sname = ensureNameHasValidChars(sname);
            }
            sname = ensureUnique(sname);

            m_SheetNames.add(sname);
            // Passing Integer.MAX_VALUE as the index places the new sheet after the existing ones.
            m_Sheet = m_Workbook.createSheet(sname, Integer.MAX_VALUE);
            m_Row = 0;
            outputHeader();
        }
    }

    /**
     * A sheet is created here when no group has opened one yet, or after output cleared the sheet
     * at the row limit. Write errors are logged and return false, which tells the caller to stop.
     */
    public boolean processRecord(DataRecord rec) {
        // Construct a sheet name
        if (m_Sheet == null) {
            String sname = null;
            if (StringUtil.isEmpty(m_SheetName)) {
                // Repeated defaults become "Sheet2", "Sheet3" and so on through ensureUnique.
                sname = "Sheet1";
            } else {
                sname = ArgumentMap.substitute(m_SheetName, m_VarSubCallback);
                sname = ensureNameHasValidChars(sname);
            }
            sname = ensureUnique(sname);

            m_SheetNames.add(sname);
            // Add the sheet to the workbook
            m_Sheet = m_Workbook.createSheet(sname, Integer.MAX_VALUE);
            m_Row = 0;
            outputHeader();
        }

        try {
            output(rec.getData());
            return (m_Context != null ? !m_Context.isAborted() : true);
        } catch (Exception ex) {
            m_Log.error("Error processing record " + m_Row + ": " + ex, ex);
            return false;
        }
    }

    public void endGroup(DataGroup group) {
        m_GroupStack.pop();
    }

    /**
     * An IOException from writing is rethrown as a DataException. Any other Throwable drops the
     * workbook and sheet, requests garbage collection and reports the error through Elixir instead
     * of throwing. In every case, the finally block closes what remains and releases the lock.
     */
    public void endData(IDataSource src) throws DataException {
        try {
            m_Workbook.write();
        } catch (IOException ex) {
            m_Log.error("Can't write workbook", ex);
            throw new DataException("Can't write workbook", ex);
        } catch (Throwable t) {
            // Setting this to null makes the finally block below skip closing the workbook.
            m_Workbook = null;
            m_Sheet = null;
            Runtime.getRuntime().gc();  //Clear out as much cruft as possible before using more memory
            Elixir.error(I18N.ENSEMBLE.getString("ExcelDataStore.CANT_WRITE"), t);
        } finally {
            try {
                try {
                    if (m_Workbook != null) {
                        m_Workbook.close();
                    }
                } catch (WriteException ex) {
                    m_Log.error("Error closing workbook: " + ex);
                }
                try {
                    m_OutputStream.close();
                } finally {
                    if (m_FileLock != null) {
                        m_FileLock.releaseLock();
                    }
                }
            } catch (IOException ex) {
                m_Log.error("Error closing workbook: " + ex);
            }
        }
    }

    /**
     * Replaces these eight characters with '_' and cuts the result to 31 characters. For example,
     * "Q1/Q2: [draft]" becomes "Q1_Q2_ _draft_".
     */
    public static String ensureNameHasValidChars(String sname) {
        String ret = sname;
        ret = ret.replace('/', '_');
        ret = ret.replace('\\', '_');
        ret = ret.replace('?', '_');
        ret = ret.replace('*', '_');
        ret = ret.replace('[', '_');
        ret = ret.replace(']', '_');
        ret = ret.replace(':', '_');
        ret = ret.replace('{', '_');
        if (ret.length() > 31) {
            ret = ret.substring(0, 31);
        }
        return ret;
    }

    /**
     * A name already used gets a number appended. "Sales" becomes "Sales1", then "Sales2". A
     * trailing '1' is dropped first, so a second "Sheet1" becomes "Sheet2".
     */
    private String ensureUnique(String name) {
        if (m_SheetNames.contains(name)) {
            String buff = name;
            if (name.endsWith("1")) { //allow "Sheet1" to generate "Sheet2", etc.
                buff = name.substring(0, name.length() - 1);
            }
            int idx = 1;
            while (true) {
                String test = buff + idx;
                if (!m_SheetNames.contains(test)) {
                    return test;
                }
                idx++;
            }
        } else {
            return name;
        }
    }

    /**
     * The header goes through output like any record, so it takes row 0 and counts toward
     * MAX_ROWS. A failure here is only logged.
     */
    private void outputHeader() {
        if (m_FirstRowHeader) {
            String data[] = new String[m_Schema.getColumnCount()];
            for (int i = 0; i < data.length; i++) {
                data[i] = m_Schema.getColumnName(i);
            }
            try {
                output(data);
            } catch (Exception ex) {
                m_Log.error("Error writing header: " + ex);
            }
        }
    }

    /**
     * Cells are typed by value. Strings become labels and numbers become numeric cells, except
     * NaN, which becomes an empty label. Booleans become boolean cells, other objects become
     * labels formatted by the schema, and null leaves the cell empty.
     */
    private void output(Object data[]) throws RowsExceededException, WriteException {
        if (m_Row < MAX_ROWS) {
            for (short i = 0; i < data.length; i++) {
                if (data[i] instanceof String) {
                    Label value = new Label(i, m_Row, (String) data[i]);
                    m_Sheet.addCell(value);
                } else if (data[i] instanceof Number) {
                    double d = ((Number) data[i]).doubleValue();
                    if (Double.isNaN(d)) {
                        Label value = new Label(i, m_Row, "");
                        m_Sheet.addCell(value);
                    } else {
                        jxl.write.Number value = new jxl.write.Number(i, m_Row, d);
                        m_Sheet.addCell(value);
                    }
                } else if (data[i] instanceof Boolean) {
                    jxl.write.Boolean value = new jxl.write.Boolean(i, m_Row, Boolean.TRUE.equals(data[i]));
                    m_Sheet.addCell(value);
                } else if (data[i] != null) {
                    String s = m_Schema.format(m_Schema.getColumnType(i), data[i]);
                    Label value = new Label(i, m_Row, s);
                    m_Sheet.addCell(value);
                }
            }
            m_Row++;
        } else if (m_Row == MAX_ROWS) {
            //it's time for a new sheet
            m_Sheet = null;
            // At the limit the sheet is cleared and the row is resubmitted. processRecord then
            // opens a uniquely named sheet, writes the header and places the row under it.
            m_Row = 0;
            DataRecord rec = new DataRecord(m_Schema, data);
            processRecord(rec);
        }
    }

    private String m_Name;
    private DataStore m_DataStore;
    private String m_URL;
    private OutputStream m_OutputStream;
    private FileObject m_FileObject;
    private FileLock m_FileLock;
    private PushContext m_Context;
    private DataSchema m_Schema;
    private String m_SheetName;
    private WritableWorkbook m_Workbook;
    private WritableSheet m_Sheet;
    private Set<String> m_SheetNames = new HashSet<>();
    /**
     * The row index within the current sheet is a short, so MAX_ROWS must stay within the short
     * range.
     */
    private short m_Row;
    private int m_GroupedSheetsLevel;
    private boolean m_FirstRowHeader;
    /**
     * This stack is shared with VSC. Matching startGroup and endGroup calls keep its depth equal
     * to the number of open groups.
     */
    Stack<DataGroup> m_GroupStack = new Stack<>();
    private ArgumentMap.ICallback m_VarSubCallback = new VSC();

    private static final Logger m_Log = Logger.getLogger(ExcelDataStore2.class);
    /**
     * The number of rows per sheet, header included, before output starts a new sheet.
     */
    private static final int MAX_ROWS = 31999;

    /**
     * Resolves sheet-name variables. "*" joins every open group's value with "_", a number picks a
     * group by 1-based depth, and any other name is returned unchanged. With groups "Region=West"
     * and "Product=Tools", "*" gives "West_Tools" and "2" gives "Tools".
     */
    private class VSC
        implements ArgumentMap.ICallback {

        public String getValue(String name, String type) {
            if ("*".equals(name)) {
                StrBuffer sb = new StrBuffer();
                int sz = m_GroupStack.size();
                // group indexes are 1-based
                for (int i = 1; i <= sz; i++) {
                    sb.append(getGroup(i));
                    if (i < sz) {
                        sb.append("_");
                    }
                }
                return sb.toString();
            } else {
                try {
                    int idx = Integer.parseInt(name);
                    return getGroup(idx);
                } catch (NumberFormatException e) {
                    return name;
                }
            }
        }

        protected String getGroup(int idx) {
            // An index outside the open groups is returned as its own text, so "5" with two groups
            // yields "5".
            if (idx <= 0 || idx > m_GroupStack.size()) {
                return String.valueOf(idx);
            }
            DataGroup g = m_GroupStack.get(idx - 1);
            String name = g.getName();
            // Unlike startGroup, which uses the last '=', this takes the value after the first
            // '=', trimmed.
            int pos = name.indexOf("=");
            if (pos >= 0) {
                name = name.substring(pos + 1).trim();
            }
            // A group value of "Null" resolves to null.
            if ("Null".equals(name)) {
                return null;
            } else {
                return name;
            }
        }
    }
}
