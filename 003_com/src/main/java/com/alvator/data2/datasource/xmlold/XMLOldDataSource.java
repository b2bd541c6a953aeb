/*
 * Reads an XML document from a URL and pushes it to a DataListener as records that follow a fixed
 * DataSchema. Each schema column has a Column entry, set by index through setColumn, holding the
 * tag and merge settings that FlattenXMLDomTree uses to turn the parsed DOM into rows of
 * XMLRowValues. pushTo parses the document, gathers these settings per column and flattens the
 * document. It then calls startData, processRecord once per row, and endData on the listener. The
 * URL and encoding must be set before pushTo, which reads them when it parses.
 */
package com.alvator.data2.datasource.xmlold;

import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;
import com.alvator.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLOldDataSource extends AbstractDataSource {

	protected String m_Name;

	protected DataSchema m_DataSchema;

	/**
	 * Leaves the name, schema and column array null, so pushTo on such an instance ends in a
	 * DataException at the schema's column count.
	 */
	XMLOldDataSource() {
	}

	public XMLOldDataSource(String name, DataSchema dataSchema) {
		m_Name = name;
		m_DataSchema = dataSchema;
		// One slot per schema column, all null until setColumn fills them; pushTo needs every slot
		// filled.
		m_Columns = new Column[m_DataSchema.getColumnCount()];
	}

	public String getName() {
		return m_Name;
	}

	public String getDescription() {
		return null;
	}

	public String getType() {
		return "XML-Old";
	}

	/**
	 * idx runs from 0 to the schema's column count minus one; the array is never resized.
	 */
	public void setColumn(int idx, Column col) {
		m_Columns[idx] = col;
	}

	public Column getColumn(int idx) {
		return m_Columns[idx];
	}

	public DataSchema getSchema() {
		return m_DataSchema;
	}

	/**
	 * Settings go into parallel arrays, so index i in each array belongs to schema column i. The
	 * document is parsed before startData, so a parse error reaches the listener with no call at
	 * all, while a failure after startData leaves endData uncalled.
	 */
	public void pushTo(PushContext cxt, DataListener dl) throws DataException {
		try {
			int colLen = m_DataSchema.getColumnCount();
			Document doc = getXMLDocument();
			String[] parentTags = new String[colLen];
			String[] tags = new String[colLen];
			Boolean[]  merges = new Boolean[colLen];
			String[] separators = new String[colLen];
			for (int i = 0; i < parentTags.length; i++) {
				try {
					parentTags[i] = m_Columns[i].getParentTag();
					tags[i] = m_Columns[i].getTag();
					merges[i] = m_Columns[i].getMerge();
					separators[i] = m_Columns[i].getMergeSeparator();
				}
				catch (Exception ex) {
					// An unset column (null slot) fails here, and the logged index shows which
					// one. The outer catch also catches the DataException thrown here, logs it and
					// wraps it once more.
					String msg = ex.toString() + ", index=" + i;
					m_Log.error(msg);
					throw new DataException("XMLOldDataSource pushTo", ex);
				}
			}
			// Each element of the Vector that flatten returns is cast to XMLRowValues below.
			FlattenXMLDomTree fxt = new FlattenXMLDomTree(parentTags, tags, new String[0], merges, separators);
			dl.startData(this);
			Vector v = fxt.flatten(doc);
			int sz = v.size();
			for (int rowIndex = 0; rowIndex < sz; rowIndex++) {
				// obj is handed to the record and filled afterwards, before processRecord. Slots
				// past the row's size stay null, and a row longer than the schema throws
				// ArrayIndexOutOfBoundsException, which ends the push.
				Object[] obj = new Object[colLen];
				DataRecord record = new DataRecord(m_DataSchema, obj);
				XMLRowValues xrv = (XMLRowValues)v.elementAt(rowIndex);
				int szXRV = xrv.getSize();
				for (int i = 0; i < szXRV; i++) {
					obj[i] = xrv.getItemAt(i);
				}
				dl.processRecord(record);
			}
			dl.endData(this);
		}
		catch (Exception ex) {
			m_Log.error(ex.toString());
			throw new DataException("XMLOldDataSource pushTo", ex);
		}
	}

	public void setURL(String url) {
		m_URL = url;
	}

	public String getURL() {
		return m_URL;
	}

	public void setEncoding(String encode) {
		m_Encoding = encode;
	}

	public String getEncoding() {
		return m_Encoding;
	}

	/**
	 * m_URL becomes the InputSource system id, which the parser opens as a URI. An unknown
	 * encoding name makes Charset.forName throw an unchecked exception before any parsing.
	 */
	public Document getXMLDocument() throws ParserConfigurationException, SAXException, IOException, FileNotFoundException {
        InputSource inputSource = new InputSource(m_URL);
        // A given encoding overrides the document's own declaration. UTF-8, the default, is what
        // the parser assumes without one, so only another encoding is given.
        if (StringUtil.notEmpty(m_Encoding) && !StandardCharsets.UTF_8.equals(Charset.forName(m_Encoding))) {
            // The charset's canonical name is passed rather than the alias that was given.
            inputSource.setEncoding(Charset.forName(m_Encoding).name());
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        return db.parse(inputSource);
	}

	/**
	 * Settings for one schema column; pushTo copies its four values into the arrays given to
	 * FlattenXMLDomTree, and the merge flag may be null since it is a Boolean.
	 */
	public static class Column {

		private String m_ParentTag;
		private String m_Tag;
		private Boolean m_IsMerge;
		private String m_MergeSeparator;

		public Column(String parentTag, String tag, Boolean merge, String sep) {
			m_ParentTag = parentTag;
			m_Tag = tag;
			m_IsMerge = merge;
			m_MergeSeparator = sep;
		}

		public String getParentTag() {return m_ParentTag;}
		public void setParentTag(String parentTag) {
			m_ParentTag = parentTag;
		}

		public String getTag() {return m_Tag;}
		public void setTag(String tag) {
			m_Tag = tag;
		}

		public Boolean getMerge() {return m_IsMerge;}
		public void setMerge(Boolean bool) {
			m_IsMerge = bool;
		}

		public String getMergeSeparator() {return m_MergeSeparator;}
		public void setMergeSeparator(String ms) {
			m_MergeSeparator = ms;
		}

	}

	protected String m_URL;
	/**
	 * utf8 names UTF-8, so by default getXMLDocument sets no encoding on the InputSource.
	 */
	protected String m_Encoding = "utf8";
	protected Column[] m_Columns;
	private static final Logger m_Log = Logger.getLogger(XMLOldDataSource.class);

}
