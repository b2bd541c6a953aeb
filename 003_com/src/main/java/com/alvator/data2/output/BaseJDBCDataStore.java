/*
 * Writes the records of a data source into a database table over JDBC, using SQL produced by a
 * builder chosen from the connection, driver, dialect, table name and schema. startData opens the
 * subclass's connection, builds the SQL, prepares the table according to the append and exists
 * flags, prepares statements and may open an XML error store. processRecord then inserts each
 * record; with update-insert on, it runs a key lookup first and updates or inserts. endData
 * flushes any pending batch, commits and closes. Batching is used only while the batch size
 * exceeds one, and update-insert or an error store forces it to one.
 */
package com.alvator.data2.output;

import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.data2.output.jdbc.ErrorSource;
import com.alvator.data2.output.jdbc.Exists;
import com.alvator.data2.output.jdbc.PreparedStatementUtil;
import com.alvator.data2.output.sql.BasicSQLBuilder;
import com.alvator.data2.output.sql.ISQLBuilder;
import com.alvator.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.BitSet;
import java.util.List;

import org.apache.log4j.Logger;

@SuppressWarnings("deprecation")
public abstract 	class BaseJDBCDataStore
			implements IDataStore2
{
	/**
	 * Delegates the DataType to JDBC type mapping to PreparedStatementUtil.
	 */
	public static int getSQLType (DataType type) { return PreparedStatementUtil.getSQLType (type); }
	
	// Constructor ----------------------------------------------------------

	public BaseJDBCDataStore()
	{
		super ();
	}

	// IDataStore2 Implementation -------------------------------------------

	public String	getName()		{ return m_Name; }
	public void	setName (String name)	{ m_Name = name; }
	
	public DataStore	getDataStore()			{ return m_DataStore; }
	public void		setDataStore (DataStore store)	{ m_DataStore = store; }
	
	public boolean		isAppend()			{ return m_Append; }
	public void		setAppend (boolean append)	{ m_Append = append; }

	public boolean		isAutoCommit()			{ return m_AutoCommit; }
	public void		setAutoCommit (boolean b)	{ m_AutoCommit = b; }

	public boolean		isUpdateInsert()		{ return m_UpdateInsert; }
	public void		setUpdateInsert (boolean b)	{ m_UpdateInsert = b; }

	public boolean		isExists()				{ return m_Exists; }
	public void		setExists (boolean exists)	{ m_Exists = exists; }
	
	public String	getDialect()		{ return m_Dialect; }
	public void	setDialect (String dialect) {m_Dialect = dialect; }
	
	public String	getTableName()			{ return m_TableName; }
	public void	setTableName (String tableName) { m_TableName = tableName; }
	
	public String	getErrorStoreURL()		{ return m_ErrorStoreURL; }
	public void	setErrorStoreURL (String errorsURL) { m_ErrorStoreURL = errorsURL; }

	public abstract List<Parameter>	getParameters();

	public void			setContext (PushContext cxt) { m_Context = cxt; }

	public void			startGroup (DataGroup group) throws DataException {}
	public void			endGroup (DataGroup group) throws DataException {}

	/**
	 * The connection must be open before initBuilder, which hands it to the builder; from there on
	 * each failure that aborts setup closes the connection before throwing, but a failed drop does
	 * not abort.
	 */
	public void			startData (IDataSource src) throws DataException
	{
		getLog().debug ("startData");
	
		m_Connection = openConnection ();

		DataSchema schema = src.getSchema ();
		
		try {
			initBuilder (schema);
		}

		catch (DataException ex) {
			try { closeConnection (); } catch (Throwable th) {}
			throw ex;
		}

		// Column types are cached by position for insertRecord and updateRecord, which bind values
		// by the same index.
		int count = schema.getColumnCount ();
		m_Types = new DataType [count];
		for (int i = 0; i < count; ++i) {
			m_Types [i] = schema.getColumnType (i);
		}

		//create store

		if ((! m_Append) && (! m_Exists)) {
			try {
				exec (m_DropSQL);
			}

			catch (SQLException ex) {
				// A failed drop is only logged at debug level; whether setup fails is left to the
				// create that follows.
				getLog().debug ("Error dropping table: " + ex, ex);
				// Without auto-commit PostgreSQL aborts the transaction on that failure, so it is
				// rolled back before the create.
				try { if (! m_AutoCommit) m_Connection.rollback (); } catch (SQLException ex2) {}
			}
		}
		
		if (! m_Exists) {
			try {
				exec (m_CreateSQL);
			}

			catch (SQLException ex) {
				try { closeConnection (); } catch (Throwable th) {}
				throw new DataException ("Can't create table: " + m_CreateSQL, ex);
			}
		}

		if ((! m_Append) && (m_Exists)) {
			try {
				exec (m_DeleteSQL);
			}

			catch (SQLException ex) {
				try { closeConnection (); } catch (Throwable th) {}
				throw new DataException ("Can't delete existing contents: " + m_DeleteSQL, ex);
			}
		}

		// The exists and update statements are prepared only under update-insert; the update
		// statement stays null when the builder gives no update SQL.
		try {
			m_InsertStatement = m_Connection.prepareStatement (m_InsertSQL);
			
			if (m_UpdateInsert) {
				m_ExistsStatement = m_Connection.prepareStatement (m_ExistsSQL);
				if (m_UpdateSQL != null) m_UpdateStatement = m_Connection.prepareStatement (m_UpdateSQL);
			}
		}

		catch (SQLException ex) {
			try { closeConnection (); } catch (Throwable th) {}
			throw new DataException ("Can't prepare statement " + m_InsertSQL, ex);
		}
		
	    	try {
	    		// Runs after the statements are prepared, so the batch size of 1 it may set
	    		// overrides the builder's value.
	    		initErrors (src);
	    	}

	    	catch (DataException ex) {
	    		try { closeConnection (); } catch (Throwable th) {}
	    		throw ex;
	    	}
	}

	/**
	 * Flushes the tail of a batch: with batch size 100 and 250 records, insertRecord runs two
	 * batches and the last 50 run here; closeConnection then commits when auto-commit is off.
	 */
	public void endData (IDataSource src) throws DataException 
	{
		getLog().debug ("endData");
		
		try {
			try {
				if (m_RecordCount > 0 && m_BatchSize > 1) {
					m_InsertStatement.executeBatch();
					m_SuccessCount += m_RecordCount;
					m_RecordCount = 0;
				}
			}

			finally {
				closeConnection ();
			}
		}
	
		catch (Exception ex) {
			// Any failure while flushing or closing is reported as a DataException carrying only
			// the message text.
			throw new DataException ("Error closing connection: " + ex);
		}
		
		finally {
	    	// The success and failure counts are logged only when an error store was opened.
	    	if (m_Errors != null) {
		    	if (m_FailCount == 0) {
			    	m_Log.info ("JDBC DataStore successfully wrote " + m_SuccessCount + " records");
		    	}
	    		
		    	else {
			    	m_Log.warn ("JDBC DataStore successfully wrote " + m_SuccessCount +
				    		    " records, but " + m_FailCount + " records failed");
		    	}
	    		
				m_Errors.endData (src);
				m_Errors = null;
			} 
		}
	}

	/**
	 * Requires setContext beforehand, since the table name is expanded through the context; it
	 * also resets the pending batch count.
	 */
	private void initBuilder (DataSchema schema) throws DataException
	{
		String table = m_Context.substitute (m_TableName);
	
		ISQLBuilder builder = BasicSQLBuilder.getBuilder (m_Connection, m_Driver, m_Dialect, table, schema);
		m_RecordCount = 0;
		m_BatchSize = builder.getBatchSize ();
		m_DropSQL = builder.dropString ();
		m_CreateSQL = builder.createString ();
		m_DeleteSQL = builder.deleteString ();
		m_InsertSQL = builder.insertString ();

		if (m_UpdateInsert) {
			List <String> keys = builder.getPrimaryKeys ();

			// Update-insert needs a key to match rows on, so a table without primary keys is
			// rejected.
			if (keys.isEmpty ()) {
				throw new DataException ("Can't test exists: no primary key available");
			}

			m_ExistsSQL = builder.existsString ();
			m_UpdateSQL = builder.updateString ();
			m_PrimaryKeys = new int [keys.size ()];

			// Key positions are marked so the rest can be listed: with 5 columns and keys at 0 and
			// 3, m_PrimaryKeys is {0,3} and m_OtherValues is {1,2,4}.
			BitSet bits = new BitSet ();

			for (int i = 0; i < keys.size (); ++i) {
				int pki = schema.getColumnIndex (keys.get (i));

				if (pki < 0) throw new DataException ("Primary key \"" + keys.get (i) + "\" not found.");

				m_PrimaryKeys [i] = schema.getColumnIndex (keys.get (i));
				bits.set (m_PrimaryKeys [i]);
			}
		
			int count = schema.getColumnCount ();
			m_OtherValues = new int [schema.getColumnCount () - m_PrimaryKeys.length];

			int next = 0;

			for (int i = 0; i < count; ++i) {
				if (! bits.get (i)) m_OtherValues [next++] = i;
			}

			// Each record is checked and then written on its own, so the exists query sees rows
			// inserted for earlier records, which a pending batch would not yet have written.
			m_BatchSize = 1;
		}

		Logger log = getLog ();
		
		if (log.isDebugEnabled ()) {
			log.debug ("using Dialect: " + builder.getDialect ().getName ());
			log.debug ("drop SQL = " + m_DropSQL);
			log.debug ("create SQL = " + m_CreateSQL);
			log.debug ("delete SQL = " + m_DeleteSQL);
			log.debug ("insert SQL = " + m_InsertSQL);
			log.debug ("exists SQL = " + m_ExistsSQL);
			log.debug ("update SQL = " + m_UpdateSQL);
			log.debug ("batch size = " + m_BatchSize);
		}
	}
	
	/**
	 * The error schema is the source schema plus two trailing string columns, which processFail
	 * fills with the operation name and the SQL error message; batching is turned off so each
	 * failure can be tied to its record.
	 */
	public void initErrors (IDataSource src) throws DataException
	{
	    // setup error store
	    if (StringUtil.notEmpty (m_ErrorStoreURL)) {
			m_Errors = new XMLDataStore ();
			m_Errors.setContext (m_Context);
			m_Errors.setName ("Error Records");
			m_Errors.setURL (m_Context.substitute (m_ErrorStoreURL));
			SchemaBuilder sb = new SchemaBuilder (src.getSchema ());
			sb.add ("jdbc_operation", DataType.STRING, new DataAttributes ());
			sb.add ("jdbc_error", DataType.STRING, new DataAttributes ());
			m_ErrorSource = new ErrorSource (sb.getSchema ());
			m_Errors.startData (m_ErrorSource);
			m_BatchSize = 1;
	    }
	}
	
	/**
	 * Exists code 1 leads to an update and code 2 to an insert; any other code goes to processFail
	 * with the exception held in ret.ex. Returns false once the context reports an abort, and true
	 * when there is no context.
	 */
	public boolean		processRecord (DataRecord record) throws DataException
	{
		if (m_UpdateInsert) {
			Exists ret = exists (record);
			
			switch (ret.code) {
				case 1:
				    // A table of key columns only has nothing to update.
				    if (m_UpdateSQL != null) updateRecord (record);
				    break;
				    
				case 2:
				    insertRecord (record);
				    break;
				    
				default:
				    processFail (record, "exists", ret.ex);
			}
		}
		
		else {
		    insertRecord (record);
		}

		return (m_Context != null) ? (! m_Context.isAborted ()) : true;
	}

	/**
	 * Binds the key values in m_PrimaryKeys order at zero-based positions, then reads the first
	 * column of the first row as a count: above zero gives TRUE, and zero or no row gives FALSE.
	 * An SQLException is returned inside an Exists rather than thrown.
	 */
	protected Exists	exists (DataRecord record) throws DataException
	{
		assert (m_UpdateInsert);

		DataSchema schema = record.getSchema ();
		Object [] data = record.getData ();

		try {
			m_ExistsStatement.clearParameters ();
			
			for (int i = 0; i < m_PrimaryKeys.length; ++i) {
				PreparedStatementUtil.update (
					m_ExistsStatement, i, schema.getColumnType (m_PrimaryKeys [i]), data [m_PrimaryKeys [i]]);
			}

			ResultSet rs = m_ExistsStatement.executeQuery ();
			
			try {
				if (rs.next ()) {
					int count = rs.getInt (1);
					
					if (count > 0) {
						return Exists.TRUE;
					}
					
					else {
						return Exists.FALSE;
					}
				}
				
				return Exists.FALSE;
			}

			finally {
				rs.close ();
			}
		}

	    catch (SQLException ex) {
		    getLog().error ("Error processing record: " + ex);
		    return new Exists (ex);
	    }
	}

	/**
	 * Binds every value in column order using the cached types. Unbatched inserts run at once and
	 * go to processFail on error. A failed batch is only logged and its pending count reset; its
	 * records do not pass through processFail.
	 */
	protected void		insertRecord (DataRecord record)
	{
		Object [] data = record.getData ();

		int i;
		try {
			m_InsertStatement.clearParameters();
			for (i = 0; i < data.length; ++i) {
				PreparedStatementUtil.update (m_InsertStatement, i, m_Types [i], data [i]);
			}

			// With a batch size of 3, records 1 and 2 are only queued; record 3 runs the batch,
			// adds 3 to m_SuccessCount and resets the count.
			if (m_BatchSize > 1) {
				m_InsertStatement.addBatch ();
				++m_RecordCount;

				if (m_RecordCount == m_BatchSize) {
					try {
						m_InsertStatement.executeBatch ();
						
						if (! m_AutoCommit) {
							m_Connection.commit ();
						}

						m_SuccessCount += m_RecordCount;
						m_RecordCount = 0;
					}

					catch (SQLException ex) {
						getLog().error ("Error processing batch: " + ex);
						m_RecordCount = 0;

						if (getLog ().isInfoEnabled ()) {
							logException ("Error details follow:", ex);
						}
					}
				}
			}

			// send for execution
			else {
				try {
					m_InsertStatement.executeUpdate ();
					++m_SuccessCount;
				}
		
				catch (SQLException ex) {
					processFail (record, "insert", ex);
				}
			}			
		}

		catch (SQLException ex) {
			processFail (record, "insert", ex);
		}
	}

	/**
	 * Parameter order puts the non-key values first and the keys after them: with m_OtherValues
	 * {1,2,4} and m_PrimaryKeys {0,3}, positions 0–2 take columns 1, 2 and 4, and positions 3–4
	 * take columns 0 and 3.
	 */
	protected void		updateRecord (DataRecord record)
	{
		assert (m_UpdateInsert);

		Object [] data = record.getData ();

		try {
			m_UpdateStatement.clearParameters();

			// update other fields first
			for (int i = 0; i < m_OtherValues.length; ++i) {
				PreparedStatementUtil.update (m_UpdateStatement, i, m_Types [m_OtherValues [i]], data [m_OtherValues [i]]);
			}

			// update primary keys
			for (int i = 0; i < m_PrimaryKeys.length; ++i) {
				PreparedStatementUtil.update (
					m_UpdateStatement, m_OtherValues.length + i, m_Types [m_PrimaryKeys [i]], data [m_PrimaryKeys [i]]);
			}

			try {
				m_UpdateStatement.executeUpdate ();
				++m_SuccessCount;
			}
	
			catch (SQLException ex) {
				processFail (record, "update", ex);
			}
		}

		catch (SQLException ex) {
			processFail (record, "update", ex);
		}
	}

	/**
	 * Every call counts one failure. With an error store, the record is written there with the
	 * operation name and the exception message, or an empty string when there is no exception;
	 * without one, it is only logged.
	 */
	protected void		processFail (DataRecord rec, String operation, SQLException ex)
    {
		++m_FailCount;
    	
	    if (m_Errors != null) {
		    DataSchema errSchema = m_ErrorSource.getSchema ();
		    Object [] data = new Object [errSchema.getColumnCount ()];
    		
		    // The copy length, data.length - 2, equals the source column count, because initErrors
		    // appended exactly two columns.
		    System.arraycopy (rec.getData (), 0, data, 0, data.length - 2);
		    data [data.length - 2] = operation;
		    data [data.length - 1] = (ex != null) ? ex.getMessage () : "";

		    DataRecord err = new DataRecord (errSchema, data);
		    m_Errors.processRecord (err);
	    }

		else {
			getLog().error ("Error processing record: " + ex);
		}
	}

	/**
	 * Runs one-off drop, create or delete SQL on a plain Statement, which is closed even when
	 * execution fails.
	 */
	private void		exec (String sql) throws SQLException
	{
		getLog ().debug (sql);
		Statement stmt = m_Connection.createStatement ();
		try {
			stmt.execute (sql);
		}
		finally {
			stmt.close ();
		}
	}

	/**
	 * Commits before closing when auto-commit is off; the connection is closed and nulled even if
	 * closing a statement or the commit fails, so a second call does nothing.
	 */
	protected void		closeConnection () throws SQLException
	{
		if (m_Connection != null) {
			try {
				if (m_InsertStatement != null) m_InsertStatement.close ();
				if (m_UpdateStatement != null) m_UpdateStatement.close ();
				if (m_ExistsStatement != null) m_ExistsStatement.close ();
				if (! m_AutoCommit) m_Connection.commit ();
			}

			finally {
				m_Connection.close ();
				m_Connection = null;
			}
		}
	}

	/**
	 * Logs the exception text in 200-character lines (450 characters give lines of 200, 200 and
	 * 50), then follows the getNextException chain, stopping when the next exception is the same
	 * object.
	 */
	private void		logException (String msg, SQLException ex)
	{
		getLog().info (msg);

		String exString = ex.toString ();

		while (exString.length () > 200) {
			String part = exString.substring (0, 200);
			getLog().info ("--" + part);
			exString = exString.substring (200);
		}

		getLog().info ("--" + exString);

		SQLException ex2 = ex.getNextException ();

		if ((ex2 != null) && (ex2 != ex)) logException ("Next error follows:", ex2);
	}
	
	/**
	 * Subclasses supply the connection and the logger used throughout; the static m_Log is used
	 * only for the endData summary.
	 */
	protected abstract Connection	openConnection () throws DataException;
	public abstract Logger			getLog ();
	
	protected PushContext m_Context;
	
    private DataType[]          	m_Types;
    private String              	m_Name;

    private DataStore           	m_DataStore;
    protected boolean           	m_AutoCommit;
    protected boolean           	m_UpdateInsert;
    /**
     * Records queued in the current batch and not yet executed.
     */
    protected int               	m_RecordCount;
    /**
     * Taken from the builder, then forced to 1 by update-insert or an error store.
     */
    protected int               	m_BatchSize;
    protected String            	m_TableName;
    protected boolean           	m_Exists;
    protected boolean           	m_Append;
    
    protected Connection        	m_Connection;
    protected PreparedStatement 	m_ExistsStatement;
    protected PreparedStatement 	m_InsertStatement;
    protected PreparedStatement 	m_UpdateStatement;
    
    protected String            	m_ErrorStoreURL;
    protected int               	m_SuccessCount;
    protected int               	m_FailCount;
    protected XMLDataStore        	m_Errors;
    protected ErrorSource       	m_ErrorSource;

	protected String 				m_Driver;
	protected String				m_Dialect;
    
    private String              	m_DropSQL, m_CreateSQL, m_DeleteSQL, m_InsertSQL, m_ExistsSQL;
    private String					m_UpdateSQL;
    /**
     * Schema column indexes of the key columns, in the builder's key order, which is also their
     * parameter order.
     */
    private int []					m_PrimaryKeys;
    private int []					m_OtherValues;
    
    private static final Logger	m_Log = Logger.getLogger (BaseJDBCDataStore.class);
}
