/*
 * Converts between an Excel data source and its ds:datasource XML element. Reading requires a
 * schema child and an excel child, then builds an ExcelDataSource from their attributes and from
 * the element's security; writing builds the same structure back from the source's getters. The
 * first-row-header flag is read only when header-row is empty or absent, and only header-row is
 * written, so a saved file carries the number.
 */
package com.alvator.data2.datasource.excel;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;
import com.alvator.util.StringUtil;

public class ExcelDefinition extends DataSourceDefinition
{
    public IDataSource getDataSource( DataSourceManager dsm, Element e ) throws DataException
    {
        // The namespace is compared by URI, so any prefix matches.
        if (!"datasource".equals(e.getName()) || !NS_DATASOURCE.equals(e.getNamespace()))
            throw new IllegalArgumentException ("Element " + e.getName() + " is not a ds:datasource");

        String name = e.getAttributeValue("name");

        //
        // Load the schema
        //
        Element schemaElement = e.getChild("schema", NS_DATASOURCE);
        // Both the schema and the excel child are required; if either is missing, a DataException
        // is thrown before any source is built.
        if (schemaElement == null)
            throw new DataException("Can't load schema");

        DataSchema schema = loadSchema(schemaElement);


        Element excel = e.getChild("excel", NS_DATASOURCE);
        if (excel == null)
            throw new DataException("Can't load excel element");
        String url = excel.getAttributeValue( URL );
        String range = excel.getAttributeValue( RANGE );
        // A non-empty header-row wins, and an unparseable value silently leaves 0; otherwise
        // first-row-header="Yes" gives 1, and anything else, including absence, gives 0. For
        // example header-row="abc" gives 0 even when first-row-header is "Yes".
        int headerRow = 0;
        String hr = excel.getAttributeValue( HEADER_ROW );
        if ( StringUtil.notEmpty( hr ) )
        {
            try { headerRow = Integer.parseInt( hr ); } catch (NumberFormatException nfe ) { }
        }
        else
        {
            if ( "Yes".equals( excel.getAttributeValue( FIRST_ROW_HEADER ) ) )
                headerRow = 1;
        }
        String xlsx = excel.getAttributeValue( XLSX );

        //
        // Create the datasource
        //
        ExcelDataSource src = new ExcelDataSource(name, schema);
        src.setURL( url );
        src.setRange( range );
        src.setDescription( e.getAttributeValue("description") );
        src.setHeaderRow( headerRow );
        // Only the exact text "Yes" turns the format flag on; "yes" or "true" leave it off.
        src.setXLSX( "Yes".equals( xlsx ) );
        src.setSecurity( loadSecurity(e) );

        return src;
    }

    public Element setDataSource( IDataSource ds ) throws DataException
    {
        if ( !(ds instanceof ExcelDataSource) )
            throw new IllegalArgumentException ("Not a ExcelDataSource");

        ExcelDataSource src = (ExcelDataSource)ds;
        Element datasource = defineDataSource( src );

        saveSchema( src.getSchema(), datasource );
        saveSecurity( src.getSecurity(), datasource );

        Element excel = new Element( "excel", NS_DATASOURCE );
        setAttribute( excel, URL, src.getURL() );
        setAttribute( excel, RANGE, src.getRange() );
        // The header row is written even when it is 0, and the format flag as Yes or No, matching
        // what getDataSource accepts.
        setAttribute( excel, HEADER_ROW, src.getHeaderRow() );
        setAttribute( excel, XLSX, src.isXLSX() ? "Yes" : "No" );
        datasource.addContent( excel );

        return datasource;
    }

    public static final String URL = "url";
    public static final String RANGE = "range";
    /**
     * Read only as a fallback; setDataSource never writes it.
     */
    public static final String FIRST_ROW_HEADER = "first-row-header";
    public static final String HEADER_ROW = "header-row";
    public static final String XLSX = "xlsx";
}
