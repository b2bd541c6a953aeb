/*
 * Builds a JDOM Document that lists a database's tables and views, with or without their columns,
 * from JDBC DatabaseMetaData. The public methods take either a JDBCConnector or an open
 * Connection. A connector is first checked for unresolved substitutions, then used to open a
 * connection that is closed once reading ends; a Connection passed in is left open. Tables and
 * views come from separate getTables queries. buildColumns first loads each table's primary and
 * foreign keys into maps keyed by column name, then walks getColumns and attaches key, nullability
 * and remarks elements to each column. SQLExceptions are wrapped in DataException at the public
 * methods, a column failure for one table is logged and that table is skipped, and key-loading
 * failures leave the key maps empty or partial.
 */
package com.alvator.data2;

import com.alvator.data2.attributes.Comments;
import com.alvator.data2.attributes.ForeignKey;
import com.alvator.data2.attributes.Nullable;
import com.alvator.data2.attributes.PrimaryKey;
import com.alvator.data2.datasource.jdbc.JDBCConnector;
import org.jdom2.Document;
import org.jdom2.Element;
import com.alvator.util.StringUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is only responsible for building a Document that contains the metadata
 * for a database.  This Document may be used on the client for display to users.
 */
public class JDBCMetadata {
   /**
    * Return a Document which contains the metadata for the database.
    * @param conn the connector to use to retrieve metadata
    * @return a Document object
    */
   public static Document getMetadata(JDBCConnector conn) throws DataException {
      // Checks before any connection is opened, so a connector with unresolved substitutions never
      // reaches the database.
      verifyParams(conn);
      try {
         Connection c = conn.getConnection(new ArgumentMap.CallbackMap());
         try {
            return getMetadata(c);
         } finally {
            // This method opened the connection, so it closes it in finally, even when building
            // fails; the Connection overload it delegates to leaves the connection open.
            c.close();
         }
      } catch(SQLException ex) {
         throw new DataException("Error reading metadata: " + ex, ex);
      }
   }

   /**
    * Return a Document which contains the metadata for the database.
    * @param c the connection to use to retrieve metadata.  The connection is <b>not closed</b>.
    * @return a Document object
    */
   public static Document getMetadata(Connection c) throws DataException {
      try {
         // Table, view and column elements built below use the same datasource namespace as this
         // root.
         Element root = new Element("metadata", Data2Constants.NS_DATASOURCE);
         DatabaseMetaData metadata = c.getMetaData();
         // Tells the client how to quote identifiers; under JDBC a driver without quoting reports
         // a single space.
         root.setAttribute("identifier-quote-string", metadata.getIdentifierQuoteString());
         buildTablesAndColumns(metadata, root);
         return new Document(root);
      } catch(SQLException ex) {
         throw new DataException("Error reading metadata: " + ex, ex); 
      }
   }

   /**
    * Return a Document which contains the table metadata for the database.  Contrast to
    * <code>getMetadata()</code> which returns all metadata including columns.
    * @param conn the connector to use to retrieve metadata
    * @return a Document object
    */
   public static Document getTableMetadata(JDBCConnector conn) throws DataException {
      verifyParams(conn);
      try {
         Element root = new Element("metadata", Data2Constants.NS_DATASOURCE);
         // Unlike getMetadata, the root is created before connecting, and the Document is built
         // only after the connection is closed.
         Connection c = conn.getConnection(new ArgumentMap.CallbackMap());
         try {
            DatabaseMetaData metadata = c.getMetaData();
            root.setAttribute("identifier-quote-string", metadata.getIdentifierQuoteString());
            buildTables(metadata, root);
         } finally {
            c.close();
         }
         return new Document(root);
      } catch(SQLException ex) {
         throw new DataException("Error reading table metadata: " + ex, ex); 
      }
   }
   
   /**
    * Return a Document which contains the column metadata for the database.
    * @param conn the connector to use to retrieve metadata
    * @param catalog the catalog of the table (may be <code>null</code>)
    * @param schema the schema of the table (may be <code>null</code>)
    * @param table the name of the table
    * @return a Document object
    */
   public static Document getColumnMetadata(JDBCConnector conn, String catalog, String schema, String table) 
      throws DataException 
   {
      // The root is created without a namespace, unlike the table elements that getMetadata
      // builds.
      Element root = new Element("table");
      // Null arguments leave the attribute out, so fillInColumnMetadata reads them back as null;
      // JDBC treats a null catalog or schema as not narrowing the column search.
      if(catalog != null) root.setAttribute("catalog", catalog);
      if(schema != null) root.setAttribute("schema", schema);
      if(table != null) root.setAttribute("name", table);
      fillInColumnMetadata(conn, root);
      return new Document(root);
   }

