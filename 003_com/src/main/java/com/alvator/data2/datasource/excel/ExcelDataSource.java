/*
 * Holds the settings of a spreadsheet data source (name, description, schema, workbook URL, range,
 * header row and format flag) and marks itself dirty whenever a setter changes a value. Schema
 * inference and row delivery go to a processor chosen by the format flag: XProcessor when it is
 * set, XLSProcessor otherwise. Parameters are collected from the URL and range text, which get
 * values substituted before a workbook is read.
 */
package com.alvator.data2.datasource.excel;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;

import java.util.List;

public class ExcelDataSource extends FileBasedDataSource
{
    public static final String TYPE = "Excel";

    /**
     * Starts with an empty name and an empty schema.
     */
    public ExcelDataSource()
    {
        this("", new DataSchema());
    }

    public ExcelDataSource(String name, DataSchema schema)
    {
        m_Name = name;
        m_Schema = schema;
    }

    public String getName ()
    {
        return m_Name;
    }

    public String getDescription ()
    {
        return m_Description;
    }

    @Override
    public String getType ()
    {
        return TYPE;
    }

    public String getURL () { return m_URL; }
    public String getRange () { return m_Range; }
    public int getHeaderRow() { return m_HeaderRow; }
    /**
     * Setting the same number leaves the dirty flag untouched; 0 means the range has no header
     * row, and inference then names the columns Field1, Field2 and so on.
     */
    public void setHeaderRow( int row )
    {
        if ( row != m_HeaderRow )
        {
            m_HeaderRow = row;
            setDirty(true);
        }
    }

    public void setName (String name)
    {
        if (changed(m_Name, name)) {
            m_Name = name;
            setDirty(true);
        }
    }

    public void setDescription (String desc)
    {
        if (changed(m_Description, desc)) {
            m_Description = desc;
            setDirty(true);
        }
    }

    public void setURL (String url)
    {
        if (changed(m_URL, url)) {
            m_URL = url;
            setDirty(true);
        }
    }

    public void setRange (String range)
    {
        if ( changed( m_Range, range ) ) {
            m_Range = range;
            setDirty( true );
        }
    }

    public void setXLSX( boolean b )
    {
        if ( changed( m_XLSX, b) )
        {
            m_XLSX = b;
            setDirty(true);
        }
    }

    public boolean isXLSX()
    {
        return m_XLSX;
    }

    public void setSchema( DataSchema schema)
    {
        if (changed (m_Schema, schema)) {
            m_Schema = schema;
            setDirty(true);
        }
    }

    /**
     * Builds a fresh ArgumentMap on each call and feeds it the URL and then the range, so the list
     * holds the parameters found in both texts.
     */
    public List<Parameter> getParameters()
    {
        ArgumentMap map = new ArgumentMap();
        map.extractParameters(m_URL);
        map.extractParameters(m_Range);
        return map.getParameters();
    }

    public DataSchema getSchema ()
    {
        return m_Schema;
    }

    private String m_Name;
    private String m_Description;
    private DataSchema m_Schema;
    private String m_URL;
    private String m_Range = "=";
    private int m_HeaderRow;
    private boolean m_XLSX;

    /**
     * A new processor is built on every call, so a change to the flag takes effect on the next
     * inference or push.
     */
    protected IExcelProcessor getExcelProcessor()
    {
        if ( m_XLSX )
            return new XProcessor( this );
        else
            return new XLSProcessor( this );
    }

    /**
     * Keeps the current schema when the processor returns null; a new schema is assigned to the
     * field directly, without calling setDirty.
     */
    public void inferSchema()
    {
        DataSchema schema = getExcelProcessor().inferSchema();
        if ( schema != null )
            m_Schema = schema;
    }

    @Override
    public void pushTo( PushContext cxt, DataListener dl ) throws DataException
    {
        getExcelProcessor().pushTo(cxt, dl);
    }
}
