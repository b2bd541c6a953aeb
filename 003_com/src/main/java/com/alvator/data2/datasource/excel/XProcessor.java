/*
 * Reads rows from an XLSX workbook parsed by XLSXReader and pushes them as typed records to a
 * DataListener. pushTo loads the whole workbook into memory, closes the stream, resolves the
 * configured range through XRangeBuilder, and brackets the traversal with startData and endData.
 * processRange walks the sheets in the range, with one group per sheet when there are several.
 * processRows builds each row through buildData and getDataValue, and a listener rejecting a
 * record stops all remaining sheets.
 */
package com.alvator.data2.datasource.excel;

import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.PushContext;
import com.alvator.data2.xlsx.Cell;
import com.alvator.data2.xlsx.Sheet;
import com.alvator.data2.xlsx.Workbook;
import com.alvator.data2.xlsx.XLSXReader;
import com.alvator.util.URLLoader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class XProcessor implements IExcelProcessor {
  public XProcessor(ExcelDataSource src) {
    m_DataSource = src;
    m_Schema = src.getSchema();
  }

//----------------------------------------------------------------------------
  @Override
  public DataSchema inferSchema() {
    return XInferSchema.inferSchema(m_DataSource);
  }

//----------------------------------------------------------------------------
  @Override
  public void pushTo(PushContext cxt, DataListener dl) throws DataException {
    String url = m_DataSource.getURL();
    String rangeName = m_DataSource.getRange();
    try {
      String urlString = cxt.substitute(url);
      InputStream is = null;
      Workbook book = null;
      try {
        is = new BufferedInputStream(URLLoader.getInputStream(urlString));
        book = XLSXReader.read(is);
        // The stream is closed as soon as the workbook is read, because all later access goes to
        // the parsed Workbook.
        is.close();

      }
      catch (Exception ex) {
        if (is != null) {
          is.close();
        }
        // Failures while loading close the stream if it was opened, and the exception text goes
        // into the message.
        throw new DataException("Error reading Workbook "+urlString+" : "+ex);
      }

      Range range = XRangeBuilder.getRange(book, cxt.substitute(rangeName));

      // endData sits in the finally block, so it runs whether or not processRange throws and stays
      // paired with startData.
      dl.startData(m_DataSource);
      try {
        processRange(dl, book, range);
      }
      catch (Exception ex) {
        m_Log.debug("Exception:"+ex, ex);
        throw new DataException("Error processing Workbook "+urlString, ex);
      }
      finally {
        dl.endData(m_DataSource);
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
    // For example, a range from column 2 to 255 spans 254 columns, which are cut to 5 for a
    // five-column schema.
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
        // Group names number sheets from one, so sheet index 0 becomes "Group 1".
        group = new DataGroup(1, "Group "+(i+1));
        dl.startGroup(group);
      }

      boolean carryOn = processRows(dl, range, cols, types, sheet);

      // finish group if we started one
      if (sheets > 1) {
        // The group is ended before carryOn is checked, so a stop request still closes it.
        dl.endGroup(group);
      }

      if (!carryOn) {
        break;
      }
    }
  }

  private boolean processRows(DataListener dl, Range range, int cols,
    DataType[] types, Sheet sheet)
    throws DataException
  {
    // Empty rows are not treated as the end of data here; the scan ends at range.bottom or when
    // reading a row or cell raises either index exception.
    for (int j=range.top; j <= range.bottom; j++) {
      try {
        Cell[] cells = sheet.getRow(j);

        Object[] data = buildData(range, cols, types, cells);
        // Rows whose values are all null are skipped and never sent.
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
      catch (IndexOutOfBoundsException ex) {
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
    // The array has one slot per schema column; slots past cols stay null, and so do cells past
    // the row's end.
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
      throws DataException {

    // A null cell yields a null value without any conversion.
    if (cell == null) {
      return null;
    }

    int typeId = type.getTypeId();

    // Date, time and timestamp columns accept any of the three temporal cell kinds, so a timestamp
    // cell in a date column keeps its full value.
    if (isDateBased(typeId) && cell instanceof Cell.DateCell) {
      return adjustDate(typeId, ((Cell.DateCell)cell).getValue());
    }
    else if (isDateBased(typeId) && cell instanceof Cell.TimeCell) {
      return adjustDate(typeId, ((Cell.TimeCell)cell).getValue());
    }
    else if (isDateBased(typeId) && cell instanceof Cell.TimestampCell) {
      return adjustDate(typeId, ((Cell.TimestampCell)cell).getValue());
    }
    else if (type.isNumeric() && cell instanceof Cell.NumberCell) {
      Double value = ((Cell.NumberCell)cell).getValue();
      return m_Schema.narrow(type, value);
    }
    else if (typeId == DataType.BOOLEAN_ID &&
        cell instanceof Cell.BooleanCell) {
      return ((Cell.BooleanCell)cell).getValue();
    }
    else {
      String contents = cell.getValueString();
      return m_Schema.parse(type, contents);
    }
  }

  // date, time or timestamp type ids
  private boolean isDateBased(int typeId) {
    return (typeId == DataType.DATE_ID
        || typeId == DataType.TIME_ID
        || typeId == DataType.TIMESTAMP_ID);
  }

  // Only time-only values are shifted back by the local offset, including
  // daylight saving if currently in force.
  private static Date adjustDate(int typeId, Date d) {
    // Dates and timestamps pass through unchanged.
    if (typeId != DataType.TIME_ID) {
      return d;
    }

    Calendar c = Calendar.getInstance();
    TimeZone tz = TimeZone.getDefault();
    int offset = tz.getRawOffset();
    // Daylight saving is judged at the current moment, because c still holds the present time
    // here. With a zone one hour ahead and daylight saving now in force, 7,200,000 ms are
    // subtracted.
    if (tz.inDaylightTime(c.getTime())) {
      offset += tz.getDSTSavings();
    }

    c.setTime(d);
    c.add(Calendar.MILLISECOND, -offset);

    return c.getTime();
  }

//----------------------------------------------------------------------------
  private final ExcelDataSource m_DataSource;
  /**
   * Set once at construction, and the column count and column types for every row come from it.
   */
  private final DataSchema m_Schema;

  private static final Logger m_Log = Logger.getLogger(XProcessor.class);
}
