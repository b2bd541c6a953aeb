/*
 * Infers a schema through the jxl library by the same steps as the XLSXReader path: prompt for
 * parameters, substitute them into the URL and range, read the workbook, resolve the range with
 * XLSRangeBuilder, then name and type one column for each range column. A null return means a
 * cancelled wizard, an invalid range, or a read failure reported through Elixir.error. Unlike that
 * path, the jxl Workbook is closed in the finally block once it has been opened.
 */
package com.alvator.data2.datasource.excel;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.Parameter;
import com.alvator.data2.SchemaBuilder;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.ParameterUI;
import com.alvator.i18n.I18NUtil;
import com.alvator.util.URLLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.CellType;
import jxl.Sheet;
import jxl.Workbook;

public class XLSInferSchema
{
    public static DataSchema inferSchema(ExcelDataSource ds)
    {
        //
        // If we have parameters, query the users for their values
        //
        List<Parameter> params = ds.getParameters();
        Map<String, String> props = new HashMap<String, String>();
        if (params.size() > 0)
        {
            ParameterUI ui = new ParameterUI(params, null);
            ElixirFrame f = Elixir.get(ElixirFrame.class);
            f.showWizard(ui);
            // Cancelling the wizard ends inference with null before the workbook is touched.
            if (!ui.isFinished())
                return (null);

            ui.populateProperties(props);
        }

        ArgumentMap.MapWrapper callback = new ArgumentMap.MapWrapper(props);
        String url = ArgumentMap.substitute(ds.getURL(), callback);
        String rangeName = ArgumentMap.substitute(ds.getRange(), callback);
        InputStream is = null;
        Workbook book = null;

        try
        {
            //
            // Load the workbook
            //
            is = URLLoader.getInputStream(url);
            book = Workbook.getWorkbook( is );

            //
            // Get the proposed range to see if its valid
            //
            Range range = XLSRangeBuilder.getRange(book, rangeName);
            // An invalid range returns null with no message; the finally block still closes the
            // workbook and the stream.
            if (!Range.isValid(range))
                return (null);

            // The sheet index comes from the range's first sheet; later sheets are ignored.
            Sheet sheet = book.getSheet(range.firstSheet);

            //
            // Rows explored, column is Field<col #> if not set.
            //
            SchemaBuilder sb = new SchemaBuilder(true);
            // The row that names the columns (the header row, else the first data row) ends the
            // loop where it ends; a first data row shorter than the header row gives empty cells.
            try
            {
                buildSchema(ds, range, sheet, sb);
            }
            catch (ArrayIndexOutOfBoundsException ae)
            {
            }

            // Any columns added before an index exception are kept in the returned schema.
            return (sb.getSchema());
        }
        catch (Exception ex)
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException ex1)
                {
                }
            }

            String msg = I18NUtil.getString (I18N.ENSEMBLE, "DS.ExcelPage.ERROR_READING_WORKBOOK", url, ex);
            Elixir.error( msg );
            return( null );
        }
        finally
        {
            // book stays null when getWorkbook fails, so only an opened workbook is closed.
            if (book != null)
                book.close();
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException ex1)
                {
                }
            }
        }
    }

    /**
     * Advances range.top in place. For headerRow h > 0 it skips h - 1 rows, takes labels from the
     * next row and values from the row after; for example top 0 and h 1 give labels from row 0 and
     * values from row 1. With h = 0, no labels are read, values come from row top, and columns are
     * named Field1, Field2 and so on.
     */
    private static void buildSchema(ExcelDataSource ds, Range range, Sheet sheet, SchemaBuilder sb)
    {
        Cell[] labels = null;
        int headerRow = ds.getHeaderRow();

        for (int i = 0; i < headerRow - 1; i++)
        {
            range.top++;
        }

        if (headerRow > 0)
        {
            labels = sheet.getRow(range.top++);
        }

        Cell[] values = sheet.getRow(range.top);
        int cols = range.right - range.left + 1;

        for (int i = 0; i < cols; i++)
        {
            Cell cell = labels != null ? labels[range.left + i] : null;
            String name;

            if (cell != null)
            {
                // The cell's contents as a string become the field name.
                name = cell.getContents();
            }
            else
            {
                name = "Field" + (i + 1);
            }

            // A labelled column past the end of the values row gets a null sample, typed STRING;
            // without labels, the index is used directly.
            Cell value = labels == null || range.left + i < values.length ? values[range.left + i] : null;
            DataType type = determineType(value);

            sb.add(name, type, new DataAttributes());
        }
    }

    /**
     * Only label, boolean, date and number cell types are mapped; any other CellType, or a null
     * cell, stays STRING. Dates map only to DATE, never to TIME or TIMESTAMP as they can in the
     * XLSXReader path.
     */
    private static DataType determineType(Cell value)
    {
        DataType type = DataType.STRING;
        if (value != null)
        {
            CellType cellType = value.getType();

            if (CellType.LABEL.equals(cellType))
            {
                type = DataType.STRING;
            } else if (CellType.BOOLEAN.equals(cellType))
            {
                type = DataType.BOOLEAN;
            } else if (CellType.DATE.equals(cellType))
            {
                type = DataType.DATE;
            } else if (CellType.NUMBER.equals(cellType))
            {
                type = DataType.DOUBLE;
            }
        }

        return (type);
    }
}
