/*
 * Builds an XMLOldDataSource from a saved IModel. The schema comes from the Dataschema child
 * model, and the name, location, encoding and per-column tag settings come from string properties.
 * The per-column settings are comma-separated lists, split into arrays and matched to schema
 * columns by position. Entries in the Properties argument are applied last, so its URL and
 * encoding keys override the model's values.
 */
package com.alvator.data2.datasource.xmlold;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.legacy.sav.IModel;
import com.alvator.util.StringUtil;

import java.util.Iterator;
import java.util.Properties;

public class XMLOldDataSourceLoader {

	public static final String NAME           = "Name";
	public static final String DATASCHEMA     = "Dataschema";
	public static final String ENCODING       = "Encoding";
	public static final String LOCATION       = "Location";
	public static final String PARENT_TAG     = "ParentTag";
	public static final String MARK_TAG       = "MarkTag";
	public static final String MERGE          = "Merge";
	public static final String MERGE_SEPARATOR = "MergeSeparator";

	public static final String DS_XML_URL  = "elixir.report.ds.xml.url";
	public static final String DS_XML_ENCODING   = "elixir.report.ds.xml.encoding";

	public static XMLOldDataSource load(IModel model, Properties props) throws DataException {

		String name = model.getPropertyValue(NAME);
		DataSchema schema = loadSchema(model.getModel(DATASCHEMA));
		String location = model.getPropertyValue(LOCATION);
		String encoding = model.getPropertyValue(ENCODING);
		// Each of these four lists is read at indexes 0 to count minus one, so it needs at least
		// as many entries as the schema has columns; extra entries are ignored.
		String[] parentTag = StringUtil.arrayOfSubstrings(model.getPropertyValue(PARENT_TAG), ',');
		String[] markTag = StringUtil.arrayOfSubstrings(model.getPropertyValue(MARK_TAG), ',');
		String[] merge = StringUtil.arrayOfSubstrings(model.getPropertyValue(MERGE), ',');
		String[] mergeSeparator = StringUtil.arrayOfSubstrings(model.getPropertyValue(MERGE_SEPARATOR), ',');

		XMLOldDataSource src = new XMLOldDataSource(name, schema);
		src.setEncoding(encoding);
		src.setURL(location);
		int count = schema.getColumnCount();
		for (int i = 0; i < count; i++) {
			// Boolean.valueOf gives true only for "true" in any letter case; any other text, or
			// null, gives false.
			Boolean bool = Boolean.valueOf(merge[i]);
			XMLOldDataSource.Column col = new XMLOldDataSource.Column(parentTag[i], markTag[i], bool, mergeSeparator[i]);
			src.setColumn(i, col);
		}
		// Example: a model Location of a.xml and a property elixir.report.ds.xml.url of b.xml
		// leave the URL as b.xml. keySet holds only entries set directly, not those from the
		// Properties defaults.
		Iterator it = props.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = props.getProperty(key);
			if (DS_XML_URL.equals(key)) {
				src.setURL(value);
			}
			else if (DS_XML_ENCODING.equals(key)) {
				src.setEncoding(value);
			}
		}
		return src;
	}

	/**
	 * Each child model is one column, in order, with its name in Field Name and its type name in
	 * Return Type, which DataType.getInstance maps to a type. The timestamp format is fixed for
	 * every schema built here.
	 */
	public static DataSchema loadSchema(IModel model) {
		int count;
		String[] columns;
		DataType[] types;
		IModel column;

		count = model.getModelCount();
		columns = new String[count];
		types = new DataType[count];
		for (int i = 0; i < count; i++) {
			column = model.getModel(i);
			columns[i] = column.getPropertyValue("Field Name");
			types[i] = DataType.getInstance(column.getPropertyValue("Return Type"));
		}

		DataSchema schema = new DataSchema(true, columns, types);
		schema.setTimestampFormat("MM/dd/yy HH:mm:ss");
		return schema;

	}
}
