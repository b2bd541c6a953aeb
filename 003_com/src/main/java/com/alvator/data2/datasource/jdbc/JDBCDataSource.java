/*
 * Wraps a JDBC query as a data source: it holds the connector, SQL text, statement options and a
 * DataSchema, and either streams rows to a DataListener or hands out an iterator. pushTo opens its
 * own JDBCProcessor, runs a plain or callable statement, maps each schema column to a result set
 * column, converts each cell to the schema's type through getDataFromIndex, and closes the
 * processor on every exit. inferSchema instead runs the query through getResultSet, which parks
 * the processor in m_Processor so that inferSchema's finally block can close it, and builds a
 * schema from the result set metadata. Setters that touch query arguments raise m_ArgsChanged so
 * getParameters rebuilds its cached list on the next call. setSchema keeps m_ColumnTypes and
 * m_ResultSetIndices in step with the schema.
 */
package com.alvator.data2.datasource.jdbc;

import com.alvator.arch.Elixir;
import com.alvator.arch.RemoteMarker;
import com.alvator.arch.TerminateException;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.attributes.Nullable;
import com.alvator.data2.iterator.IDataRecordIterable;
import com.alvator.data2.iterator.IDataRecordIterator;
import com.alvator.ensemble.I18N;
import org.jdom2.Element;
import com.alvator.util.StrBuffer;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public final class JDBCDataSource
    extends FileBasedDataSource
    implements JDBCConstants, IDataRecordIterable
{
    public static final int TYPE_JDBC = 1;
    public static final int TYPE_JNDI = 2;
    public static final int TYPE_POOL = 3;

    /**
     * Returns this instance for the two adapter types it serves directly and defers every other
     * request to the superclass.
     */
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IDataRecordIterable.class) return adapter.cast(this);
        if (adapter == JDBCDataSource.class) return adapter.cast(this);
        return super.getAdapter(adapter);
    }
    
    public void setNullsToStrings(boolean b) {
        m_NullsToStrings = b;
    }
    public boolean isNullsToStrings() {
        return m_NullsToStrings;
    }

    public String getName() {
        return m_Name;
    }
    public String getType() {
        return "JDBC";
    }
    public String getDescription() {
        return m_Description;
    }
    
    public DataSchema getSchema() {
        return m_Schema;
    }

    public String getFetchSize() {
        return m_FetchSize;
    }
    
    public void setFetchSize(String sz) {
        // Changing the fetch size sets m_ArgsChanged, as do the timeout, SQL, max rows, OUT type,
        // connector and IN parameter setters, because the new text may carry parameter references
        // that getParameters must extract again.
        if (changed(m_FetchSize, sz)) {
            m_FetchSize = sz;
            m_ArgsChanged = true;
            setDirty(true);
        }
    }

    public String getTimeout() {
        return m_Timeout;
    }
    
    public void setTimeout(String t) {
        if (changed(m_Timeout, t)) {
            m_Timeout = t;
            m_ArgsChanged = true;
            setDirty(true);
        }
    }
    
    public void setConnector(JDBCConnector conn) {
        // Unlike most setters, this one marks the source changed without comparing the old and new
        // values.
        m_Connector = conn;
        m_ArgsChanged = true;
        setDirty(true);
    }
    public JDBCConnector getConnector() {
        return m_Connector;
    }
    
    public Element getQBXML() {
        return m_QBXML;
    }
    
    public void setQBXML(Element qb) {
        m_QBXML = qb;
    }
    
    public IDataRecordIterator iterator(Map<String, String> parameters) throws DataException {
        // Each call builds a fresh iterator bound to this source and the given parameter values.
        return new JDBCDataIterator(this, parameters);
    }

    //------------------------------------------------------------
    // Schema inference
    //------------------------------------------------------------

    public DataSchema inferSchema(PushContext cxt) throws DataException {
        // With assertions enabled, this fails when a RemoteMarker is registered in Elixir.
        assert (Elixir.get(RemoteMarker.class) == null);
        try {
            SchemaBuilder sb = new SchemaBuilder(true);
            // getResultSet stores its processor in m_Processor, and the finally block below closes
            // it, so the connection is released whether reading the metadata succeeds or throws.
            ResultSet rs = getResultSet(cxt);
            // could be null if there's no result set
            if (rs != null) {
                ResultSetMetaData md = rs.getMetaData();
                int count = md.getColumnCount();
                // JDBC column indices are 1-based, so the loop runs from 1 to count inclusive.
                for (int i = 1; i <= count; i++) {
                    // The column label is used rather than the column name, so an alias such as
                    // SELECT a AS total yields a column named total.
                    String name = md.getColumnLabel(i);
                    int type = md.getColumnType(i);
                    DataType dt = getDataTypeFromJDBC(type);
                    DataAttributes attrs = new DataAttributes();
                    int nullable = md.isNullable(i);
                    // Any other value, such as unknown nullability, adds no Nullable attribute.
                    if (nullable == ResultSetMetaData.columnNoNulls) {
                        attrs.addAttribute(new Nullable(false));
                    }
                    else if (nullable == ResultSetMetaData.columnNullable) {
                        attrs.addAttribute(new Nullable(true));
                    }
                    sb.add(name, dt, attrs);
                }
            }
            // When there is no result set the builder gets no columns and an empty schema is
            // returned.
            return sb.getSchema();
        }
        catch (SQLException ex) {
            throw new DataException("Error extracting metadata: " + ex, ex);
        }
        finally {
            if (m_Processor != null) {
                m_Processor.close();
            }
            m_Processor = null;
        }
    }

    /**
     * Maps a java.sql.Types code to the nearest DataType. The integer kinds TINYINT, SMALLINT,
     * INTEGER and BIGINT all widen to LONG. FLOAT, REAL, DOUBLE and NUMERIC become DOUBLE, while
     * DECIMAL stays DECIMAL. Any code not listed, such as Types.ARRAY, gives DataType.UNKNOWN.
     */
    public static DataType getDataTypeFromJDBC(int type) {
        DataType dt = DataType.UNKNOWN;
        switch (type) {
            case Types.LONGVARBINARY:
            case Types.VARBINARY: 
            case Types.BINARY: 
                dt = DataType.BYTE_ARRAY;
                break;
            case Types.BIGINT: 
                dt = DataType.LONG;
                break;
            case Types.BIT: 
            case Types.BOOLEAN:
                dt = DataType.BOOLEAN;
                break;
            case Types.CHAR: 
            case Types.VARCHAR: 
            case Types.LONGVARCHAR:
                dt = DataType.STRING;
                break;
            case Types.DATE: 
                dt = DataType.DATE;
                break;
            case Types.DECIMAL: 
                dt = DataType.DECIMAL;
                break;
            case Types.DOUBLE: 
                dt = DataType.DOUBLE;
                break;
            case Types.FLOAT: 
                dt = DataType.DOUBLE;
                break;
            case Types.INTEGER: 
                dt = DataType.LONG;
                break;
            case Types.NUMERIC: 
                dt = DataType.DOUBLE;
                break;
            case Types.REAL: 
                dt = DataType.DOUBLE;
                break;
            case Types.SMALLINT: 
                dt = DataType.LONG;
                break;
            case Types.TIME: 
                dt = DataType.TIME;
                break;
            case Types.TIMESTAMP: 
                dt = DataType.TIMESTAMP;
                break;
            case Types.TINYINT: 
                dt = DataType.LONG;
                break;
            case Types.BLOB:
                dt = DataType.BYTE_ARRAY;
                break;
            case Types.CLOB: 
            case Types.NCHAR:
            case Types.NVARCHAR:
                dt = DataType.STRING;
                break;
            default: break;
        }
        return dt;
    }
    
    //------------------------------------------------------------
    // Parameters
    //------------------------------------------------------------
    
    public List<Parameter> getParameters() {
        // The list is cached in m_Arguments and rebuilt only after an argument-bearing setter has
        // run. A rebuild clears the old entries, then collects parameters from the connector, SQL,
        // OUT type, max rows, timeout and fetch size, and finally from each IN parameter value.
        if (m_ArgsChanged) {
            m_Arguments.resetParameters();
            m_Connector.extractParameters(m_Arguments);
            m_Arguments.extractParameters(m_SQL);
            m_Arguments.extractParameters(m_OutTypeValue);
            m_Arguments.extractParameters(m_MaxRows);
            m_Arguments.extractParameters(m_Timeout);
            m_Arguments.extractParameters(m_FetchSize);
            addInParameters();
            m_ArgsChanged = false;
        }
        return m_Arguments.getParameters();
    }

    private void addInParameters() {
        // A null or empty IN parameter list adds nothing.
        if ((m_InParameters == null) || (m_InParameters.size() < 1)) return;
        for (InParameter p : m_InParameters) {
            m_Arguments.extractParameters(p.value);
        }
    }
    
    //------------------------------------------------------------
    // pushTo
    //------------------------------------------------------------

    public void pushTo(PushContext cxt, DataListener dl) throws DataException {
        assert (Elixir.get(RemoteMarker.class) == null);
        // One cache serves every string cell of this push and is discarded when the push ends.
        StringCache cache = new StringCache();
        JDBCProcessor proc = null;
        int recordsProcessed=0;
        try {
            m_Log.debug("start data request");
            proc = new JDBCProcessor(this);
            proc.connect(cxt);
            ResultSet rs = null;
            // A callable statement may return either a result set or a single value. The
            // single-value case emits exactly one record and returns early.
            if (isCallableStatement()) {
                Object obj = proc.executeCallableStatement(cxt);
                if (!(obj instanceof ResultSet)) {
                    m_Log.debug("end data request and start process data, non resultset");
                    dl.startData(this);
                    // The scalar goes into column 0 after being narrowed to that column's schema
                    // type, and any other columns stay null.
                    Object[] objReceipt = new Object[m_Schema.getColumnCount()];
                    DataRecord record = new DataRecord(m_Schema, objReceipt);
                    objReceipt[0] = narrowDataByIndex(obj, 0);
                    cxt.throb();
                    dl.processRecord(record);
                    dl.endData(this);
                    m_Log.debug("completed processing data, non resultset");
                    return;
                }
                else {
                    rs = (ResultSet) obj;
                }
            }
            else {
                rs = proc.executeStatement(cxt);
            }
            int len = m_Schema.getColumnCount();
            m_Log.debug("end data request and start processing data, resultset:" + rs);
            dl.startData(this);
            int rsi[] = null;
            // Explicit indices, when set, map schema column i to result set column rsi[i] by
            // position. Otherwise each schema column is located in the result set by its name.
            if (m_ResultSetIndices != null) {
                rsi = m_ResultSetIndices;
            }
            else {
                rsi = new int[len];
                for (int i=0; i<len; i++) {
                    try {
                        rsi[i] = rs.findColumn(m_Schema.getColumnName(i));
                    }
                    catch (SQLException ex) {
                        m_Log.warn("Can't locate column \""
                            + m_Schema.getColumnName(i)
                            + "\"");
                        // A column that cannot be found gets -1, so the row loop never reads it
                        // and its cell stays null.
                        rsi[i] = -1;
                    }
                }
            }
            int throbCount = 0;
            while (rs.next()) {
                Object[] obj = new Object[len];
                // With NullsToStrings on, a null STRING cell becomes "", and this includes columns
                // that were not found; cells of other types keep null. For example, a VARCHAR
                // column holding NULL yields "" instead of null.
                if (m_NullsToStrings) {
                    for (int i=0; i<len; i++) {
                        try {
                            if (rsi[i] >= 0) {
                                obj[i] = getDataFromIndex(rs, rsi[i], m_ColumnTypes[i], cache);
                            }
                            if ((obj[i] == null) && (m_ColumnTypes[i] == DataType.STRING_ID)) {
                                obj[i] = "";
                            }
                        }
                        catch (Exception ex) {
                            // If reading a cell throws, the exception is logged, the ""
                            // substitution is skipped and the cell stays null; the row is still
                            // delivered.
                            m_Log.warn("Can't get data from result set index "
                                + rsi[i] + "(" + m_Schema.getColumnName(i) + ")", ex);
                        }
                    }
                }
                else {
                    for (int i=0; i<len; i++) {
                        try {
                            if (rsi[i] >= 0) {
                                obj[i] = getDataFromIndex(rs, rsi[i], m_ColumnTypes[i], cache);
                            }
                        }
                        catch (Exception ex) {
                            m_Log.warn("Can't get data from result set index "
                                + rsi[i] + "(" + m_Schema.getColumnName(i) + ")", ex);
                        }
                    }
                }
                // Signals progress once per 500 rows, for example after rows 500, 1000 and 1500.
                if (++throbCount == 500) {
                    cxt.throb();
                    throbCount = 0;
                }
                // A false return from the listener stops reading further rows, and endData is
                // still called afterwards.
                if (!dl.processRecord(new DataRecord(m_Schema, obj))) {
                    break;
                }
                ++recordsProcessed;
            }
            dl.endData(this);
            m_Log.debug("completed processing data, resultset:" + rs);
        }
        catch (DataException ex) {
            // DataException and TerminateException pass through unchanged, while any other
            // Exception is wrapped in a DataException.
            throw ex;
        }
        catch (TerminateException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new DataException("JDBCDataSource.pushTo", ex);
        }
        catch (Error ex) {
            // Errors are rethrown after logging how many rows the listener had accepted.
            m_Log.info("recordsProcessed before error: "+recordsProcessed);
            throw ex;
        }
        finally {
            if (proc != null) {
                // The processor is closed on every exit path, including the early return for a
                // callable statement that yields no result set.
                proc.close();
            }
        }
    }

    //------------------------------------------------------------
    // getter/setters
    //------------------------------------------------------------

    public void setName(String name) {
        if (changed(m_Name, name)) {
            m_Name = name;
            setDirty(true);
        }
    }

    public void setSchema(DataSchema schema) {
        if (changed(m_Schema, schema)) {
            m_Schema = schema;
            // Column types are rebuilt from the new schema, and explicit indices whose count no
            // longer matches are dropped, so pushTo falls back to matching columns by name.
            buildColumnTypes();
            if ((m_ResultSetIndices != null)
                && (m_ResultSetIndices.length != m_Schema.getColumnCount())) {
                m_ResultSetIndices = null;
            }
            setDirty(true);
        }
    }

    public void setDescription(String desc) {
        if (changed(m_Description, desc)) {
            m_Description = desc;
            setDirty(true);
        }
    }

    public void setReuseKeepAlive(long keepAlive) {
        if (m_KeepAlive != keepAlive) {
            m_KeepAlive = keepAlive;
            setDirty(true);
        }
    }

    public long getReuseKeepAlive() {
        return m_KeepAlive;
    }

    public void setSQL(String sql) {
        if (changed(m_SQL, sql)) {
            m_SQL = sql;
            m_ArgsChanged = true;
            setDirty(true);
        }
    }

    public String getSQL() {
        return m_SQL;
    }

    public void setMaxRows(String max) {
        if (changed(m_MaxRows, max)) {
            m_MaxRows = max;
            m_ArgsChanged = true;
            setDirty(true);
        }
    }

    public String getMaxRows() {
        return m_MaxRows;
    }

    public void setCallableStatement(boolean b) {
        if (m_IsCallableStatement != b) {
            m_IsCallableStatement = b;
            setDirty(true);
        }
    }

    public boolean isCallableStatement() {
        return m_IsCallableStatement;
    }

    public void setAutoCommit(boolean b) {
        if (m_IsAutoCommit != b) {
            m_IsAutoCommit = b;
            setDirty(true);
        }
    }

    public boolean isAutoCommit() {
        return m_IsAutoCommit;
    }

    public void setReadOnly(boolean b) {
        if (m_IsReadOnly != b) {
            m_IsReadOnly = b;
            setDirty(true);
        }
    }

    public boolean isReadOnly() {
        return m_IsReadOnly;
    }

    public void setOutTypeValue(String value) {
        m_OutTypeValue = value;
        m_ArgsChanged = true;
        setDirty(true);
    }

    public String getOutTypeValue() {
        return m_OutTypeValue;
    }

    public int getOutType() {
        // The stored OUT type text is resolved on every call; see getOutType(String).
        return getOutType(m_OutTypeValue);
    }

    public void setOutTypeScale(int scale) {
        if (m_OutTypeScale != scale) {
            m_OutTypeScale = scale;
            setDirty(true);
        }
    }

    public int getOutTypeScale() {
        return m_OutTypeScale;
    }

    public void setInParameters(List<InParameter> inParams) {
        m_InParameters = inParams;
        setDirty(true);
        m_ArgsChanged = true;
    }

    public void addInParameter(InParameter inParam) {
        // Appends to the current list, which may be the one built by setInParameters(String).
        m_InParameters.add(inParam);
        setDirty(true);
        m_ArgsChanged = true;
    }

    public void setInParameters(String params) {
        m_InParameters = buildParamList(params);
        setDirty(true);
        m_ArgsChanged = true;
    }

    /**
     * Writes the parameters as comma-separated type,value pairs, the layout that
     * setInParameters(String) reads back. For example, two parameters give
     * type1,value1,type2,value2 with no trailing comma.
     */
    public String getInParametersString() {
        StrBuffer sb = new StrBuffer();
        Iterator<InParameter> it = getInParameters().iterator();
        while (it.hasNext()) {
            InParameter ip = it.next();
            sb.append(ip.type);
            sb.append(",");
            sb.append(ip.value);
            if (it.hasNext()) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
    
    public List<InParameter> getInParameters() {
        return m_InParameters;
    }

    public void setResultSetIndices(int[] rsi) {
        // There must be exactly one index per schema column. A 4-column schema given 3 indices
        // throws IllegalArgumentException and keeps the old indices.
        if (rsi.length == m_Schema.getColumnCount()) {
            m_ResultSetIndices = rsi;
            setDirty(true);
        }
        else {
            throw new IllegalArgumentException("Schema contains "
                + m_Schema.getColumnCount() + " columns, only "
                + rsi.length + " indices supplied");
        }
    }

    public int[] getResultSetIndices() {
        return m_ResultSetIndices;
    }

    //------------------------------------------------------------
    // Semi-internal methods
    //------------------------------------------------------------

    protected ResultSet getResultSet(PushContext cxt)
        throws DataException, SQLException
    {
        // The processor is kept in m_Processor instead of being closed here, because the returned
        // ResultSet is usable only while its connection is open. The caller must close m_Processor
        // when done, as inferSchema does.
        m_Processor = new JDBCProcessor(this);
        m_Processor.connect(cxt);
        ResultSet rs = null;
        try {
            if (isCallableStatement()) {
                Object obj = m_Processor.executeCallableStatement(cxt);
                // A callable statement that returns a plain value leaves rs null here.
                if (obj instanceof ResultSet) {
                    rs = (ResultSet) obj;
                }
            }
            else {
                rs = m_Processor.executeStatement(cxt);
            }
        }
        catch (Exception ex) {
            // Execution failures are reported through Elixir.error instead of being thrown; if
            // that call returns, rs stays null.
            Elixir.error(I18N.ENSEMBLE.getString("JDBCDataSource.RESULTSET_ERROR"),
                ex);
        }
        return rs;
    }

    /**
     * Reads one cell at a 1-based index and converts it to the Java type for the schema type id.
     * Date, time and timestamp kinds all come back as java.util.Date, DOUBLE as Double, LONG as
     * Long and BOOLEAN as Boolean, and SQL NULL yields null. An unsupported type id is logged and
     * yields null.
     */
    public static Object getDataFromIndex(ResultSet rs, int rsi, int typeId, StringCache cache)
        throws SQLException
    {
        switch (typeId) {
            case DataType.STRING_ID: {
                // Every string value is passed through the per-push cache before being returned.
                return cache.get(rs.getString(rsi));
            }
            case DataType.DATE_ID: {
                Date date = null; 
                try {
                    date = rs.getDate(rsi);
                    if (date == null) return null;
                    return new java.util.Date(date.getTime());
                }
                catch (SQLException ex) {
                    // If the driver cannot read the column as a date, the timestamp reader is
                    // tried next, and a second failure propagates as an SQLException.
                    m_Log.warn("Error reading date: " + ex);
                }

                Timestamp timestamp = rs.getTimestamp(rsi);
                if (timestamp == null) return null;
                return new java.util.Date(timestamp.getTime());
            }
            case DataType.TIME_ID: {
                Time time = rs.getTime(rsi);
                if (time == null) return null;
                return new java.util.Date(time.getTime());
            }
            case DataType.TIMESTAMP_ID: {
                Timestamp timestamp = rs.getTimestamp(rsi);
                if (timestamp == null) return null;
                return new java.util.Date(timestamp.getTime());
            }
            case DataType.DOUBLE_ID: {
                double d = rs.getDouble(rsi);
                // getDouble returns 0 for SQL NULL, so wasNull is checked only when the value is
                // 0. A stored 0 still yields 0.0 and a NULL yields null. The long and boolean
                // cases below use the same check on 0 and false.
                if ((d ==0) && (rs.wasNull())) return null;
                return d;
            }
            case DataType.LONG_ID: {
                long no = rs.getLong(rsi);
                if ((no ==0) && (rs.wasNull())) return null;
                return no;
            }
            case DataType.BOOLEAN_ID: {
                boolean b = rs.getBoolean(rsi);
                if (!b && rs.wasNull()) return null;
                return b;
            }
            case DataType.BYTE_ARRAY_ID: {
                return rs.getBytes(rsi);
            }
            case DataType.DECIMAL_ID: {
                return rs.getBigDecimal(rsi);
            }
            default: {
                m_Log.warn("getData can't read type " + DataType.getInstance(typeId).getTypeName());
            }
        }
        return null;
    }

    /**
     * Converts a scalar returned by a callable statement to the type of schema column i. Numbers
     * and booleans that are not already the right class are parsed from toString, so Integer 7 for
     * a LONG column becomes Long 7, and a BigInteger becomes a BigDecimal. Date, time and
     * timestamp columns accept only the matching java.sql types and otherwise yield null; a value
     * other than byte[] for a BYTE_ARRAY column also yields null.
     */
    private Object narrowDataByIndex(Object obj, int i) throws SQLException {
        switch (m_ColumnTypes[i]) {
            case DataType.STRING_ID: {
                if (obj instanceof String) {
                    return obj;
                }
                return obj.toString();
            }
            case DataType.DATE_ID: {
                if (obj instanceof Date) {
                    return new java.util.Date(((Date) obj).getTime());
                }
                if (obj instanceof Timestamp) {
                    Timestamp ts = (Timestamp) obj;
                    return new java.util.Date(ts.getTime());
                }
                break;
            }
            case DataType.TIME_ID: {
                if (obj instanceof Time) {
                    return new java.util.Date(((Time) obj).getTime());
                }
                break;
            }
            case DataType.TIMESTAMP_ID: {
                if (obj instanceof Timestamp) {
                    return new java.util.Date(((Timestamp) obj).getTime());
                }
                break;
            }
            case DataType.DOUBLE_ID: {
                if (obj instanceof Double) {
                    return obj;
                }
                return Double.valueOf(obj.toString());
            }
            case DataType.LONG_ID: {
                if (obj instanceof Long) {
                    return obj;
                }
                return Long.valueOf(obj.toString());
            }
            case DataType.BOOLEAN_ID: {
                if (obj instanceof Boolean) {
                    return obj;
                }
                return Boolean.valueOf(obj.toString());
            }
            case DataType.BYTE_ARRAY_ID: {
                if (obj instanceof byte[]) {
                    return obj;
                }
                return null;
            }
            case DataType.DECIMAL_ID: {
                if (obj instanceof BigDecimal) {
                    return obj;
                }
                else if (obj instanceof BigInteger) {
                    return new BigDecimal((BigInteger)obj);
                }
                return new BigDecimal(obj.toString());
            }
            default: {
                m_Log.warn("getData can't read type " + m_Schema.getColumnType(i).getTypeName());
                return null;
            }
        }
        return null;
    }
    
    /**
     * Splits the text on commas and pairs consecutive items as type then value, so
     * "string,a,long,5" gives two parameters. An unpaired last item is ignored because the loop
     * stops before ss.length-1.
     */
    private static List<InParameter> buildParamList(String params) {
        List<InParameter> list = new ArrayList<InParameter>();
        String[] ss = params.split(",");
        for (int i = 0; i < (ss.length-1); i += 2) {
            list.add(new InParameter(ss[i], ss[i + 1]));
        }
        return list;
    }

    /**
     * Accepts either an integer such as "12" or a class-qualified static int field name such as
     * java.sql.Types.VARCHAR. A field name is split at its last dot into class and field and read
     * reflectively. Null, a name with no dot after position 0, and any reflection failure all
     * yield 0; a reflection failure is also logged as an error.
     */
    private int getOutType(String name) {
        if (name == null) return 0;

        try {
            return Integer.parseInt(name);
        }
        catch (NumberFormatException e) {
            int idx = name.lastIndexOf(".");
            if (idx > 0) {
                String classname = name.substring(0, idx);
                String fieldname = name.substring(idx + 1);
                try {
                    Class<?> type = Class.forName(classname);
                    Field field = type.getField(fieldname);
                    // For a static field getInt ignores its argument; a non-static field throws
                    // here and lands in the catch below.
                    return field.getInt(type);
                }
                catch (Exception ex) {
                    m_Log.error("getOutType(" + name + ") : " + ex);
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Holds each schema column's type id by position, read per cell in pushTo; it must be rebuilt
     * whenever m_Schema changes.
     */
    private void buildColumnTypes() {
        m_ColumnTypes = new int[m_Schema.getColumnCount()];
        for (int i=0; i<m_ColumnTypes.length; i++) {
            m_ColumnTypes[i] = m_Schema.getColumnType(i).getTypeId();
        }
    }

    private static JDBCConnector buildDefaultConnector() {
        // This driver-based connector, with an empty user and password, is used until setConnector
        // is called.
        JDBCConnector.Driver conn = new JDBCConnector.Driver();
        conn.driver = "sun.jdbc.odbc.JdbcOdbcDriver";
        conn.url = "jdbc:odbc:Sample";
        conn.user = "";
        conn.pass = "";
        return conn;
    }

    //------------------------------------------------------------
    // Constructors and instance data
    //------------------------------------------------------------

    public JDBCDataSource() {
        // Starts with an empty name and a new empty DataSchema.
        this("", new DataSchema());
    }

    public JDBCDataSource(String name, DataSchema schema) {
        m_Name = name;
        m_Schema = schema;
        // Set here so that the first getParameters call extracts parameters even before any setter
        // has run.
        m_ArgsChanged = true;
        buildColumnTypes();
    }

    //
    // Core elements
    //

    protected String         m_Name;
    protected DataSchema     m_Schema;
    protected int[]          m_ColumnTypes;
    protected String         m_Description;

    //
    // Lifecycle supplemental elements
    //

    protected JDBCConnector  m_Connector = buildDefaultConnector();
    protected String         m_SQL = "";
    protected long           m_KeepAlive;
    protected String         m_MaxRows;
    protected String         m_Timeout;
    protected String         m_FetchSize;
    protected boolean        m_IsCallableStatement;
    protected boolean        m_IsAutoCommit = true;
    protected boolean        m_IsReadOnly = true;
    protected String         m_OutTypeValue;
    protected int            m_OutType;
    protected int            m_OutTypeScale;
    protected List<InParameter>   m_InParameters = new ArrayList<InParameter>();
    protected ArgumentMap    m_Arguments = new ArgumentMap();
    /**
     * True while the parameter list cached in m_Arguments is out of date.
     */
    protected boolean        m_ArgsChanged;
    protected boolean        m_NullsToStrings;
    protected Element        m_QBXML;
    
    //
    // Runtime elements
    //

    protected JDBCProcessor  m_Processor;
    /**
     * Holds the 1-based result set column for each schema column, or null so that pushTo matches
     * columns by name.
     */
    protected int[]          m_ResultSetIndices;

    //
    // Utility
    //

    private static final Logger m_Log = Logger.getLogger(JDBCDataSource.class);

    //------------------------------------------------------------
    // InParameter
    //------------------------------------------------------------

    public static class InParameter {

        public InParameter(String type, String value) {
            // The type string is resolved through DataType.getInstance once, at construction.
            this.type = DataType.getInstance(type);
            this.value = value;
        }

        public final DataType type;
        public final String value;
    }
}
