/*
 * Builds a JDBCDataSource from an IModel tree of named properties. load reads the name and the
 * column list under the Dataschema child, creates the source and maps schema columns to result set
 * columns by position. It then picks a driver or JNDI connector from the Type property and copies
 * the SQL, row limit, callable flag, OUT type and IN parameters through the source's setters.
 * loadSchema turns each child model into one named, typed column.
 */
package com.alvator.data2.datasource.jdbc;

import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.legacy.sav.IModel;

import java.io.File;
import java.util.Properties;

public class JDBCDataSourceLoader
    implements JDBCConstants 
{
    public static final String NAME = "Name";
    public static final String TYPE = "Type";
    public static final String DESCRIPTION = "Description";
    public static final String DATASCHEMA = "Dataschema";
    public static final String RESOURCE_NAME = "resource name";
    public static final String JDBC_DRIVER = "JDBC Driver";
    public static final String DATABASE_URL = "Database URL";
    public static final String USERNAME = "Username";
    public static final String PASSWORD = "Password";
    public static final String SQL = "SQL";
    public static final String MAX_ROWS = "Maximum No. of Rows";
    public static final String CALLABLE_STATEMENT = "Callable Statement";
    public static final String OUT_TYPE = "OUT Type";
    public static final String IN_PARAMETERS = "IN Parameters";
    public static final String JDBC_PARAMETERS = "Parameters";
    public static final String TYPE_JDBC = "JDBC Data Source";
    
    public static JDBCDataSource load(IModel model, Properties props) {
        String name = model.getPropertyValue(NAME);
        DataSchema schema = JDBCDataSourceLoader.loadSchema(model.getModel(DATASCHEMA));
        JDBCDataSource src = new JDBCDataSource(name, schema);
        int count = schema.getColumnCount();
        int[] indices = new int[count];
        // Schema column i reads result set column i+1, so three columns give {1, 2, 3}. The counts
        // match by construction, so setResultSetIndices does not throw.
        for (int i = 0; i < count; i++) indices[i] = i+1;
        src.setResultSetIndices(indices);
        // Only the exact Type value "JDBC Data Source" selects a driver connector. Any other or
        // missing value builds a JNDI connector, which takes its context factory from the JDBC
        // Driver property.
        if (TYPE_JDBC.equals(model.getPropertyValue(TYPE))) {
            JDBCConnector.Driver conn = new JDBCConnector.Driver();
            conn.driver = model.getPropertyValue(JDBC_DRIVER);
            conn.url = model.getPropertyValue(DATABASE_URL);
            conn.user = model.getPropertyValue(USERNAME);
            conn.pass = model.getPropertyValue(PASSWORD);
            src.setConnector(conn);
        }
        else {
            JDBCConnector.JNDI conn = new JDBCConnector.JNDI();
            conn.contextFactory = model.getPropertyValue(JDBC_DRIVER);
            conn.url = model.getPropertyValue(DATABASE_URL);
            conn.user = model.getPropertyValue(USERNAME);
            conn.pass = model.getPropertyValue(PASSWORD);
            conn.resourceName = model.getPropertyValue(RESOURCE_NAME);
            src.setConnector(conn);
        }
        src.setSQL(model.getPropertyValue(SQL));
        src.setMaxRows(model.getPropertyValue(MAX_ROWS));
        // Only the exact text "true" turns callable mode on.
        src.setCallableStatement("true".equals(model.getPropertyValue(CALLABLE_STATEMENT)));
        src.setOutTypeValue(model.getPropertyValue(OUT_TYPE));
        // The IN parameters text is parsed as comma-separated type,value pairs.
        src.setInParameters(model.getPropertyValue(IN_PARAMETERS));
        return src;
    }

    /**
     * Each child model is one column, named by its "Field Name" property and typed by looking up
     * "Return Type". Every schema built here gets the same fixed timestamp format with a two-digit
     * year.
     */
    public static DataSchema loadSchema(IModel model) {
        int len = model.getModelCount();
        String[] cols = new String[len];
        DataType[] types = new DataType[len];
        for (int i=0; i<len; i++) {
            IModel column = model.getModel(i);
            cols[i] = column.getPropertyValue("Field Name");
            types[i] = DataType.getInstance(column.getPropertyValue("Return Type"));
        }
        DataSchema schema = new DataSchema(true, cols, types);
        schema.setTimestampFormat("MM/dd/yy HH:mm:ss");
        return schema;
    }

    public static JDBCDataSource load(File f) {

        return null;
    }
}
