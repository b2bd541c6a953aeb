/*
 * Loads the records of one data source into a worksheet of a spreadsheet through
 * SpreadsheetManager. startData connects with the substituted URL, user and password settings. It
 * creates the spreadsheet and worksheet when missing, widens the worksheet to fit the schema,
 * optionally clears it and writes the column headers. processRecord then buffers one Row per
 * record, and endData appends the whole buffer in one call. setContext must come before startData,
 * since every configured string goes through the context's substitute, and startData must come
 * before processRecord, which needs the column names and the buffer that startData sets up.
 */
package com.alvator.data2.output;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaItem;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.data2.google.data.spreadsheet.Row;
import com.alvator.data2.google.data.spreadsheet.Spreadsheet;
import com.alvator.data2.google.data.spreadsheet.SpreadsheetManager;
import com.alvator.data2.google.data.spreadsheet.Worksheet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class GoogleSpreadsheetDataStore implements IDataStore2 {
	static Logger Log = Logger.getLogger(GoogleSpreadsheetDataStore.class);
	
	@Override
    public String getName() {
    	return m_Name;
    }

	@Override
    public void setName(String name) {
    	m_Name = name;
    }
    
	@Override
    public void setContext(PushContext cxt) { 
		m_Context = cxt;
	}
    
	@Override
    public List<Parameter> getParameters() {
    	ArgumentMap map = new ArgumentMap();
    	map.extractParameters(m_SpreadsheetUrl);
    	map.extractParameters(m_DocumentUrl);
    	map.extractParameters(m_User);
    	map.extractParameters(m_Password);
    	map.extractParameters(m_SheetName);
    	map.extractParameters(m_WorksheetName);
    	return map.getParameters();
    }
    
    public void setSheetName(String sheetName) {
    	m_SheetName = sheetName;
    }
    
	public void startData(IDataSource src) throws DataException {
		String spreadSheetURL = m_Context.substitute(m_SpreadsheetUrl);
		String documentURL = m_Context.substitute(m_DocumentUrl);
		String user = m_Context.substitute(m_User);
		String password = m_Context.substitute(m_Password);
		
		// Starts as the raw configured name, so an error before the lookup below reports that
		// name; the assignment inside getSpreadsheet's argument then switches it to the
		// substituted name for every later message.
		String sheetName = m_SheetName;
		try {
			m_SpreadSheetManager = new SpreadsheetManager();
			m_SpreadSheetManager.setConnection(user, password, spreadSheetURL, documentURL, true);
			String spreadsheetName = m_Context.substitute(m_SheetName);
			boolean spreadsheetExist = m_SpreadSheetManager.isExists(spreadsheetName);
			if (!spreadsheetExist) {
				m_SpreadSheetManager.createSpreadSheet(spreadsheetName);
				// The spreadsheet feed is read at connect, so only a new connect sees the new one.
				m_SpreadSheetManager.connect();
				Log.info("Created a spreadsheet :"+spreadsheetName);
			}
			
			m_SpreadSheet = m_SpreadSheetManager.getSpreadsheet(sheetName = spreadsheetName);
		}
		catch(IOException e) {
			throw new DataException("Unable to get spreadsheet "+sheetName , e);
		}

		String workSheetName = m_Context.substitute(m_WorksheetName);
		// Append mode keeps existing rows, otherwise the worksheet is cleared; a worksheet just
		// created is reset in either mode so its headers get written.
		boolean resetWorksheet = !m_bAppend;
		int columnCount = src.getSchema().getColumnCount();
		// A true result is treated as a new worksheet, sized at 1000 rows and one column per
		// schema column, e.g. 1000 by 4 for a four-column schema.
		if(m_SpreadSheet.createWorksheet(workSheetName, 1000, columnCount)) {
			resetWorksheet = true;
			Log.info("Created a worksheet "+workSheetName+" in "+sheetName);
		}
		
		m_Worksheet = m_SpreadSheet.getWorksheet(workSheetName);
		if (m_Worksheet == null)
			throw new DataException("Unable to get worksheet "+workSheetName+" in spreadsheet "+sheetName);

		// The worksheet is only widened, never narrowed: a 6-column schema against a 4-column
		// sheet sets 6, while a 3-column schema leaves it at 4.
		if (columnCount > m_Worksheet.getColumnCount()) {
			try {
				m_Worksheet.setColumnCount(columnCount);
			} catch (IOException e) {
				throw new DataException("Unable to increase column count ", e);
			}			
		}
		// The schema and column names must be set before any reset, because resetWorksheet writes
		// m_ColumnNames as the header row.
		m_Schema = src.getSchema(); 
   		extractColumnNames();

   		try {
   			if (resetWorksheet)
   				resetWorksheet();

   			// Headers are rewritten whenever their count differs from the schema's, e.g. 3 headers
   			// against 5 columns.
   			int headerCount = m_Worksheet.getColumnHeaders().length;
   			if (headerCount != columnCount)
       			m_Worksheet.setColumnHeaders(m_ColumnNames, false);
   		} catch(IOException e) {
   			throw new DataException("Unable create a worksheet "+workSheetName+" in spreadsheet "+sheetName , e);
   		}

   		Log.info("Load data into "+workSheetName+" in "+sheetName);
   		// A fresh buffer per run; processRecord fills it and endData drains it.
   		m_RowsToAdd = new ArrayList<Row>();
    }

   	/**
   	 * Copies the schema's column names in column order, so name i lines up with value i of each
   	 * record's data in processRecord.
   	 */
   	protected void extractColumnNames() {
   		assert m_Schema != null;
   		List<SchemaItem> items = m_Schema.getColumns();
   		m_ColumnNames = new String[items.size()];
   		for (int i = 0 ; i < m_ColumnNames.length ; i++)
   			m_ColumnNames[i] = items.get(i).name;
   	}

	protected void resetWorksheet() throws IOException {
		assert m_Worksheet != null;

		//remove all rows and the column names
		m_Worksheet.deleteAllRows();
		//add back the column names
		m_Worksheet.setColumnHeaders(m_ColumnNames, false);
	}

	public void startGroup(DataGroup group) throws DataException {
	}

	/**
	 * Buffers a row instead of writing it; values are paired with column names by position, so
	 * each record must carry at least as many values as the schema has columns, and any extra
	 * values are dropped.
	 */
	public boolean processRecord(DataRecord record) throws DataException {
    	Object[] data = record.getData();
    	Row row = new Row();
    	for (int i = 0 ; i < m_ColumnNames.length ; i++) 
    		row.addValue(m_ColumnNames[i], data[i]);
    	m_RowsToAdd.add(row);
    	return true;
    }

	public void endGroup(DataGroup group) throws DataException {
	}

    public void endData(IDataSource src) throws DataException {
    	// The array is taken before the buffer is cleared, so the buffer is empty afterwards even
    	// when the append fails.
    	Row rows[] = m_RowsToAdd.toArray(new Row[m_RowsToAdd.size()]);
    	m_RowsToAdd.clear();
    	// Every buffered row goes out in a single appendRows call; a false result is reported as
    	// partial loading and thrown as a DataException.
    	boolean status = m_Worksheet.appendRows(rows);
    	if (!status)  {
    		String msg = "Partial data is loaded into "+m_WorksheetName+" in "+m_SheetName;
    		Log.error(msg);
    		throw new DataException(msg);
    	}
    	Log.info("Finish loading data into "+ m_WorksheetName+" in "+m_SheetName+", rows added "+rows.length);
    }
    
    @SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> cls) {
    	if (cls == IDataSource.class)
    		return (T) new DSWrapper(this);
    	else
    		return null;
    }

    public DataStore getDataStore() {
    	return m_DataStore;
    }
    
    public void setDataStore(DataStore store) {
    	m_DataStore = store;
    }

    public boolean isAppend() {
    	return m_bAppend;
    }

    public void setAppend(boolean append) {
    	m_bAppend = append;
    }

	public String getSpreadsheetUrl() {
		return m_SpreadsheetUrl;
	}

	public void setSpreadsheetUrl(String spreadsheetUrl) {
		this.m_SpreadsheetUrl = spreadsheetUrl;
	}

	public String getDocumentUrl() {
		return m_DocumentUrl;
	}

	public void setDocumentUrl(String documentUrl) {
		this.m_DocumentUrl = documentUrl;
	}

	public String getUser() {
		return m_User;
	}

	public void setUser(String user) {
		this.m_User = user;
	}

	public String getPassword() {
		return m_Password;
	}

	public void setPassword(String password) {
		this.m_Password = password;
	}

	public String getWorksheetName() {
		return m_WorksheetName;
	}

	public void setWorksheetName(String worksheetName) {
		this.m_WorksheetName = worksheetName;
	}

	public String getSpreadsheetName() {
		return m_SheetName;
	}

	public void setSpreadsheetName(String sheetName) {
		this.m_SheetName = sheetName;
	}

	/**
	 * Empty until startData runs extractColumnNames; it sets both the header order and which
	 * record values are written.
	 */
	private String m_ColumnNames[] = new String[0];
	/**
	 * Rows collected between startData and endData; null before the first startData.
	 */
	private ArrayList<Row> m_RowsToAdd;
	private PushContext m_Context;
	
	private String m_Name;
	private DataSchema m_Schema;
	private DataStore m_DataStore;
	private SpreadsheetManager m_SpreadSheetManager;
	/**
	 * Raw configured strings; startData passes each through the context's substitute before use,
	 * and getParameters scans all six.
	 */
	private String m_SpreadsheetUrl, m_DocumentUrl,m_User, m_Password,m_SheetName,m_WorksheetName;
	private Spreadsheet m_SpreadSheet;
	private Worksheet m_Worksheet;
	/**
	 * False clears the worksheet at every startData; true keeps existing rows and appends to them.
	 */
	private boolean m_bAppend;
}
