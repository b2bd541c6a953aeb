/*
 * Reads a tabular data set from an XML document with SAX and replays it as callbacks on a
 * DataListener. The inner handler collects the source name, schema options and column list, builds
 * the DataSchema when the data element opens, then reports groups and records until the data
 * element closes. Handler fields hold per-parse state, while the name, schema, column count and
 * listener sit on the outer object and are overwritten by each parse. The column elements must
 * come before data, because the schema is fixed at that point and each field is typed by its
 * position.
 */
package com.alvator.data2.xml;

import com.alvator.arch.IAdaptable;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.DefaultPushContext;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.output.XMLDataStore;
import com.alvator.util.FileUtil;
import com.alvator.util.StrBuffer;
import com.megginson.sax.XMLWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An XMLDataSource is an IDataSource that reads its data from an XML file.
 */
public class XMLDataSource implements IDataSource {

	/**
	 * Command-line entry that parses the first file and writes its data to the second file as XML,
	 * with no placeholder values supplied.
	 */
	public static void main(String args[]) throws Exception {
		if( args.length < 2) {
			System.out.println("Usage: XMLDataSource infile.xml outfile.xml");
			System.exit(-1);
		}
		XMLDataSource ds = new XMLDataSource(FileUtil.asURL(new File(args[0])));
		FileWriter fw = new FileWriter(args[1]);
		XMLWriter writer = new XMLWriter(fw);
		XMLDataStore store = new XMLDataStore(writer);

		// The push parses the file and drives the store through the same listener callbacks any
		// other consumer would get.
		ds.pushTo(new DefaultPushContext(), store);
	}

	public XMLDataSource(String uri) {
		this.m_URI = uri;
	}

	public XMLDataSource() {
		this.m_URI = null;
	}

	/**
	 * Only a request for IAdaptable returns this object; every other class gets null.
	 */
	@Override
	public <T> T getAdapter(Class<T> cls) {
		if (cls == IAdaptable.class) {
			return cls.cast(this);
		}
		else {
			return null;
		}
	}

	@Override
	public String getName() {
		return m_Name;
	}

	public void setDescription(String desc) {
		m_Description = desc;
	}

	@Override
	public String getDescription() {
		return m_Description;
	}

	@Override
	public String getType() {
		return "XML";
	}

	@Override
	public DataSchema getSchema() {
		return m_Schema;
	}

	/**
	 * The parameter list is derived from the URI text alone, so it can be asked for before any
	 * parse has run.
	 */
	@Override
	public List<Parameter> getParameters() {
		ArgumentMap map = new ArgumentMap();
		map.extractParameters(m_URI);
		return map.getParameters();
	}

