/*
 * Reads rows from a binary Excel workbook with the jxl library and pushes them as typed records to
 * a DataListener. pushTo opens the workbook from the source URL, resolves the configured range
 * through XLSRangeBuilder, and wraps the traversal in startData and endData calls. processRange
 * walks each sheet in the range and opens a group per sheet when there are several. processRows
 * turns each row into a record via buildData, which converts each cell with getDataValue. Date
 * cells are placed on GMT by dateCell and adjustDate, and a listener refusing a record stops the
 * whole traversal.
 */
package com.alvator.data2.datasource.excel;

import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.PushContext;
import com.alvator.util.URLLoader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.TimeZone;

import jxl.BooleanCell;
import jxl.Cell;
import jxl.DateCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.apache.log4j.Logger;

public class XLSProcessor implements IExcelProcessor {
  public XLSProcessor(ExcelDataSource src) {
    m_DataSource = src;
    m_Schema = src.getSchema();
  }

//----------------------------------------------------------------------------
  @Override
  public DataSchema inferSchema() {
    return XLSInferSchema.inferSchema(m_DataSource);
  }

//----------------------------------------------------------------------------
  @Override
  public void pushTo(PushContext cxt, DataListener dl) throws DataException {
    // Both the URL and the range name may hold placeholders that the push context resolves, so
    // substitute is applied to each before use.
    String url = m_DataSource.getURL();
    String rangeName = m_DataSource.getRange();
    try {
      String urlString = cxt.substitute(url);
      InputStream is = null;
      Workbook book = null;
      try {
        is = new BufferedInputStream(URLLoader.getInputStream(urlString));
        book = Workbook.getWorkbook(is);
      }
      catch (Exception ex) {
        if (is != null) {
          is.close();
        }
        // Any failure while opening or parsing the workbook closes the stream if it was opened,
        // and the exception text goes into the message.
        throw new DataException("Error reading Workbook "+urlString+" : "+ex);
      }

      // An unusable range is not rejected here; processRange checks it and returns, so the
      // listener still gets startData and endData with no records between them.
      Range range = XLSRangeBuilder.getRange(book, cxt.substitute(rangeName));

      // endData always follows startData, even when processRange fails.
      dl.startData(m_DataSource);
      try {
        processRange(dl, book, range);
      }
      catch (Exception ex) {
        m_Log.debug("Exception:"+ex, ex);
        throw new DataException("Error processing Workbook "+urlString, ex);
      }
      finally {
        try {
          dl.endData(m_DataSource);
        }
        finally {
          // The workbook is closed before the stream, and both are closed even when endData
          // throws.
          book.close();
          is.close();
        }
      }
    }
    catch(MalformedURLException ex) {
      throw new DataException("URL error: "+cxt.substitute(url), ex);
    }
    catch(IOException ex) {
      throw new DataException("IO error: "+cxt.substitute(url), ex);
    }
  }

//----------------------------------------------------------------------------
  private void processRange(DataListener dl, Workbook book, Range range)
    throws DataException
  {

    if (!Range.isValid(range)) {
      return;
    }

    int sheets = range.lastSheet - range.firstSheet + 1;
    // The header row count moves the first data row down, and this changes the Range object that
    // was passed in.
    range.top += m_DataSource.getHeaderRow();

    // in case range is wider than schema, limit processing to schema columns
    int cols = range.right-range.left+1;
    // For example, a range from column 0 to 255 gives 256 columns, which are cut to 4 for a
    // four-column schema; column k of the range maps to schema column k.
    if (cols > m_Schema.getColumnCount()) {
      cols = m_Schema.getColumnCount();
    }

    DataType[] types = new DataType[cols];
    for (int i=0; i<cols; i++) {
      types[i] = m_Schema.getColumnType(i);
    }

    for (int i=range.firstSheet; i <= range.lastSheet; i++) {
      Sheet sheet = book.getSheet(i);

      DataGroup group = null;
      if (sheets > 1)  // do groups if more than one sheet
      {
        // Group names count sheets from one, so sheet index 0 becomes "Group 1".
        group = new DataGroup(1, "Group "+(i+1));
        dl.startGroup(group);
      }

      boolean carryOn = processRows(dl, range, cols, types, sheet);

      // finish group if we started one
      if (sheets > 1) {
        // The group is closed before the stop check, so startGroup and endGroup stay paired when
        // the listener asks to stop.
        dl.endGroup(group);
      }

      if (!carryOn) {
        break;
      }
    }
  }

