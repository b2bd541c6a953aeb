package com.alvator.data2.datasource.google.spreadsheet;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.google.data.spreadsheet.Cell;
import com.alvator.data2.google.data.spreadsheet.Row;
import com.alvator.data2.google.data.spreadsheet.Spreadsheet;
import com.alvator.data2.google.data.spreadsheet.SpreadsheetManager;
import com.alvator.data2.google.data.spreadsheet.Worksheet;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Reads one worksheet of a spreadsheet and pushes one record per row, matching cells to schema
 * columns by name. Each connection setting may hold parameters, which are resolved through the
 * push context.
 */
public class GoogleSpreadsheetDataSource extends FileBasedDataSource {

  /** The Constant m_Log. */
  private static final Logger m_Log = Logger.getLogger(GoogleSpreadsheetDataSource.class);

  /** The name. */
  private String m_Name;
  /** The description. */
  private String m_Description;
  /** The data schema. */
  private DataSchema m_DataSchema;
  /** The Speadsheet Url. */
  private String m_SpeadsheetUrl;
  /** The Document Url. */
  private String m_DocumentUrl;
  /** The User. */
  private String m_User;
  /** The Password. */
  private String m_Password;
  /** The Spreadsheet Name. */
  private String m_SpreadsheetName;
  /** The Worksheet. */
  private String m_WorksheetName;

  /**
   * {@inheritDoc}
   */
  @Override
  public <T> T getAdapter(Class<T> cls) {
    if (cls == GoogleSpreadsheetDataSource.class) {
      return cls.cast(this);
    }
    return super.getAdapter(cls);
  }
  /**
   * Instantiates a new google spreadsheet data source.
   */
  public GoogleSpreadsheetDataSource() {}

  /**
   * Instantiates a new google spreadsheet data source.
   *
   */
  public GoogleSpreadsheetDataSource(String name, DataSchema dschema) {
    // Assigns directly, so construction never marks the source dirty, unlike the setters.
    m_Name = name;
    m_DataSchema = dschema;
  }

  /**
   * Gets the name.
   *
   * @return the name
   */
  @Override
  public String getName() {
    return m_Name;
  }

  /**
   * Sets the name.
   *
   * @param name the new name
   */
  public void setName(String name) {
    // Marks dirty only on an actual change, so setting the same value again leaves the source
    // clean.
    if (changed(m_Name, name)) {
      m_Name = name;
      setDirty(true);
    }
  }

  /**
   * Gets the description.
   *
   * @return the description
   */
  @Override
  public String getDescription() {
    return m_Description;
  }

  /**
   * Sets the description.
   *
   * @param desc the new description
   */
  public void setDescription(String desc) {
    if (changed(m_Description, desc)) {
      m_Description = desc;
      setDirty(true);
    }
  }

  /**
   * Gets the type.
   *
   * @return the type
   */
  @Override
  public String getType() {
    return GoogleSpeadsheetDefinition.TYPE;
  }

  /**
   * Gets the schema.
   *
   * @return the schema
   */
  @Override
  public DataSchema getSchema() {
    return m_DataSchema;
  }

  /**
   * Sets the schema.
   *
   * @param dcm the new schema
   */
  public void setSchema(DataSchema dcm) {
    if (changed(m_DataSchema, dcm)) {
      m_DataSchema = dcm;
      setDirty(true);
    }
  }

  /**
   * Builds a new manager on every call, substituting user, password and URL from the context each
   * time, so parameter values come from the current push.
   */
  public SpreadsheetManager getSpreadsheetManager(PushContext cxt)
      throws IOException {
    SpreadsheetManager sm = new SpreadsheetManager();
    sm.setConnection(cxt.substitute(m_User), cxt.substitute(m_Password),
        cxt.substitute(m_SpeadsheetUrl), "", false);
    return sm;
  }

  /**
   * Push to.
   *
   * @param cxt the cxt
   * @param dl the dl
   * @throws DataException the data exception
   */
  @Override
  public void pushTo(PushContext cxt, DataListener dl) throws DataException {
    m_Log.debug(getName() + ".pushTo - begin " + new Date());

    long start = System.currentTimeMillis();
    try {
      SpreadsheetManager ssm = getSpreadsheetManager(cxt);
      Spreadsheet sheet = ssm.getSpreadsheet(cxt.substitute(m_SpreadsheetName));

      //get worksheet, GoogleSpreadSheet API doesn't throw 
      //exception when worksheet doesn't exist
      String worksheetName = cxt.substitute(m_WorksheetName);
      Worksheet workSheet = sheet.getWorksheet(worksheetName);
      if (workSheet == null) {
        throw new DataException("None existance worksheet, " + worksheetName);
      }

      // endData runs once this block is entered, even when a row fails to parse or the listener
      // throws. A missing worksheet fails before this point, so no startData/endData pair is sent.
      try {
        long timeStart = System.currentTimeMillis();
        dl.startData(this);

        Row rows[] = workSheet.getRows();
        for (int i = 0; i < rows.length; i++) {
          // The record width comes from the schema, not the row, so sheet columns absent from the
          // schema are never read.
          int colSz = m_DataSchema.getColumnCount();
          
          // Each record gets its own array, so a record the listener keeps is not changed by later
          // rows.
          DataRecord record = new DataRecord(m_DataSchema, new Object[colSz]);
          for (int j = 0; j < colSz; j++) {
            DataType expected = m_DataSchema.getColumnType(j);
            String name = m_DataSchema.getColumnName(j);
            // Lookup is by column name, so the column order in the sheet need not match the
            // schema. A missing cell leaves null in that slot.
            Cell cell = rows[i].getCell(name);
            Object value = null;
            if (cell != null) {
              value = m_DataSchema.parse(expected, cell.getStringValue());
            } else {
              //flexible schema, missing column is OK, sometimes
              m_Log.warn("Non existance column " + name);
            }
            record.setData(j, value);
          }
          dl.processRecord(record);

          cxt.throb();
        }

        // Seconds with fractions; for example, 2500 ms gives 2.5.
        double finalTime = (System.currentTimeMillis() - timeStart) / 1000.0;
        m_Log.info("Number of row read " + rows.length +
            ", time taken(s) " + finalTime);
      } finally {
        dl.endData(this);
      }
    } catch (IOException e) {
      throw new DataException("Error in extracting data from google sheet name"
          + m_SpreadsheetName, e);
    }
    long stop = System.currentTimeMillis();

    // Whole seconds; for example, 2500 ms logs 2. This end line is written only when the push
    // succeeds.
    m_Log.debug(getName() + ".pushTo - end - duration = "
        + ((stop - start) / 1000) + " secs");
  }