   /**
    * Fill in column metadata within an existing table metadata element.  The
    * table metadata element must already contain <code>catalog</code>, 
    * <code>schema</code>, and <code>name</code> attributes.
    * @param conn the connector to use to retrieve metadata
    * @param table the table element (must have <code>catalog</code>, 
    * <code>schema</code>, and <code>name</code> attributes) 
    */
   public static void fillInColumnMetadata(JDBCConnector conn, Element table) 
      throws DataException
   {
      verifyParams(conn);
      // Absent attributes give null fields here.
      TableIdentifier tableId = new TableIdentifier();
      tableId.catalog = table.getAttributeValue("catalog");
      tableId.schema = table.getAttributeValue("schema");
      tableId.table = table.getAttributeValue("name");
      try {
         Connection c = conn.getConnection(new ArgumentMap.CallbackMap());
         try {
            DatabaseMetaData metadata = c.getMetaData();
            buildColumns(metadata, table, tableId);
         } finally {
            c.close();
         }
      } catch(SQLException ex) {
         throw new DataException("Error reading column metadata: " + ex, ex); 
      }
   }
   
   /**
    * Collects the connector's remaining substitution parameters into a fresh ArgumentMap. Each one
    * is logged by name, and the count goes into the exception; for example, two unresolved
    * parameters give two log lines and "JDBCConnector has 2 unresolved substitutions."
    */
   private static void verifyParams(JDBCConnector conn) throws DataException {
      ArgumentMap map = new ArgumentMap();
      conn.extractParameters(map);
      List<Parameter> params = map.getParameters();
      int sz = params.size();
      if(sz > 0) {
         for(Parameter p : params) {
            m_Log.error("Unresolved substitution: " + p.getName());
         }
         throw new DataException("JDBCConnector has " + sz + " unresolved substitutions.");
      }
   }
   
   private static void buildTablesAndColumns(DatabaseMetaData metadata, Element root)
      throws SQLException
   {
      // Tables are read before views, so every table element comes before every view element under
      // the root.
      buildStructAndColumns(metadata, root, "table", "TABLE");
      buildStructAndColumns(metadata, root, "view", "VIEW");
   }

   private static void buildTables(DatabaseMetaData metadata, Element root)
      throws SQLException
   {
      buildStruct(metadata, root, "table", "TABLE");
      buildStruct(metadata, root, "view", "VIEW");
   }

   private static void buildStructAndColumns(DatabaseMetaData metadata, Element root, 
      String type, String filter) 
      throws SQLException
   {
      // Null catalog, schema and name pattern match every object of the filter type in all
      // catalogs and schemas.
      ResultSet tables = metadata.getTables(null, null, null, new String[] {filter});
      while(tables.next()) {
         Element table = new Element(type, Data2Constants.NS_DATASOURCE);
         TableIdentifier ti = new TableIdentifier();
         ti.catalog = tables.getString("TABLE_CAT");
         ti.schema = tables.getString("TABLE_SCHEM");
         ti.table = tables.getString("TABLE_NAME");
         // The helper skips null values; a driver with no catalogs reports a null TABLE_CAT, so no
         // catalog attribute is written.
         setAttribute(table, "catalog", ti.catalog);
         setAttribute(table, "schema", ti.schema);
         setAttribute(table, "name", ti.table);
         // The table element is attached before its columns are read, so it stays in the Document
         // when column loading fails.
         root.addContent(table);
         // A failure for one table is logged and the loop moves on to the next table instead of
         // aborting the listing.
         try {
            buildColumns(metadata, table, ti);
         } catch(SQLException ex) {
            m_Log.error("Can't load columns for " + ti.table, ex);
         }
      }
      tables.close();
   }

   /**
    * Same walk as buildStructAndColumns, but it writes only the catalog, schema and name of each
    * table.
    */
   private static void buildStruct(DatabaseMetaData metadata, Element root,
      String type, String filter)
      throws SQLException
   {
      ResultSet tables = metadata.getTables(null, null, null, new String[] {filter});
      while(tables.next()) {
         Element table = new Element(type, Data2Constants.NS_DATASOURCE);
         TableIdentifier ti = new TableIdentifier();
         ti.catalog = tables.getString("TABLE_CAT");
         ti.schema = tables.getString("TABLE_SCHEM");
         ti.table = tables.getString("TABLE_NAME");
         setAttribute(table, "catalog", ti.catalog);
         setAttribute(table, "schema", ti.schema);
         setAttribute(table, "name", ti.table);
         root.addContent(table);
      }
      tables.close();
   }

