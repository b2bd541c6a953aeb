/*
 * Reads an XBase (DBF) file as a data source through javadbf's DBFReader. It holds a name,
 * description, schema and a URL that may contain parameters, and each setter marks the source
 * dirty only when the value changes. inferSchema asks the user for parameter values in a wizard,
 * substitutes them into the URL and rebuilds the schema from the DBF header. pushTo substitutes
 * parameters from the push context and streams each record to a listener between startData and
 * endData. Each record is trimmed and narrowed to the schema first.
 */
package com.alvator.data2.datasource.xbase;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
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
import com.alvator.ensemble.wizard.ParameterUI;
import com.alvator.util.FileUtil;
import com.alvator.util.URLLoader;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class XBaseDataSource extends FileBasedDataSource {

public static final String TYPE = "XBase";
   
private String m_Name;
private String m_Description;
private DataSchema m_Schema;
private String m_URL;

public XBaseDataSource() {
   // Defaults to an empty name and an empty schema.
   this("", new DataSchema());
}

public XBaseDataSource(String name, DataSchema schema) {
   m_Name = name;
   m_Schema = schema;
}

/* Implement IDataSource */
@Override
public String getName() { return m_Name; }
@Override
public String getDescription() { return m_Description; }

@Override
public String getType() {
   return TYPE;
}

public String getURL() { 
   return m_URL;
}

public void setName(String name) {
   // setDirty is called only when changed reports a difference, so setting the same value again
   // leaves the dirty flag alone.
   if (changed(m_Name, name)) {
      m_Name = name;
      setDirty(true);
   }
}

public void setDescription(String desc) {
   if (changed(m_Description, desc)) {
	  m_Description = desc;
      setDirty(true);
   }
}

public void setURL(String url) {
   if (changed(m_URL, url)) {
	  m_URL = url;
      setDirty(true);
   }	
}

public void setSchema(DataSchema schema) {
   if (changed(m_Schema, schema)) {
      m_Schema = schema;
      setDirty(true);	
   }	
}

/* Return a list of Parameters */
@Override
public List<Parameter> getParameters() {
	// Parameters are extracted from the URL text on every call, so they always follow the current
	// URL.
	ArgumentMap map = new ArgumentMap();
	map.extractParameters(m_URL);
	return map.getParameters();
}

@Override
public DataSchema getSchema() {
    return m_Schema;
}

/* Read the Schema from the file */
public void inferSchema() throws IOException {

	List<Parameter> params = getParameters();
	Map<String,String> props = new HashMap<>();
	
	// The wizard is shown only when the URL has parameters; if the user does not finish it, the
	// method returns and the schema is unchanged.
	if(params.size() > 0) {
	
		ParameterUI ui = new ParameterUI(params, null);
		
		ElixirFrame f = Elixir.get(ElixirFrame.class);
		f.showWizard(ui);
		
		if(ui.isFinished()) {
			ui.populateProperties(props);			
		}
		else
			return;
	}
	
	String url = ArgumentMap.substitute(getURL(), new ArgumentMap.MapWrapper(props));
	
	InputStream dbf = null;

	try {

		dbf = URLLoader.getInputStream(url);

		DBFReader reader = new DBFReader(dbf);

		int nfields = reader.getFieldCount();

		DBFField fields[] = new DBFField[nfields];

		SchemaBuilder sb = new SchemaBuilder(true);

		for (int i = 0; i < nfields; i++) {
			fields[i] = reader.getField(i);

			sb.add(fields[i].getName(), getDataType(fields[i].getDataType()), new DataAttributes());
		}

		// m_Schema is assigned directly rather than through setSchema, so inferring a schema does
		// not mark the source dirty.
		m_Schema = sb.getSchema();
	} 
	finally {
		FileUtil.close(dbf);
	}

}

/* Map a DBF field type code to a DataType */
public static DataType getDataType(byte dbfType) {

	// Example: 'N' and 'F' both map to DOUBLE, 'C' and 'M' to STRING, and any unlisted code, such
	// as 'I', to UNKNOWN.
	switch (dbfType) {
	case 'C': // Character
		return DataType.STRING;
	case 'D':
		return DataType.DATE;
	case 'F':
	case 'N':
		return DataType.DOUBLE; // Number
	case 'L':
		return DataType.BOOLEAN;
	case 'M':
		return DataType.STRING;
	default:
		return DataType.UNKNOWN;
	}
}

@Override
public void pushTo(PushContext context, DataListener listener) throws DataException {
	
	String urlString = context.substitute(m_URL);
	
	InputStream dbf = null;
	
	try {

		dbf = URLLoader.getInputStream(urlString);

		DBFReader reader = new DBFReader(dbf);

		int nfields = reader.getFieldCount();

		// The file's own field types only decide which values are trimmed; narrowing uses the
		// schema type at the same index, so the schema columns must line up with the file's field
		// order.
		DataType colTypes[] = new DataType[nfields];

		for (int i = 0; i < nfields; i++) {
			DBFField field = reader.getField(i);
			colTypes[i] = getDataType(field.getDataType());
		}

		int recordCount = reader.getRecordCount();

		// startData is called only after the header has been read, so a failure to open or parse
		// the file never triggers startData or endData.
		listener.startData(this);
		
		try {

		for (int i = 0; i < recordCount; i++) {
			
			Object[] objects = reader.nextRecord();
			// The reader skips deleted records, which recordCount includes, so it can end early.
			if (objects == null)
				break;

			// Trim strings and narrow values to the schema types
			for (int j = 0; j < objects.length; j++) {
				if (null != objects[j]) {
					if (DataType.STRING_ID == colTypes[j].getTypeId())
						objects[j] = ((String) objects[j]).trim();

					// Use schema type for narrowing
					DataType expected = m_Schema.getColumnType(j);
					objects[j] = m_Schema.narrow(expected, objects[j]);
				}
			}
			
			// A false return from the listener stops the loop early, and endData still runs in the
			// finally block.
			boolean cont = listener.processRecord(new DataRecord(m_Schema, objects));
			if(!cont)
				break;
		}
			 
		} catch(Exception ex) {
			// The rethrown exception reaches the outer catch, so every failure, including a
			// DataException from the listener, is wrapped again in a new DataException.
			m_Log.debug("Exception:" + ex, ex);
			throw ex;
		}
		finally {
			listener.endData(this);
		}
	} catch (Exception ex) {
		// Failures opening the file, reading its header or reading records reach the caller as a DataException.
		throw new DataException("Error reading XBase file " + urlString + " : " + ex);
	}
	finally {
		FileUtil.close(dbf);
	}

}

private static final Logger m_Log = Logger.getLogger(XBaseDataSource.class);

}
