/*
 * Builds a DSShapes collection from a named data source whose table has POI_ID, POI_NAME, POI_X
 * and POI_Y columns. Each record becomes one DSShape. A rejected table layout raises an
 * IOException, but a failure to read the source is only logged. Every row that has been read, and
 * the table itself, stay reachable through the returned collection.
 */
package com.alvator.map.ds;

import com.alvator.arch.Elixir;
import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.DataTable;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.map.IShapes;

import java.io.IOException;

import org.apache.log4j.Logger;

public class DSShapeLoader
{
    /**
     * Returns an empty collection when the table has no columns or the data source throws a
     * DataException before any row is read. A DataException thrown partway through still returns
     * the shapes added so far.
     */
    public IShapes loadShapes (String src) throws IOException
    {
        DSShapes shapes = new DSShapes ();
        DataSourceManager dsm = Elixir.get (DataSourceManager.class);
        try
        {
		IDataSource ds = dsm.getDataSource (dsm, src);
            DataTable table = DataTable.build (ds);
            DataSchema schema = table.getSchema ();

            // When the schema has no columns, the checks and the row loop are skipped, and
            // setRecords is never called.
            if (schema.getColumnCount () > 0)
            {
                int idCol = schema.getColumnIndex (DSShape.ID);
                int nameCol = schema.getColumnIndex (DSShape.NAME);
                int xCol = schema.getColumnIndex ("POI_X");
                int yCol = schema.getColumnIndex ("POI_Y");

                // A missing column fails the whole load with IOException, which is not the
                // DataException caught below, so it reaches the caller.
                if (idCol < 0)
                    throw new IOException ("Missing '" + DSShape.ID + "' column");
                if (nameCol < 0)
                    throw new IOException ("Missing '" + DSShape.NAME + "' column");
                if (xCol < 0)
                    throw new IOException ("Missing 'POI_X' column");
                if (yCol < 0)
                    throw new IOException ("Missing 'POI_Y' column");

                // Only the id and coordinates must be numeric; the name is narrowed to a string
                // per row instead.
                if (!schema.getColumnType (idCol).isNumeric ())
                    throw new IOException ("POI_ID is not a numeric type");
                if (!schema.getColumnType (xCol).isNumeric ())
                    throw new IOException ("POI_X is not a numeric type");
                if (!schema.getColumnType (yCol).isNumeric ())
                    throw new IOException ("POI_Y is not a numeric type");

                DataRecord[] recs = table.getRecords ();

                for (int i = 0; i < recs.length; ++i)
                {
                    try
                    {
                        Object[] data = recs[i].getData ();

                        // Each value is narrowed to the wanted type and then read through Number;
                        // a null or uncastable value throws and is handled by the per-row catch.
                        long id = ((Number) schema.narrow (DataType.LONG, data[idCol])).longValue ();
                        String name = (String) schema.narrow (DataType.STRING, data[nameCol]);
                        double x = ((Number) schema.narrow (DataType.DOUBLE, data[xCol])).doubleValue ();
                        double y = ((Number) schema.narrow (DataType.DOUBLE, data[yCol])).doubleValue ();

                        DSShape shape = new DSShape (id, name, x, y);
                        shapes.add (shape);
                    } catch (Throwable ex)
                    {
                        // A bad row is logged and skipped, so one malformed record does not stop
                        // the rest from loading.
                        m_Log.warn ("Can't read shape value: " + ex);
                    }
                }
                // The whole table is kept, including rows that were skipped, so callers can reach
                // the raw records behind the shapes.
                shapes.setRecords (table);
            }
        } catch (DataException ex)
        {
            m_Log.warn ("Can't read datasource: " + src);
        }
        return shapes;
    }

    private static final Logger m_Log = Logger.getLogger (DSShapeLoader.class);
}