  /**
   * Returns false only when the listener rejects a record, which tells processRange to skip the
   * remaining sheets; running out of rows returns true.
   */
  private boolean processRows(DataListener dl, Range range, int cols,
    DataType[] types, Sheet sheet)
    throws DataException
  {
    for (int j=range.top; j <= range.bottom; j++) {
      try {
        Cell[] cells = sheet.getRow(j);
        // A row with no cells is taken as the end of data on this sheet, so no rows after it are
        // read.
        if (cells.length == 0) {
          break;
        }

        Object[] data = buildData(range, cols, types, cells);
        // Rows whose values are all null, whether blank or all failing to convert, are skipped and
        // never sent.
        if (!isEmpty(data)) {
          // process data
          if (!dl.processRecord(new DataRecord(m_Schema, data))) {
            return false;
          }
        }
      }
      catch (ArrayIndexOutOfBoundsException ex) {
        break;
      }
    }

    return true;
  }

  private boolean isEmpty(Object[] data) {
    for (int i=0; i<data.length; i++) {
      if (data[i] != null) {
        return false;
      }
    }
    return true;
  }

  private Object[] buildData(Range range, int cols, DataType[] types,
    Cell[] cells)
  {
    // The record array has one slot per schema column, and slots at or beyond cols stay null.
    Object[] data = new Object[m_Schema.getColumnCount()];
    for (int k=0; k<cols; k++) {
      try {
        Cell cell = cells[range.left+k];
        data[k] = getDataValue(range, cell, types[k]);
      }
      catch (ArrayIndexOutOfBoundsException ex) {
        data[k] = null;
      }
      catch (DataException ex) {
        m_Log.warn("Load error: "+ ex, ex);
        data[k] = null;
      }
    }

    return data;
  }

//----------------------------------------------------------------------------
  private Object getDataValue(Range range, Cell cell, DataType type)
    throws DataException
  {
    int typeId = type.getTypeId();

    // Date cells always go to dateCell, whatever the column type. Other cells are converted
    // natively only when the column type matches; otherwise the schema parses their displayed
    // text.
    if (cell instanceof DateCell) {
      return dateCell(range, cell, type);
    }
    else if (type.isNumeric() && cell instanceof NumberCell) {
      // The numeric cell value is always a double, so narrow fits it to the column's own numeric
      // type.
      Double value = new Double(((NumberCell)cell).getValue());
      return m_Schema.narrow(type, value);
    }
    else if (DataType.BOOLEAN_ID == typeId && cell instanceof BooleanCell) {
      return ((BooleanCell) cell).getValue() ? Boolean.TRUE : Boolean.FALSE;
    }
    else {
      String contents = cell.getContents();
      return m_Schema.parse(type, contents);
    }
  }

//----------------------------------------------------------------------------
  private Object dateCell(Range range, Cell cell, DataType type)
    throws DataException
  {
    int typeId = type.getTypeId();

    // Each temporal result is built on a GMT calendar and then shifted by the local zone offset in
    // adjustDate.
    TimeZone tz = TimeZone.getTimeZone("GMT");

    switch (typeId) {
      case DataType.DATE_ID: // date only
      {
        Calendar c = Calendar.getInstance();
        c.setTime(((DateCell)cell).getDate());
        c.setTimeZone(tz);
        // Hour, minute and second are zeroed after the zone is set to GMT, which leaves only the
        // day part before adjustDate shifts it.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        adjustDate(c);

        return c.getTime();
      }
      case DataType.TIME_ID: // time only
      {
        Calendar c = Calendar.getInstance();
        // clear resets the calendar to the epoch date, so only the time-of-day fields copied from
        // the cell carry meaning.
        c.clear();

        Calendar cExcel = Calendar.getInstance();
        cExcel.setTime(((DateCell)cell).getDate());

        c.set(Calendar.HOUR_OF_DAY, cExcel.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, cExcel.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, cExcel.get(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, cExcel.get(Calendar.MILLISECOND));
        c.setTimeZone(tz);

        adjustDate(c);

        return c.getTime();
      }
      case DataType.TIMESTAMP_ID: // date and time
      {
        Calendar c = Calendar.getInstance();
        c.setTime(((DateCell)cell).getDate());
        c.setTimeZone(tz);

        adjustDate(c);

        return c.getTime();
      }
      default:
      {
        String contents = cell.getContents();
        return m_Schema.parse(type, contents);
      }
    }
  }

  // Adjust for local daylight saving if its in force at that time, but our
  // time zone is always GMT/UTC.
  private static void adjustDate(Calendar c) {
    // The offset is that of the JVM default zone at the calendar's instant. For a zone one hour
    // ahead of GMT with daylight saving in force, 3,600,000 plus 3,600,000 gives 7,200,000 ms,
    // which are subtracted.
    TimeZone tz = TimeZone.getDefault();
    int offset = tz.getRawOffset();
    if (tz.inDaylightTime(c.getTime())) {
      offset += tz.getDSTSavings();
    }

    c.add(Calendar.MILLISECOND, -offset);
  }

//----------------------------------------------------------------------------
  private final ExcelDataSource m_DataSource;
  /**
   * Set once at construction, and the column count and column types for every row come from it.
   */
  private final DataSchema m_Schema;

  private static final Logger m_Log = Logger.getLogger(XLSProcessor.class);
}
