/*
 * Connects through DriverManager with the configured driver, URL and credentials, unwraps the
 * connection to an olap4j OlapConnection and runs the MDX query, with both URL and MDX first
 * passed through the push context's substitute. inferSchema and pushTo each open their own
 * connection and close it in a finally block, so every call makes a fresh query. The schema holds
 * one string column per row hierarchy followed by one double column per column position; pushTo
 * uses the stored schema when one is set and otherwise builds it from the cell set. Setters mark
 * the source dirty only when the value really changes.
 */
package com.alvator.data2.datasource.olap4j;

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

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

import org.olap4j.Cell;
import org.olap4j.CellSet;
import org.olap4j.CellSetAxis;
import org.olap4j.OlapConnection;
import org.olap4j.Position;
import org.olap4j.metadata.Member;

/**
 * Runs an MDX query through an olap4j driver and flattens the cell set: one record per row
 * position, the row members' captions first (one string column per row hierarchy), then one number
 * column per column position.
 */
public class OLAPDataSource extends FileBasedDataSource
{
   public String getName() { return m_Name; }
   public void setName(String name) { if (changed(m_Name, name)) { m_Name = name; setDirty(true); } }
   public String getDescription() { return m_Description; }
   public void setDescription(String d) { if (changed(m_Description, d)) { m_Description = d; setDirty(true); } }
   public String getType() { return OLAPDefinition.OLAPTYPE(); }
   public DataSchema getSchema() { return m_Schema; }
   public void setSchema(DataSchema s) { if (changed(m_Schema, s)) { m_Schema = s; setDirty(true); } }
   public String getDriver() { return m_Driver; }
   public void setDriver(String s) { if (changed(m_Driver, s)) { m_Driver = s; setDirty(true); } }
   public String getURL() { return m_URL; }
   public void setURL(String s) { if (changed(m_URL, s)) { m_URL = s; setDirty(true); } }
   public String getUser() { return m_User; }
   public void setUser(String s) { if (changed(m_User, s)) { m_User = s; setDirty(true); } }
   public String getPassword() { return m_Password; }
   public void setPassword(String s) { if (changed(m_Password, s)) { m_Password = s; setDirty(true); } }
   public String getMDX() { return m_MDX; }
   public void setMDX(String s) { if (changed(m_MDX, s)) { m_MDX = s; setDirty(true); } }

   @Override
   public List<Parameter> getParameters()
   {
      // Parameters are taken from both the URL and the MDX, the two strings that connect and query
      // pass through substitute.
      ArgumentMap map = new ArgumentMap();
      map.extractParameters(m_URL);
      map.extractParameters(m_MDX);
      return map.getParameters();
   }

   public DataSchema inferSchema(PushContext cxt) throws DataException
   {
      // connect runs before the try, so a failed connection throws its DataException without
      // reaching close.
      Connection conn = connect(cxt);
      try
      {
         return buildSchema(query(conn, cxt));
      }
      catch (SQLException ex)
      {
         // A SQLException from unwrap or the query is wrapped as a DataException; the finally
         // block still closes the connection.
         throw new DataException("OLAP error: " + ex, ex);
      }
      finally
      {
         close(conn);
      }
   }

   public void pushTo(PushContext cxt, DataListener dl) throws DataException
   {
      Connection conn = connect(cxt);
      try
      {
         CellSet cs = query(conn, cxt);
         // A stored schema wins over the cell set; if its column count differs, extra values are
         // dropped by the i < count checks and missing ones stay null.
         DataSchema schema = m_Schema != null ? m_Schema : buildSchema(cs);
         List<CellSetAxis> axes = cs.getAxes();
         List<Position> cols = axes.get(0).getPositions();
         // With a single axis there are no row positions, so the loop below runs once (nr = 1) and
         // the record holds only the column cells.
         List<Position> rows = axes.size() > 1 ? axes.get(1).getPositions() : null;
         int count = schema.getColumnCount();
         dl.startData(this);
         for (int r = 0, nr = rows == null ? 1 : rows.size(); r < nr; r++)
         {
            Object[] data = new Object[count];
            int i = 0;
            // Row captions fill the first columns, one per member of the row position; a row with
            // members captioned "Q1" and "East" puts them in columns 0 and 1.
            if (rows != null)
               for (Member m : rows.get(r).getMembers())
                  if (i < count)
                     data[i++] = m.getCaption();
            for (Position col : cols)
            {
               // The cell is looked up by column alone on a one-axis result, otherwise by the
               // column and row positions together.
               Cell cell = rows == null ? cs.getCell(col) : cs.getCell(col, rows.get(r));
               // Java takes the index i++ before evaluating the right side, so getColumnType(i -
               // 1) is the type of the slot being written; null cells stay null, others go from
               // double to that column type.
               if (i < count)
                  data[i++] = cell.isNull() ? null : schema.convert(DataType.DOUBLE, cell.getDoubleValue(), schema.getColumnType(i - 1));
            }
            // A false from processRecord stops the loop early, and endData is still sent.
            if (!dl.processRecord(new DataRecord(schema, data)))
               break;
         }
         dl.endData(this);
      }
      catch (SQLException ex)
      {
         throw new DataException("OLAP error: " + ex, ex);
      }
      finally
      {
         close(conn);
      }
   }

   private DataSchema buildSchema(CellSet cs)
   {
      SchemaBuilder sb = new SchemaBuilder(true);
      List<CellSetAxis> axes = cs.getAxes();
      // The string columns are named after the hierarchies of the first row position; the position
      // count check keeps an empty row axis from failing on get(0).
      if (axes.size() > 1 && axes.get(1).getPositionCount() > 0)
         for (Member m : axes.get(1).getPositions().get(0).getMembers())
            sb.add(m.getHierarchy().getName(), DataType.STRING, new DataAttributes());
      for (Position p : axes.get(0).getPositions())
      {
         StringBuilder name = new StringBuilder();
         // Column names join the member captions with dots, so members "Sales" and "Q1" give
         // "Sales.Q1".
         for (Member m : p.getMembers())
            name.append(name.length() > 0 ? "." : "").append(m.getCaption());
         sb.add(name.toString(), DataType.DOUBLE, new DataAttributes());
      }
      return sb.getSchema();
   }

   private Connection connect(PushContext cxt) throws DataException
   {
      try
      {
         // The driver class is loaded only when a name is given; otherwise DriverManager must
         // already have a driver for the URL.
         if (m_Driver != null && m_Driver.length() > 0)
            Class.forName(m_Driver);
         return DriverManager.getConnection(cxt.substitute(m_URL), m_User, m_Password);
      }
      catch (Exception ex)
      {
         // Any failure here, including a driver class that cannot be loaded, becomes a
         // DataException.
         throw new DataException("Can't connect to OLAP server: " + ex, ex);
      }
   }

   private CellSet query(Connection conn, PushContext cxt) throws SQLException
   {
      // unwrap throws SQLException when the JDBC connection is not an olap4j one.
      OlapConnection oc = conn.unwrap(OlapConnection.class);
      return oc.createStatement().executeOlapQuery(cxt.substitute(m_MDX));
   }

   private static void close(Connection conn)
   {
      try
      {
         // A failing close is ignored, so it never replaces the result or exception of the query.
         conn.close();
      }
      catch (SQLException ex) { /* ignore */ }
   }

   private String m_Name;
   private String m_Description;
   /**
    * Null means the schema is built from each query's cell set.
    */
   private DataSchema m_Schema;
   private String m_Driver;
   private String m_URL;
   private String m_User;
   private String m_Password;
   private String m_MDX;
}