	/**
	 * The URI is passed through the context's substitution before parsing, and every failure,
	 * including a listener failure that escapes the handler, is printed and rethrown unchecked.
	 */
	@Override
	public void pushTo(PushContext cxt, DataListener dl) {
		m_DataListener = dl;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// With both entity features off, the parser does not fetch external entity content
			// named in the document.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = spf.newSAXParser();
			saxParser.parse(cxt.substitute(m_URI), new MyContentHandler());
		}
		catch(Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("Exception in pushTo: " + ex);
		}
	}

	/**
	 * Same parse as pushTo but over a caller's stream, with no URI substitution.
	 */
	public void parse(
		final InputStream is,
		final DataListener dl) {

		m_DataListener = dl;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = spf.newSAXParser();
			saxParser.parse(is, new MyContentHandler());
		}
		catch(Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("Exception in parse: " + ex);
		}
	}

	/**
	 * Each instance starts with an empty column list and group stack, so each parse begins fresh.
	 */
	private class MyContentHandler extends DefaultHandler {
		@Override
		public void startElement(
			final String uri,
			final String localName,
			final String qName,
			final Attributes attributes) {

			try {
				if( localName.equals("datasource")) {
					m_Name = attributes.getValue("name");
				}
				else 
				if( localName.equals("schema")) {
					// Only the text "yes", in any letter case, turns case sensitivity on; a
					// missing attribute leaves it off.
					m_IsCaseSensitive = "yes".equalsIgnoreCase(attributes.getValue("case-sensitive"));
					m_DateFormat = attributes.getValue("date-format");
					m_TimeFormat = attributes.getValue("time-format");
					m_TimestampFormat = attributes.getValue("timestamp-format");
					
				}
				else
				if( localName.equals("column")) {
					m_Columns.add(new Col(
						attributes.getValue("name"), attributes.getValue("type")));
				}
				else
				if( localName.equals("data")) {
					// The column count is fixed here and sizes every record array that follows.
					m_ColumnCount = m_Columns.size();
					String[] columnNames = new String[m_ColumnCount];
					DataType[] columnTypes = new DataType[m_ColumnCount];
					for( int i = 0; i < m_ColumnCount; i++) {
						Col col = m_Columns.get(i);
						columnNames[i] = col.name;
						columnTypes[i] = col.type;
					}
					// Date, time and timestamp formats are set only when the schema element gave
					// them, leaving the schema defaults otherwise.
					m_Schema = new DataSchema(
						m_IsCaseSensitive, columnNames, columnTypes);
					if( m_DateFormat != null) {
						m_Schema.setDateFormat(m_DateFormat);
					}
					if( m_TimeFormat != null) {
						m_Schema.setTimeFormat(m_TimeFormat);
					}
					if( m_TimestampFormat != null) {
						m_Schema.setTimestampFormat(m_TimestampFormat);
					}
					// The listener is told data starts only after the schema exists, so it can
					// read getSchema from this callback on.
					m_DataListener.startData(XMLDataSource.this);
				}
				else
				if( localName.equals("group") || localName.equals("g")) {
					// A missing or non-numeric level throws here, so the group stays an empty
					// placeholder and is not reported to the listener.
					m_Groups.push(null);
					int level = Integer.parseInt(attributes.getValue("level"));
					DataGroup group = new DataGroup
						(level, attributes.getValue("name"));
					m_Groups.set(m_Groups.size() - 1, group);
					m_DataListener.startGroup(group);
				}
				else
				if( localName.equals("record") || localName.equals("r")) {
					// A new array per record means a record passed to the listener is not
					// overwritten by the next one.
					m_Data = new Object[m_ColumnCount];
					m_DataRecord = new DataRecord(m_Schema, m_Data);
					m_FieldIndex = 0;
				}
				else
				if( localName.equals("field") || localName.equals("f")) {
					// The text buffer is cleared only when a field opens, so whitespace between
					// other elements never reaches a field value.
					m_StringBuffer.resetLength();
				}
			}
			catch(Exception ex) {
				System.out.println("startElement Exception: " + ex);
			}				
		}

		@Override
		public void characters(final char ch[], final int start, final int length) {
			try {
				// SAX may split one text node across several calls; appending joins the pieces
				// until the field closes.
				m_StringBuffer.append(ch, start, length);
			}
			catch(Exception ex) {
				System.out.println("characters Exception: " + ex);
			}
		}

		@Override
		public void endElement(
			final String uri,
			final String localName,
			final String qName) {

			try {
				if( localName.equals("field") || localName.equals("f")) {
					// The field is typed by its position: the third field in a record is parsed
					// with the third column's type.
					String text = m_StringBuffer.toString();
					DataType type = m_Schema.getColumnType(m_FieldIndex);
					Object value;
					try {
						// A value the schema cannot parse is logged and stored as null so the
						// remaining fields still load.
						value = m_Schema.parse(type, text);
					}
					catch (DataException ex) {
						System.out.println("XMLDataSource.endElement: "+ ex);
						value = null;
					}
					// Fields beyond the column count fail here; the handler logs the error and the
					// extra field is dropped.
					m_Data[m_FieldIndex] = value;
					m_FieldIndex++;
				}
				else
				if( localName.equals("record") || localName.equals("r")) {
					// The record goes to the listener only when its element closes, after every
					// field has been stored.
					m_DataListener.processRecord(m_DataRecord);
				}
				else
				if( localName.equals("group") || localName.equals("g")) {
					// Each close pops the entry pushed at the matching open, so a placeholder null
					// keeps later groups paired correctly.
					DataGroup group = m_Groups.pop();
					if( group != null) {
						m_DataListener.endGroup(group);
					}
				}
				else
				if( localName.equals("data")) {
					m_DataListener.endData(XMLDataSource.this);
				}
			}
			catch(Exception ex) {
				System.out.println("endElement Exception: " + ex);
			}				
		}

		/**
		 * Open groups, innermost on top, so nested groups end in reverse order of their start.
		 */
		private final Stack<DataGroup> m_Groups = new Stack<DataGroup>();
		private final List<Col> m_Columns = new ArrayList<Col>();
		private final StrBuffer m_StringBuffer = new StrBuffer();

		private boolean m_IsCaseSensitive;
		private String m_DateFormat;
		private String m_TimeFormat;
		private String m_TimestampFormat;
		private Object[] m_Data;
		private int m_FieldIndex;
		private DataRecord m_DataRecord;
	}
	
	/**
	 * One declared column, with its type name resolved to a DataType when the column element is
	 * read.
	 */
	private static class Col {
		public Col(String name, String type) {
			this.name = name;
			this.type = DataType.getInstance(type);
		}

		public final String name;
		public final DataType type;
	}

	private final String m_URI;
	private String m_Description;
	/**
	 * Written by the handler during a parse; each of these holds the value from the most recent
	 * parse.
	 */
	String m_Name;
	DataSchema m_Schema;
	DataListener m_DataListener;
	int m_ColumnCount;
}