   private static void buildColumns(DatabaseMetaData metadata, Element table, 
      TableIdentifier id)
      throws SQLException
   {
      // Keys are loaded before the column walk so each column can look up its key by name; these
      // loaders swallow SQLExceptions, so the maps may be empty.
      Map<String, PrimaryKey> pkeys = loadPrimaryKeys(metadata, id);
      Map<String, ForeignKey> fkeys = loadForeignKeys(metadata, id);
      // getColumns takes schema and table as search patterns, so '_' and '%' in real names are
      // escaped to match literally. The catalog is not a pattern and is passed as is; with escape
      // "\" the table "MY_TAB" becomes "MY\_TAB".
      String escape = getSearchStringEscape(metadata);
      ResultSet columns = metadata.getColumns(id.catalog, safe(escape, id.schema), 
         safe(escape, id.table), null);
      try {
      while(columns.next()) {
         Element col = new Element("column", Data2Constants.NS_DATASOURCE);
         String colName = columns.getString("COLUMN_NAME");
         setAttribute(col, "name", colName);
         // DATA_TYPE is a java.sql.Types code, stored as its decimal string.
         setAttribute(col, "type", String.valueOf(columns.getInt("DATA_TYPE")));
         setAttribute(col, "type-name", columns.getString("TYPE_NAME"));
         setAttribute(col, "size", String.valueOf(columns.getInt("COLUMN_SIZE")));
		 String defaultValue = columns.getString("COLUMN_DEF");
		 if (defaultValue != null) {
			 setAttribute(col, "default", defaultValue);
		 }
		 // columnNullableUnknown adds no Nullable child, so its absence means the driver did not
		 // say.
		 int nullable = columns.getInt("NULLABLE");
	     if (nullable == DatabaseMetaData.columnNullable) {
		    col.addContent(new Nullable(true).getElement());
	     } else if (nullable == DatabaseMetaData.columnNoNulls){
		    col.addContent(new Nullable(false).getElement());
	     }
         String comments = columns.getString("REMARKS");
         // Remarks are added only when StringUtil.notEmpty accepts them.
         if(StringUtil.notEmpty(comments)) {
            col.addContent(new Comments(comments).getElement());
         }
         // Lookup is by exact COLUMN_NAME, because the key maps are case-sensitive HashMaps.
         if(pkeys.containsKey(colName)) {
            col.addContent(pkeys.get(colName).getElement());
         }
         if(fkeys.containsKey(colName)) {
            col.addContent(fkeys.get(colName).getElement());
         }
         table.addContent(col);
      }
      } finally {
         // The column cursor is closed even if reading a row throws.
         columns.close();
      }
   }

   /**
    * getPrimaryKeys takes plain names, not patterns, so the unescaped identifier is used. On
    * SQLException the entries collected so far are returned.
    */
   private static Map<String, PrimaryKey> loadPrimaryKeys(DatabaseMetaData metadata, TableIdentifier id) {
      Map<String, PrimaryKey> pkeys = new HashMap<String, PrimaryKey>();
      try {
         ResultSet keys = metadata.getPrimaryKeys(id.catalog, id.schema, id.table);
         if(keys != null) {
            while(keys.next()) {
               String keyCol = keys.getString("COLUMN_NAME");
               int seq = keys.getInt("KEY_SEQ");
               String keyName = keys.getString("PK_NAME");
               // A compound key yields one entry per column with its position; key (A, B) maps A
               // to seq 1 and B to seq 2.
               pkeys.put(keyCol, new PrimaryKey(seq, keyName));
            }
            keys.close();
         }
      } catch(SQLException e) {}
      return pkeys;
   }

   private static Map<String, ForeignKey> loadForeignKeys(DatabaseMetaData metadata, TableIdentifier id) {
      Map<String, ForeignKey> fkeys = new HashMap<String, ForeignKey>();
      try {
         // Imported keys are this table's foreign-key columns and the primary-key columns they
         // reference.
         ResultSet keys = metadata.getImportedKeys(id.catalog, id.schema, id.table);
         if(keys != null) {
            while(keys.next()) {
               String pkTable = keys.getString("PKTABLE_NAME");
               String pkColumn = keys.getString("PKCOLUMN_NAME");
               String fkTable = keys.getString("FKTABLE_NAME");
               // This check runs only when assertions are enabled.
               assert(fkTable.equals(id.table));
               String fkColumn = keys.getString("FKCOLUMN_NAME");
               int seq = keys.getInt("KEY_SEQ");
               String name = keys.getString("FK_NAME");
               int updateRule = keys.getInt("UPDATE_RULE");
               int deleteRule = keys.getInt("DELETE_RULE");
               // If one column belongs to two foreign keys, the later row replaces the earlier
               // one.
               fkeys.put(fkColumn, 
                  new ForeignKey(pkTable, pkColumn, seq, name, updateRule, deleteRule));
            }
            keys.close();
         }
      } catch(SQLException e) {}
      return fkeys;
   }
   
   /**
    * Nulls are skipped, so missing metadata leaves the attribute absent instead of set.
    */
   private static void setAttribute(Element e, String name, String value) {
      if(value != null) e.setAttribute(name, value);
   }
   
   private static String getSearchStringEscape(DatabaseMetaData metadata) 
      throws SQLException
   {
      // collapse a doubled escape string; a driver without one escapes nothing
      String escape = metadata.getSearchStringEscape();
      return (escape == null) ? "" : escape.replace("\\\\", "\\");
   }

   /**
    * Puts the escape string before each '_' and '%'. Underscores are handled first, so an escape
    * inserted for '%' is not escaped again; "A_B%" with "\" becomes "A\_B\%". Null passes through,
    * and an empty escape leaves the name unchanged.
    */
   private static String safe(String escape, String s) {
      if(s == null) return s;
      String ret = s.replace("_", escape + "_");
      ret = ret.replace("%", escape + "%");
      return ret;
   }

   /**
    * One logger serves every static method here.
    */
   private static final Logger m_Log = Logger.getLogger(JDBCMetadata.class);
}
