/*
 * Builds the SQL text for writing a data schema to one database table: CREATE, INSERT, an
 * existence check, UPDATE, DELETE and DROP. getBuilder picks a Dialect, which supplies column type
 * names, table options and the batch size. The constructor reads the identifier quote, catalog
 * separator and primary keys from the connection metadata once and does not keep the connection.
 * Every table and column name passes through sqlName for quoting, and the key-based statements
 * return null when no primary key was read.
 */
package com.alvator.data2.output.sql;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.util.StrBuffer;
import com.alvator.util.StringUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class BasicSQLBuilder implements ISQLBuilder {
    
    /**
     * Resolves the dialect in three steps: the explicitly named dialect if it is registered, else
     * the one mapped to the driver name, else the configured default. An unregistered explicit
     * name falls through to the driver lookup rather than failing; DataException is thrown only
     * when no step yields a registered dialect.
     */
    public static ISQLBuilder getBuilder (Connection conn,
            String driver, String dialect, String tableName, DataSchema schema)
            throws DataException {
        if (StringUtil.notEmpty(dialect)) {
            // if a dialect was named explicitly, use it
            Dialect d = Dialect.getInstance(dialect);
            if (d != null) {
                return new BasicSQLBuilder(conn, d, tableName, schema);
            }
        }
        String inferredDialect = Dialect.getDriverDialect(driver);
        if (StringUtil.isEmpty(inferredDialect)) {
            // if unknown driver, use the default
            inferredDialect = Dialect.getDefaultDialect();
        }
        Dialect d = Dialect.getInstance(inferredDialect);
        if (d != null) {
            return new BasicSQLBuilder(conn, d, tableName, schema);
        }
        throw new DataException("No dialect found for driver=\"" +
                driver + "\" and dialect=\"" + dialect + "\"");
    }
    
    protected BasicSQLBuilder (Connection conn, Dialect d,
            String tableName, DataSchema schema) throws DataException {
        assert d != null;
        m_Dialect = d;
        m_TableName = tableName;
        m_Schema = schema;
        // A failure reading the quote string or the separator aborts construction, while a failure
        // reading keys only leaves the key list empty.
        try {
            DatabaseMetaData metadata = conn.getMetaData();
            m_IdentifierQuote = metadata.getIdentifierQuoteString();
            m_CatalogSeparator = metadata.getCatalogSeparator();
            
            // try to read the primary key info
            try {
            	m_PrimaryKeys = getPrimaryKeys(metadata);
            } catch (SQLException ex) {
            	m_Log.info("unable to read primary keys of table " + tableName);
            	m_PrimaryKeys = new ArrayList<String>();
            }
        } catch (SQLException ex) {
            throw new DataException ("Unable to query metadata", ex);
        }
    }
    
    @Override
    public List<String> getPrimaryKeys(){
    	return m_PrimaryKeys;
    }
    
    /**
     * Asks the metadata for the key columns of the table, split into schema and table name, with a
     * null catalog. Any error is logged, and the columns read so far, possibly none, are returned.
     */
    private List<String> getPrimaryKeys(DatabaseMetaData metadata) throws SQLException {
    	List<String> ret = new ArrayList<String>();
    	try
    	{
	        String[] ss = splitSchemaName (m_TableName);
	    	ResultSet keys = metadata.getPrimaryKeys(null, ss[0], ss[1]);
	    	try
	    	{
	    		if (keys == null) {
	                return null;
	            }
	    		while(keys.next()) {
	            	ret.add(keys.getString("COLUMN_NAME"));
	            }
	    	}
	        finally {
	            // make sure the ResultSet is closed
	            keys.close();
	        }
    	}
    	catch(Throwable ex)
    	{
    		m_Log.warn("Can't read primary keys for " + m_TableName + " : " + ex, ex);
    	}
    	return ret;
    }
    
    @Override
    public Dialect getDialect () {
        return m_Dialect;
    }
    
    @Override
    public int getBatchSize () {
        // Reads the dialect's batchSize attribute, possibly inherited: "500" gives 500, while a
        // missing or non-numeric value gives 0.
        String sz = m_Dialect.getAttribute(Dialect.BATCH_SIZE);
        if (StringUtil.notEmpty(sz)) {
            try {
                return Integer.parseInt(sz);
            } catch (NumberFormatException ex) {
                m_Log.warn ("Can't convert batch size to int: \"" +
                        sz + "\"");
                return 0;
            }
        } 
        return 0;
    }
    
    @Override
    public String createString() {
        // With options "TEMPORARY" and columns a and b this yields CREATE TEMPORARY TABLE "t"("a"
        // T1, "b" T2). T1 and T2 are the dialect's names for each column's type, and the quote
        // mark shown depends on the metadata.
        StrBuffer sb = new StrBuffer();
        sb.append("CREATE ");
        String options = m_Dialect.getAttribute(Dialect.TABLE_OPTIONS);
        if (StringUtil.notEmpty(options)) {
            sb.append(options);
            sb.append(' ');
        }
        sb.append("TABLE ");
        sb.append(sqlName(m_TableName));
        sb.append("(");
        int count = m_Schema.getColumnCount();
        for (int i = 0; i < count; i++) {
            sb.append(sqlName(m_Schema.getColumnName(i)));
            sb.append(" ");
            sb.append(m_Dialect.getTypeName(m_Schema.getColumnType(i)));
            if (i < count - 1) {
                sb.append(", ");
            }
        }
        sb.append(")");
        return sb.toString();
    }
    
    @Override
    public String insertString() {
        // With columns a, b and c this yields INSERT INTO "t" ("a", "b", "c") VALUES (?,?,?), so
        // values bind in schema column order.
        int count = m_Schema.getColumnCount();
        StrBuffer sql = new StrBuffer();
        sql.append("INSERT INTO ");
        sql.append(sqlName(m_TableName));
        sql.append(" (");
        for (int i = 0; i < count; i++) {
            sql.append(sqlName(m_Schema.getColumnName(i)));
            if (i < count - 1) {
                sql.append(", ");
            }
        }
        sql.append(") VALUES (");
        for (int i = 0; i < count; i++) {
            sql.append("?");
            if (i < count - 1) {
                sql.append(",");
            }
        }
        sql.append(")");
        return sql.toString();
    }
    
    @Override
    public String existsString() 
    {
    	// either no primary keys, or no where clause.
    	if(m_PrimaryKeys.isEmpty())
    		return null;
    	
    	// With keys id and region this yields SELECT COUNT(*) FROM "t" WHERE "id"=? AND
    	// "region"=?.
    	StrBuffer sql = new StrBuffer();
        // Parameters bind in primary-key order.
        sql.append("SELECT COUNT(*) FROM ");
        sql.append(sqlName(m_TableName));
        sql.append(" WHERE ");
        int klen = m_PrimaryKeys.size();
        for (int k = 0; k < klen; k++) 
        {
            sql.append(sqlName(m_PrimaryKeys.get(k)));
            sql.append("=?");
            if (k < m_PrimaryKeys.size() - 1) 
                sql.append(" AND ");  
        }
    	return sql.toString();
    }
    
    @Override
    public String updateString() 
    {
    	// either no primary keys, or no where clause.
    	if(m_PrimaryKeys.isEmpty())
    		return null;
    	
        // Non-key columns fill SET in schema order, then the keys fill WHERE in key order, and
        // callers must bind in that order. With columns id, name, age and key id this gives UPDATE
        // "t" SET "name"=?, "age"=? WHERE "id"=?.
        List<String> cols = new ArrayList<String>();
        int ilen = m_Schema.getColumnCount();
        for (int i = 0; i < ilen; i++) 
        {
            String name = m_Schema.getColumnName(i);
            // List.contains compares exactly, so a schema column whose case differs from the key
            // name the database reports stays in SET.
            if (! m_PrimaryKeys.contains(name)) 
                cols.add(name);
        }
        // Every column is a key, so there is nothing to set.
        if (cols.isEmpty())
            return null;
        StrBuffer sql = new StrBuffer();
        sql.append("UPDATE ");
        sql.append(sqlName(m_TableName));
        sql.append(" SET ");

        int jlen = cols.size();
        for (int j = 0; j < jlen; j++) 
        {
            sql.append(sqlName(cols.get(j)));
            sql.append("=?");
            if (j < cols.size() - 1) 
                sql.append(", ");
        }
        sql.append(" WHERE ");
        
        int klen = m_PrimaryKeys.size();
        for (int k = 0; k < klen; k++) 
        {
            sql.append(sqlName(m_PrimaryKeys.get(k)));
            sql.append("=?");
            if (k < m_PrimaryKeys.size() - 1) 
                sql.append(" AND ");  
        }
        		
        return sql.toString();
    }
    
    @Override
    public String deleteString() {
    	
    	// There is no WHERE clause, so the statement removes every row of the table.
    	return "DELETE FROM " + sqlName(m_TableName);
    }
    
    @Override
    public String dropString() {
    	
    	return "DROP TABLE " + sqlName (m_TableName);
    }
    
    /**
     * Quotes a table or column name with the metadata quote string. A name that already starts
     * with that quote is returned as is, and an empty quote string makes every name count as
     * quoted, since startsWith("") is true.
     */
    public String sqlName(String name) {
        if (name.startsWith(m_IdentifierQuote)) {
            // assume it's already been quoted
            return name;
        }
        
        // The separator must appear after the first character. Each part is quoted on its own and
        // rejoined with the full separator, so with quote " and separator "." the name
        // sales.orders becomes "sales"."orders". The split uses only the separator's first
        // character.
        if (StringUtil.notEmpty(m_CatalogSeparator) &&
                name.indexOf(m_CatalogSeparator) > 0) {
            // We have catalog/schema
            String[] parts = StringUtil.arrayOfSubstrings (name, 
                    m_CatalogSeparator.charAt(0));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    sb.append(m_CatalogSeparator);
                }
                sb.append(m_IdentifierQuote);
                sb.append(parts[i]);
                sb.append(m_IdentifierQuote);
            }
            return sb.toString();
        }
        return m_IdentifierQuote + name + m_IdentifierQuote;
    }
    
    /**
     * Returns {schema, table} for the primary-key lookup, using the last two parts: with separator
     * ".", cat.sales.orders gives {sales, orders}, and a name without a separator gives {null,
     * name}.
     */
    protected String[] splitSchemaName(String name) {
        if (StringUtil.notEmpty(m_CatalogSeparator) &&
                name.indexOf(m_CatalogSeparator) > 0) {
            // We have catalog/schema
            String [] parts = StringUtil.arrayOfSubstrings (name, 
                    m_CatalogSeparator.charAt(0));
            return new String [] {
                    strip (parts[parts.length - 2]), 
                    strip (parts[parts.length - 1]) 
            };
        } else {
            return new String[] { null, strip (name) };
        }
    }
    
    /**
     * Trims the name and removes one surrounding quote pair, so a quoted orders becomes orders.
     * The length check keeps a lone quote mark from being cut, where its opening and closing quote
     * would overlap.
     */
    private String strip (String s) {
        s = s.trim();
        if (s.startsWith(m_IdentifierQuote) &&
                s.endsWith(m_IdentifierQuote)) {
            int len = m_IdentifierQuote.length();
            if (s.length() >= 2 * len) {
                s = s.substring (len, s.length() - len);
            }
        }
        return s;
    }
    
    
    private Dialect m_Dialect;
    private String m_TableName;
    private DataSchema m_Schema;
    private String m_IdentifierQuote;
    private String m_CatalogSeparator;
    private List<String> m_PrimaryKeys;
    
    private static final Logger m_Log =
            Logger.getLogger(BasicSQLBuilder.class);
}