  /**
   * Infers the schema without WizardProgress.
   *
   * @return the data schema
   * @throws DataException the wiz exception
   */
  public DataSchema inferSchema(PushContext cxt) throws DataException {
    DataSchema dschema = null;
    try {
      SpreadsheetManager ssm = new SpreadsheetManager();
      // Uses the same connection settings as getSpreadsheetManager, so a change to how the
      // connection is made must be applied in both places.
      ssm.setConnection(cxt.substitute(m_User), cxt.substitute(m_Password),
          cxt.substitute(m_SpeadsheetUrl), "", false);

      Spreadsheet sheet = ssm.getSpreadsheet(cxt.substitute(m_SpreadsheetName));
      String worksheetName = cxt.substitute(m_WorksheetName);
      Worksheet workSheet = sheet.getWorksheet(worksheetName);
      if (workSheet == null) {
        throw new DataException("None existance worksheet, " + worksheetName);
      }
      // The schema is built from the worksheet's header row, with one STRING column per header
      // whatever the cells hold.
      String[] headers = workSheet.getColumnHeaders();

      workSheet.getColumnType(headers.length);
      DataType[] dataTypes = new DataType[headers.length];
      // every column is read as a string
      for (int i = 0; i < dataTypes.length; i++) {
        dataTypes[i] = DataType.STRING;
      }

      dschema = new DataSchema(true, headers, dataTypes);
    } catch (IOException e) {
      throw new DataException("Error in extracting data from google sheet name"
          + m_SpreadsheetName, e);
    }

    return dschema;
  }

  /**
   * Gets the data type.
   *
   * @param clazz the class
   * @return the data type
   */
  protected DataType getDataType(Class clazz) {
    return null;
  }

  /**
   * Gets the speadsheet url.
   *
   * @return the speadsheet url
   */
  public String getSpeadsheetUrl() {
    return m_SpeadsheetUrl;
  }

  /**
   * Sets the speadsheet url.
   *
   * @param speadsheetUrl the new speadsheet url
   */
  public void setSpeadsheetUrl(String speadsheetUrl) {
    if (changed(m_SpeadsheetUrl, speadsheetUrl)) {
      m_SpeadsheetUrl = speadsheetUrl;
      setDirty(true);
    }
  }

  /**
   * Gets the document url.
   *
   * @return the document url
   */
  public String getDocumentUrl() {
    return m_DocumentUrl;
  }

  /**
   * Sets the document url.
   *
   * @param documentUrl the new document url
   */
  public void setDocumentUrl(String documentUrl) {
    if (changed(m_DocumentUrl, documentUrl)) {
      m_DocumentUrl = documentUrl;
      setDirty(true);
    }
  }

  /**
   * Gets the user.
   *
   * @return the user
   */
  public String getUser() {
    return m_User;
  }

  /**
   * Sets the user.
   *
   * @param user the new user
   */
  public void setUser(String user) {
    if (changed(m_User, user)) {
      m_User = user;
      setDirty(true);
    }
  }

  /**
   * Gets the password.
   *
   * @return the password
   */
  public String getPassword() {
    return m_Password;
  }

  /**
   * Sets the password.
   *
   * @param password the new password
   */
  public void setPassword(String password) {
    if (changed(m_Password, password)) {
      m_Password = password;
      setDirty(true);
    }
  }

  /**
   * Gets the spreadsheet name.
   *
   * @return the spreadsheet name
   */
  public String getSpreadsheetName() {
    return m_SpreadsheetName;
  }

  /**
   * Sets the spreadsheet name.
   *
   * @param spreadsheetName the new spreadsheet name
   */
  public void setSpreadsheetName(String spreadsheetName) {
    if (changed(m_SpreadsheetName, spreadsheetName)) {
      m_SpreadsheetName = spreadsheetName;
      setDirty(true);
    }
  }

  /**
   * Gets the worksheet name.
   *
   * @return the worksheet name
   */
  public String getWorksheetName() {
    return m_WorksheetName;
  }

  /**
   * Sets the worksheet name.
   *
   * @param worksheetName the new worksheet name
   */
  public void setWorksheetName(String worksheetName) {
    if (changed(m_WorksheetName, worksheetName)) {
      m_WorksheetName = worksheetName;
      setDirty(true);
    }
  }

  @Override
  public List<Parameter> getParameters() {
    // Collects parameters from every setting substituted during a push, plus the document URL, so
    // each one is reported as a parameter of this source.
    ArgumentMap map = new ArgumentMap();
    map.extractParameters(m_SpeadsheetUrl);
    map.extractParameters(m_DocumentUrl);
    map.extractParameters(m_User);
    map.extractParameters(m_Password);
    map.extractParameters(m_SpreadsheetName);
    map.extractParameters(m_WorksheetName);
    return map.getParameters();
  }

}
