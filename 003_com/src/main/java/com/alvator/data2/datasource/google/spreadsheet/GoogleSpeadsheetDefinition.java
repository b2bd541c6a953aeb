/*
 * Converts between a ds:datasource XML element and a GoogleSpreadsheetDataSource in both
 * directions. getDataSource checks the element, requires a schema child and a GoogleSpreadsheet
 * child, copies that child's six attributes into the data source, then loads security from the
 * outer element. setDataSource reverses this: it builds the outer element, saves schema and
 * security into it, and appends a GoogleSpreadsheet child carrying the same six attributes.
 */
package com.alvator.data2.datasource.google.spreadsheet;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

/**
 * The Class GoogleSpeadsheetDefinition.
 */
public class GoogleSpeadsheetDefinition extends DataSourceDefinition {
  /** The Constant TYPE. */
  public static final String TYPE = "GoogleSpreadsheet";
  /** The Constant SPREADSHEETURL. */
  public static final String SPREADSHEETURL = "spreadsheeturl";
  /** The Constant DOCUMENTURL. */
  public static final String DOCUMENTURL = "documenturl";
  /** The Constant USER. */
  public static final String USER = "user";
  /** The Constant PASSWORD. */
  public static final String PASSWORD = "password";
  /** The Constant SPREADSHEET_NAME. */
  public static final String SPREADSHEET_NAME = "speadsheet";
  /** The Constant WORKSHEET_NAME. */
  public static final String WORKSHEET_NAME = "worksheet";

  /**
   * {@inheritDoc}
   */
  @Override
  public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException {
    // the standard tags
    if (!"datasource".equals(e.getName()) || !NS_DATASOURCE.equals(e.getNamespace())) {
      // A wrong element raises an unchecked exception, while the missing children below raise
      // DataException.
      throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");
    }

    // get name
    String name = e.getAttributeValue("name");

    // get schema
    Element schemaElement = e.getChild("schema", NS_DATASOURCE);

    // The schema child is required because the data source is constructed with the loaded
    // DataSchema.
    if (schemaElement == null) {
      throw new DataException("Can't load schema");
    }

    DataSchema schema = loadSchema(schemaElement);

    // The spreadsheet settings sit in a child named by TYPE, in the same namespace as the
    // datasource element.
    Element gsheet = e.getChild(TYPE, NS_DATASOURCE);

    if (gsheet == null) {
      throw new DataException("Can't load text element");
    }

    // JDOM returns null for an absent attribute, and the null is passed to the setter unchanged.
    String spreadsheeturl = gsheet.getAttributeValue(SPREADSHEETURL);
    String documentUrl = gsheet.getAttributeValue(DOCUMENTURL);
    String user = gsheet.getAttributeValue(USER);
    String pass = gsheet.getAttributeValue(PASSWORD);
    String spreadsheet = gsheet.getAttributeValue(SPREADSHEET_NAME);
    String worksheet = gsheet.getAttributeValue(WORKSHEET_NAME);

    GoogleSpreadsheetDataSource gsDS = new GoogleSpreadsheetDataSource(name, schema);
    gsDS.setSpeadsheetUrl(spreadsheeturl);
    gsDS.setDocumentUrl(documentUrl);
    gsDS.setUser(user);
    gsDS.setPassword(pass);
    gsDS.setSpreadsheetName(spreadsheet);
    gsDS.setWorksheetName(worksheet);

    // Security is read from the outer datasource element e, not from the spreadsheet child.
    gsDS.setSecurity(loadSecurity(e));

    return gsDS;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Element setDataSource(IDataSource ds) throws DataException {
    // Any other data source type is rejected before the cast below.
    if (!(ds instanceof GoogleSpreadsheetDataSource)) {
      throw new IllegalArgumentException("Not a TextDataSource");
    }

    GoogleSpreadsheetDataSource gsDS = (GoogleSpreadsheetDataSource) ds;
    Element datasource = defineDataSource(gsDS);
    saveSchema(gsDS.getSchema(), datasource);
    saveSecurity(gsDS.getSecurity(), datasource);

    Element spreadsheetElem = new Element(TYPE, NS_DATASOURCE);

    // These are the same attribute constants that getDataSource reads, so a saved element loads
    // back with the same values.
    setAttribute(spreadsheetElem, SPREADSHEETURL, gsDS.getSpeadsheetUrl());
    setAttribute(spreadsheetElem, DOCUMENTURL, gsDS.getDocumentUrl());
    setAttribute(spreadsheetElem, USER, gsDS.getUser());
    setAttribute(spreadsheetElem, PASSWORD, gsDS.getPassword());
    setAttribute(spreadsheetElem, SPREADSHEET_NAME, gsDS.getSpreadsheetName());
    setAttribute(spreadsheetElem, WORKSHEET_NAME, gsDS.getWorksheetName());

    datasource.addContent(spreadsheetElem);

    return datasource;
  }

}
