package com.alvator.ensemble.ds;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.data2.datasource.google.spreadsheet.GoogleSpreadsheetDataSource;
import com.alvator.data2.datasource.jdbc.JDBCConnector;
import com.alvator.data2.datasource.jdbc.JDBCDataSource;
import com.alvator.data2.datasource.olap4j.OLAPDataSource;
import com.alvator.data2.pool.ConnectionPool;
import com.alvator.ensemble.canvas.DataStoreGO;
import com.alvator.ensemble.canvas.InOutGO;
import org.jdom2.Document;

import java.util.Map;

/**
 * Data operations used by the data source panels: loading and viewing data, inferring schemas,
 * timing queries, checking connection pools and reading JDBC metadata. Failures come back as
 * DataException where it is declared.
 */
public interface IDataAccess {

    /**
     * loads the data from jds and sends it to the dataTable pusher.
     */
    void loadData(final DataTable dataTable, final String pushContextName,
                  final IDataSource jds, final DataStore store, final PushContext pushContext);

    /**
     * infers the schema that would be returned from the given JDBC data source.
     *
     * @param jc the data source to use.
     * @param params contains the runtime parameters.
     */
    DataSchema inferSchema(JDBCDataSource jc, Map<String,String> params) throws DataException;

    /**
     * infers the schema that would be returned from the given data source.
     * @param src
     * @return the inferred schema.
     */
    DataSchema inferSchema(GoogleSpreadsheetDataSource src, final Map<String, String> params) throws DataException;

    /** infers the schema from an OLAP Data Source */
    DataSchema inferSchema(OLAPDataSource ods, final Map<String, String> params) throws DataException;

    /**
     * times a SQL query on the given JDBC data source.
     */
    StatisticsListener.Statistics timeSQL(JDBCDataSource jc, final Map<String, String> params) throws DataException;

    /** times an MDX query on an OLAP Data Source */
    StatisticsListener.Statistics timeSQL(OLAPDataSource ods, final Map<String, String> params) throws DataException;

    /**
     * Verify a connection pool.
     * @param pool - the pool to verify
     * @throws DataException  if the connection failed
     */
    void verifyConnectionPool(final ConnectionPool pool) throws DataException;


    /** generates the data of the DataStoreGO. */
    void generateData(DSPanel panel, DataStoreGO go) throws DataException;

    /**
     * views the data of the given node.
     */
    void viewData(DSPanel panel, InOutGO go) throws DataException;

    IDataSource getDataSource(String name, IDataSource src);

    /**
     * Loads the data of a node in a composite data source, using the given parameter values.
     */
    IDataSource loadData(CompositeDataSource dataSource, InOutGO go, final Map<String, String> params) throws DataException;

    /**
     * The metadata methods return what they read through the connector as a Document.
     */
    Document getMetadata(JDBCConnector jc) throws DataException;

    Document getTableMetadata(JDBCConnector jc) throws DataException;

    Document getColumnMetadata(JDBCConnector jc, String pattern, String schemaName, String tableName) throws DataException;
}
