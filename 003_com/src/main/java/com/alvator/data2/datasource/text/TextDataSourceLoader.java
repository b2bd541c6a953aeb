/*
 * Builds a TextDataSource from a legacy model's property values: name, schema sub-model, file
 * name, header flag, delimiter, qualifier and encoding. It produces a separated-text definition
 * and looks for the file both as given and under a base directory. It returns the plain source, or
 * a derived source wrapped around it when the schema loader reports derivatives.
 */
package com.alvator.data2.datasource.text;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.SchemaLoader;
import com.alvator.legacy.sav.IModel;
import com.alvator.util.FileUtil;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.Logger;

/** Loads a TextDataSource from a legacy model */
public class TextDataSourceLoader {

public static final String NAME = "Name";
public static final String DATASCHEMA = "Dataschema";
public static final String FILENAME = "Filename";
public static final String FIRST_ROW = "First row is field name";
public static final String DELIMITER = "Delimiter";
public static final String TEXT_QUALIFIER = "TextQualifer";
public static final String ENCODING = "Encoding";

public static IDataSource load(File base, IModel model, Properties props) throws DataException {
	
	String name = model.getPropertyValue(NAME); 
	SchemaLoader schemaLoader = new SchemaLoader();
	DataSchema schema = schemaLoader.loadSchema(model.getModel(DATASCHEMA));
	String filename = model.getPropertyValue(FILENAME);
	String firstRow = model.getPropertyValue(FIRST_ROW);
	String delimiter = model.getPropertyValue(DELIMITER);
	String textQualifier = model.getPropertyValue(TEXT_QUALIFIER);
	String encoding = model.getPropertyValue(ENCODING);
	
	// Only the first character of the delimiter is used, and there is no "none" keyword or
	// default, so the Delimiter value must be non-empty; the qualifier goes through
	// getTextQualifier instead.
	TextDataDefinition def = new SeparatedTextDataDefinition(delimiter.charAt(0), getTextQualifier(textQualifier));
	TextDataSource src = new TextDataSource(name, schema, def);

	// The filename is tried as given first (absolute, or relative to the working directory), and
	// only then relative to base.
	File file = new File(filename);
	if(!file.exists()) {
		file = new File(base, filename);
	}
	
	// When neither path exists, the raw filename is kept as the URL and only an error is logged,
	// so a source is still returned.
	if(!file.exists()) {
		m_Log.error("Can't find file: " + filename + " [base=" + base.getAbsolutePath() + "]");
		src.setURL(filename);
	}
	else
		src.setURL(FileUtil.asURL(file));
	
	src.setEncoding(encoding);

	// Only the exact string "true" makes the first line a header; "True" or "yes" leave it off.
	src.setFirstLineHeader("true".equals(firstRow));

	// hasDerivatives reflects the schema read by loadSchema above, so this check must use the same
	// loader instance.
	if (schemaLoader.hasDerivatives()) {
		return schemaLoader.createDerivativeDataSource(src);
	}
	
	return src;

}
   
/**
 * "none", null and an empty string all give char 0; any other value gives its first character, so
 * "ab" gives 'a'. Unlike TextDefinition.getChar, "tab" and "space" are not translated here.
 */
protected static char getTextQualifier(String value) {
	if ("none".equals(value))
		return (char) 0;
	else if (value != null && value.length() > 0)
		return value.charAt(0);
	return (char) 0;
}

private static Logger m_Log = Logger.getLogger(TextDataSourceLoader.class);

} /* End TextDataSourceLoader */
