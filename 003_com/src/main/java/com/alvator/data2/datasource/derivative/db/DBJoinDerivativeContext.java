/*
 * Implements a join derivative by loading the secondary data into a temporary table in a local
 * Derby database, then looking up the matching rows for each primary record. The constructor opens
 * the database, makes table and index names, and pushes the secondary source through the inner
 * Inserter, which creates the table from the secondary schema and batch-inserts its records.
 * startData then prunes invalid join keys, indexes the table on the secondary key columns and
 * prepares a parameterised SELECT. For each primary record, setData binds its key values and fills
 * m_Rows, getRowCount decides how many output rows result, and getData copies matched values into
 * the output array. endData closes the query and drops the index and the table.
 */
package com.alvator.data2.datasource.derivative.db;

import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.derivative.DerivativeContext;
import com.alvator.data2.datasource.derivative.JoinDerivative;
import com.alvator.data2.datasource.derivative.JoinDerivativeContext;
import com.alvator.data2.datasource.jdbc.StringCache;
import com.alvator.data2.output.jdbc.PreparedStatementUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DBJoinDerivativeContext implements DerivativeContext
{
    /**
     * Copies each configured key pair into a Join before any schema is known; the schemas are
     * attached later in startData. Any failure while opening the database or loading rows releases
     * what was opened and is rethrown as a DataException that carries the original exception text.
     */
    public DBJoinDerivativeContext(JoinDerivative d, PushContext cxt) 
        throws DataException
    {
        m_Derivative = d;

        for (JoinDerivative.JoinInfo join : m_Derivative.getKeys()) {
            m_Keys.add(new JoinDerivativeContext.Join(join.primary, join.secondary));
        }

        m_Log.debug("Loading secondary table");

        try {
            m_DBManager = new DBManager("temp");

            m_TableName = TempNameGenerator.getName("Join");
            m_IndexName = "IDX_"+m_TableName;

            Inserter inserter = new Inserter();
            // Pushing the secondary source runs Inserter.startData, which also sets m_Builder;
            // sqlName and everything after this depend on that having happened.
            m_Derivative.pushSecondaryTo(cxt,inserter);
            m_SecondarySchema = inserter.getSchema();
         
            m_Log.debug("Secondary table loaded");
        }
        catch (Throwable ex) {
            // The manager is still null if the connection itself failed; releaseTempTable drops
            // the table only when the Inserter already created it, which is when m_Builder is set.
            if (m_DBManager != null) {
                releaseTempTable();
            }
            throw new DataException("Unable to connect to database: "+ex);
        }
    }

    /**
     * Must run after the constructor has loaded the table, because it needs m_SecondarySchema and
     * m_Builder.
     */
    public void startData(PushContext cxt, DataSchema inSchema, 
                          DataSchema outSchema) 
        throws DataException
    {
        // Joins that are not valid against the two schemas are collected and removed after the
        // loop, so m_Keys is not changed while it is being iterated; every later array is sized
        // from the pruned list.
        List<JoinDerivativeContext.Join> discard = new ArrayList<JoinDerivativeContext.Join>();
        for (JoinDerivativeContext.Join join : m_Keys) {
            join.setPrimarySchema(inSchema);
            join.setSecondarySchema(m_SecondarySchema);
            if (!join.isValid()) {
                discard.add(join);
            }
        }
        m_Keys.removeAll(discard);

        // Primary column type for each key, in m_Keys order, which setData uses to bind each query
        // parameter with its type.
        m_PrimaryTypes = new DataType[m_Keys.size()];
        for (int i=0; i<m_PrimaryTypes.length; i++) {
            m_PrimaryTypes[i] = inSchema.getColumnType(m_Keys.get(i).getPrimaryIndex());
        }

        // Index and query are built only after pruning, so their column lists match the remaining
        // keys and the parameter order of m_PrimaryTypes.
        buildIndex();
        buildQuery();

        int len = m_Keys.size();
        m_KeysPrimaryIndex = new int[len];
        m_KeysSecondaryIndex = new int[len];
        for(int i=0; i<len; i++) {
            JoinDerivativeContext.Join join = m_Keys.get(i);
            m_KeysPrimaryIndex[i] = join.getPrimaryIndex();
            m_KeysSecondaryIndex[i] = join.getSecondaryIndex();
        }

        // Maps each derivative column to its position in the output schema; for example, a
        // derivative column found at output index 7 gives m_Offsets[i] = 7. A missing name fails
        // here instead of writing to a wrong slot later.
        m_Offsets = new int[m_Derivative.getColumnCount()];
        for (int i=0; i<m_Offsets.length; i++) {
            m_Offsets[i] = outSchema.getColumnIndex(m_Derivative.getColumnName(i));
            if (m_Offsets[i] < 0) {
                throw new IllegalArgumentException("Derivative named \""+
                    m_Derivative.getColumnName(i)+"\" not found.");     
            }
        }
    }

    /**
     * Builds one composite index over the secondary key columns, in key order, for the equality
     * lookups of the prepared query.
     */
    private void buildIndex() throws DataException
    {
        StringBuilder cols = new StringBuilder();
        for (JoinDerivativeContext.Join join : m_Keys) {   
            if (cols.length() > 0) {
                cols.append(',');
            }
            cols.append(sqlName(join.getSecondaryName()));
        }
        String sql = "CREATE INDEX "+sqlName(m_IndexName)+" ON "+sqlName(m_TableName)+"("+cols+")";
        try {
            m_Log.debug("index string: "+sql);
            m_DBManager.update(sql);
        }
        catch (Throwable t) {
            throw new DataException("Error creating index with: "+sql+" exception: "+t);
        }
    }

    /**
     * Selects every secondary column in schema order, so column i of each result row matches
     * column i of m_SecondarySchema, and adds one "=?" condition per key; for example, keys A and
     * B give WHERE A=? AND B=?.
     */
    private void buildQuery() throws DataException
    {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        int count = m_SecondarySchema.getColumnCount();
        for (int i=0;i < count; i++) {
            if (i > 0) {
                sql.append(',');
            }
            sql.append(sqlName(m_SecondarySchema.getColumnName(i)));
        }
        sql.append(" FROM "+sqlName(m_TableName));
        sql.append(" WHERE ");
        boolean first = true;
        for (JoinDerivativeContext.Join join : m_Keys) {   
            if (!first) {
                sql.append(" AND ");
            }
            sql.append(sqlName(join.getSecondaryName()));
            sql.append("=?");
            first = false;
        }

        try {
            m_Log.debug("query string: "+sql);
            m_Query = m_DBManager.prepare(sql.toString());
        }
        catch (Throwable t) {
            throw new DataException("Error building query with: "+sql+" exception: "+t);
        }
    }

    /**
     * Each cleanup step has its own try block, so a failure is only logged and does not stop the
     * later steps. m_Builder is cleared only after releaseTempTable, which still needs it to quote
     * the table name.
     */
    public void endData() 
    {
        try {
            m_Query.close();
        }
        catch (Throwable ex) {
            m_Log.warn("Error closing query "+ex);        
        }
        try {
            m_DBManager.update("DROP INDEX "+sqlName(m_IndexName));
        }
        catch (Throwable ex) {
            m_Log.warn("Error dropping index "+ex);        
        }
        releaseTempTable();
        
        m_Builder = null;

        m_KeysPrimaryIndex = null;
        m_KeysSecondaryIndex = null;
    }

    /**
     * Copies the matched secondary row at the given index into the output slots listed in
     * m_Offsets. With no matches nothing is written, so a row kept by the zero action keeps
     * whatever data already holds in those slots.
     */
    public void getData(int row, Object[] data) 
    {
        if (!m_Rows.isEmpty()) {
            Object[] rec = (Object [])m_Rows.get(row);
            for (int i=0; i<m_Offsets.length; i++) {
                data[m_Offsets[i]] = rec[i];
            }
        }
    }

    /**
     * Clears m_Rows first, so a failed lookup leaves no matches from the previous record. Errors
     * are logged, not thrown, and that record then behaves as having no match.
     */
    public void setData(DataRecord rec) 
    {              
        m_Rows.clear();

        try {
            Object key = getPrimaryKey(rec);
            // getPrimaryKey returns a MultiKey when there are several keys; its values are bound
            // in key order, matching the order of the ? markers from buildQuery.
            if (key instanceof JoinDerivative.MultiKey) {
                Object[] data = ((JoinDerivative.MultiKey) key).getData();
                for (int i = 0; i < data.length; i++) {
                    PreparedStatementUtil.update(m_Query, i, m_PrimaryTypes[i], data[i]);
                }
            }
            else {
                PreparedStatementUtil.update(m_Query, 0, m_PrimaryTypes[0], key);
            }

            int count = m_SecondarySchema.getColumnCount();
            // Type ids are read once per call; they select the getter that ResultSetUtil uses for
            // each column.
            int[] types = new int[count];
            for (int i = 0; i<count; i++) {
                types[i] = m_SecondarySchema.getColumnType(i).getTypeId();
            }

            StringCache cache = new StringCache();

            ResultSet rs = m_Query.executeQuery();
            while (rs.next()) {
                Object[] data = new Object[count];
                for (int i = 0; i<count; i++) {
                    // JDBC result set columns are 1-based, hence i + 1.
                    data[i] = ResultSetUtil.getDataFromIndex(m_SecondarySchema, rs, i + 1, types[i], cache);
                }
                m_Rows.add(data);
            }
            rs.close();
        }
        catch (Throwable t) {            
            m_Log.error("Can't read secondary table: "+t);
        }
    }

    /**
     * With no match this gives 1 row when the zero action is KEEP, else 0. With several matches it
     * gives 0 for DISCARD, 1 for KEEP, and otherwise one row per match; for example, 3 matches
     * under any other action give 3. Exactly one match always gives 1.
     */
    public int getRowCount() 
    {
        int sz = m_Rows.size();
        if (sz == 0) {
            return JoinDerivative.KEEP == m_Derivative.getZeroAction() ? 1 : 0;
        }
        else if (sz > 1) {
            String multipleAction = m_Derivative.getMultipleAction();
            if (JoinDerivative.DISCARD == multipleAction) {
                return 0;
            }
            return JoinDerivative.KEEP == multipleAction ? 1 : sz;
        }
        else {
            return 1;
        }
    }

    /**
     * With one key it returns the raw value, or NULL_KEY when that value is null; with several
     * keys it wraps all values, nulls included, in a MultiKey. It reads m_KeysPrimaryIndex, so it
     * works only between startData and endData.
     */
    protected Object getPrimaryKey(DataRecord rec) {
        int len = m_KeysPrimaryIndex.length;    
        if (len == 1) {
            Object data = rec.getData(m_KeysPrimaryIndex[0]);
            if (data == null) {
                return JoinDerivative.NULL_KEY;
            }
            return data;
        }
        Object[] array = new Object[len];
        for (int i = 0; i < len; i++) {
            array[i] = rec.getData(m_KeysPrimaryIndex[i]);
        }
        return new JoinDerivative.MultiKey(array);
    }

    /**
     * Delegates quoting to the builder created in Inserter.startData; m_Builder is null until the
     * secondary data has been pushed.
     */
    private String sqlName(String s)
    {
        return m_Builder.sqlName(s);
    }

    /**
     * Drops the table only if the Inserter created it, then closes the manager in any case; both
     * errors are only logged, so cleanup goes on.
     */
    private void releaseTempTable()
    {
        try {
            if (m_Builder != null) {
                m_DBManager.update("DROP TABLE "+sqlName(m_TableName));
            }
        }
        catch (Throwable ex) {
            m_Log.warn("Error dropping table "+ex);
        }
        try {
            m_DBManager.close();
        }
        catch (Throwable ex) {
            m_Log.warn("Error closing DBManager "+ex);
        }
    }

    /**
     * Copies the secondary records into the temporary table. Insert errors are thrown as a
     * DataException, so pushing stops.
     */
    public class Inserter implements DataListener
    {
        
	    public DataSchema getSchema()
	    {
	        return m_Schema;
	    }

	    /**
	     * Captures the source schema and column types, then creates the temporary table and
	     * prepares the insert statement. Setting the outer m_Builder here is what later lets the
	     * context quote names and build its index and query.
	     */
	    public void startData(IDataSource src) throws DataException
	    {
	        m_Schema = src.getSchema();
	        
	        int count = m_Schema.getColumnCount();
	        m_Types = new DataType[count];
	        for (int i=0; i<count; i++) {
		        m_Types[i] = m_Schema.getColumnType(i);
	        }

	        try {   
		        m_Builder = new SQLBuilder(m_DBManager.getConnection(),m_TableName,m_Schema);
		    	
		        String sql = m_Builder.createString();
		        m_Log.debug("create string: "+sql);
		        m_DBManager.update(sql);
                
		    	sql = m_Builder.insertString();
		    	m_Insert = m_DBManager.prepare(sql);
	        }
	        catch (Throwable ex) {
		        throw new DataException("Unable to build schema and index: "+ex);
	        }
	    }
	  
	    public void startGroup(DataGroup group) throws DataException
	    {
	    }
      
	    /**
	     * Adds each record to a JDBC batch and executes the batch every m_BatchSize records; for
	     * example, 2500 records run two batches of 1000 here and leave 500 for endData. Always
	     * returns true.
	     */
	    public boolean processRecord(DataRecord record) throws DataException
	    {
	        Object[] data = record.getData();
	        try {
                m_Insert.clearParameters();
		        int i;
		        for (i=0; i < data.length; i++) {
		            PreparedStatementUtil.update(m_Insert, i, m_Types[i], data[i]);
		        }
		        m_Insert.addBatch();
                m_RecordCount++;
                if (m_RecordCount == m_BatchSize) {
                    m_Insert.executeBatch();
                    m_RecordCount = 0;
                }
            }
	        catch (Throwable ex) {                
	            throw new DataException("Error inserting record batch: "+ex);
	        }
	        return true; 
	    }

	    public void endGroup(DataGroup group) throws DataException
	    {
	    }
	
	    /**
	     * Flushes the partial final batch and closes the insert statement; without this, records
	     * after the last full batch would never reach the table.
	     */
	    public void endData(IDataSource src) throws DataException
	    {
            try {
                if (m_RecordCount > 0) {
                    m_Insert.executeBatch();
                    m_RecordCount = 0;
                }
                m_Insert.close();
                m_Insert = null;
            }
            catch (Throwable ex) {                
	            throw new DataException("Error inserting record batch: "+ex);
	        }
	    }

	    private DataSchema m_Schema;
	    private PreparedStatement m_Insert;
	    private DataType[] m_Types;
                    
        private int m_BatchSize = 1000;
        private int m_RecordCount = 0;
    }

    private final JoinDerivative m_Derivative;
    private final DataSchema m_SecondarySchema;
    private final String m_TableName;
    private final String m_IndexName;

    private final List<JoinDerivativeContext.Join> m_Keys =
        new ArrayList<JoinDerivativeContext.Join>();

    protected DataRecord m_Record;
    
    /**
     * Secondary rows matched for the current primary record, one Object[] each, in
     * m_SecondarySchema column order.
     */
    protected List<Object> m_Rows = new ArrayList<Object>();

    /**
     * Output-array index for each derivative column, filled in startData.
     */
    protected int[] m_Offsets;
    protected int[] m_KeysPrimaryIndex;
    protected int[] m_KeysSecondaryIndex;

    private DBManager m_DBManager;
    private SQLBuilder m_Builder;
    private PreparedStatement m_Query;
    private DataType[] m_PrimaryTypes;

    private static final Logger m_Log = Logger.getLogger(DBJoinDerivativeContext.class);
}
