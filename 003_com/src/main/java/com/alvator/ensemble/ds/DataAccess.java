/*
 * Carries out the IDataAccess operations by calling data sources, JDBC metadata and the panel
 * directly. Schema inference and SQL timing each build a fresh DefaultPushContext whose parameters
 * are the given values. Timing pushes the whole result into a StatisticsListener and returns its
 * statistics. Panel actions are forwarded to DSPanel, and the lookup methods return the given
 * source, or the composite's source for a graph object.
 */
package com.alvator.ensemble.ds;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.IDataSource;
import com.alvator.data2.JDBCMetadata;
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
import com.alvator.ensemble.canvas.ResultGO;
import org.jdom2.Document;

import java.util.Map;

public class DataAccess implements IDataAccess 
{

	@Override
	public void loadData(DataTable t, String ds, IDataSource src, DataStore store, PushContext cxt) {
		// All loading is left to the LoadDataWorker built here; this method returns nothing and
		// does not wait for it.
		new LoadDataWorker(t,src,store,cxt);
	}
	
	@Override
	public DataSchema inferSchema(JDBCDataSource src, Map<String,String> values) throws DataException 
	{
        DefaultPushContext cxt = new DefaultPushContext();
        // The given values become the context's parameters for the source to use while inferring.
        cxt.setParameters(values);
        
        return src.inferSchema(cxt);
	}
	
	@Override
	public DataSchema inferSchema(OLAPDataSource src, Map<String,String> values) throws DataException 
	{
        DefaultPushContext cxt = new DefaultPushContext();
        cxt.setParameters(values);
        
        return src.inferSchema(cxt);
	}
	
    @Override
    public DataSchema inferSchema(GoogleSpreadsheetDataSource src, Map<String,String> values) throws DataException 
    {
        DefaultPushContext cxt = new DefaultPushContext();
        cxt.setParameters(values);
        
        return src.inferSchema(cxt);
    }
   
    @Override
    public StatisticsListener.Statistics timeSQL(JDBCDataSource src, Map<String,String> values) throws DataException
    {
    	DefaultPushContext cxt = new DefaultPushContext();
        cxt.setParameters(values);
        // Every record of a full push passes through the listener, so the statistics cover the
        // whole result.
        StatisticsListener counter = new StatisticsListener();
        src.pushTo(cxt, counter);
        return counter.getStatistics();
    }
    
    @Override
    public StatisticsListener.Statistics timeSQL(OLAPDataSource src, Map<String,String> values) throws DataException
    {
    	DefaultPushContext cxt = new DefaultPushContext();
        cxt.setParameters(values);
        StatisticsListener counter = new StatisticsListener();
        src.pushTo(cxt, counter);
        return counter.getStatistics();
    }
    
    @Override
    public void verifyConnectionPool(ConnectionPool pool) throws DataException
    {
    	try
    	{
    	// Borrowing one connection and closing it at once checks that the pool can connect. Any
    	// Throwable, errors included, becomes a DataException that keeps the cause.
    	pool.getConnection().close();
    	}
    	catch(Throwable t)
    	{
    		throw new DataException("Verification failed: "+t,t);
    	}
    }
    
    @Override
    public void generateData(DSPanel panel, DataStoreGO go)
	{
    	panel.generate(go);
	}
    
    @Override
    public void viewData(DSPanel panel, InOutGO go)
	{
       // Data stores and results each have their own viewer; any other in/out object falls back to
       // the generic view.
       if (go instanceof DataStoreGO)
       	   panel.viewDataStore((DataStoreGO)go);
       else if (go instanceof ResultGO)
           panel.viewResult((ResultGO)go);
       else
           panel.view(go);
	}

    @Override
	public IDataSource getDataSource(String name, IDataSource src) {
		return src;
	}
	
    @Override
	public IDataSource loadData(CompositeDataSource csrc,InOutGO go,Map<String,String> values) throws DataException {
		// The composite resolves the source for go itself; the values map is not applied here.
		return csrc.getDataSource(go);
	}
	
    @Override	
	public Document getMetadata(JDBCConnector conn) throws DataException {
		// The three metadata calls each delegate to JDBCMetadata with the same connector.
		return JDBCMetadata.getMetadata(conn);
	}
	
    @Override 	
	public Document getTableMetadata(JDBCConnector conn) throws DataException {
		return JDBCMetadata.getTableMetadata(conn);
	}
	
    @Override 
	public Document getColumnMetadata(JDBCConnector conn, String catalog, String schema,String table) throws DataException {
		return JDBCMetadata.getColumnMetadata(conn, catalog, schema,table);
	}
}
