/*
 * Reads and writes the XML form of a text data source. getDataSource checks that the element is a
 * datasource in the datasource namespace and loads its schema child. From the text child it picks
 * a delimited, reg-exp or fixed-width layout, then copies encoding, header flag, skip lines, URL
 * and security onto a new TextDataSource. setDataSource writes the same structure back. getChar
 * and normalizeText map separator characters to and from the words none, tab and space so they
 * survive as attribute text.
 */
package com.alvator.data2.datasource.text;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

import java.util.List;

/** Description of a TextDataSource */
public class TextDefinition extends DataSourceDefinition {

// Text element attributes
public static final String SKIP_FIRST_ROW = "skip-first-row";
public static final String SKIP_LINES = "skip-lines";
public static final String ENCODING = "encoding";
public static final String PATTERN = "pattern";
public static final String START_PATTERN = "start-pattern";
public static final String STOP_PATTERN = "stop-pattern";
	
// Text file attributes
public static final String URL = "url";
	
// Delimited element attributes
public static final String DELIMITER = "delimiter";
public static final String QUALIFIER = "qualifier";

public static final String COLUMN = "column";

// Column attributes
public static final String WIDTH = "width";
	
public static final String TYPE_REGEXP = "reg-exp";
public static final String TYPE_DELIMITED = "delimited";
public static final String TYPE_FIXED_WIDTH = "fixed-width";

/** Test mode */
public static final String TEST_MODE = "test-mode";
	
/** Create a TextDataSource from XML */
   @Override
   public IDataSource getDataSource(DataSourceManager dsm, Element e) throws DataException {
	   // The namespace is compared by URI, so any prefix matches.
	   if (! "datasource".equals(e.getName()) || !NS_DATASOURCE.equals(e.getNamespace()))
	      throw new IllegalArgumentException("Element " + e.getName() + " is not a ds:datasource");

      String name = e.getAttributeValue("name");

	   // DataSchema
	   Element schemaElement =  e.getChild("schema", NS_DATASOURCE);
	   if (schemaElement == null)
	      throw new DataException("Can't load schema");
	   DataSchema schema = loadSchema(schemaElement);
	
      // TextDataDefinition
	   Element text = e.getChild("text", NS_DATASOURCE);
	   if (text == null)
	      throw new DataException("Can't load text element");
	
	   // def stays null when the text element has none of the three layout children, and
	   // TextDataSource is then built with a null definition.
	   TextDataDefinition def = null;
	
	   Element delimited = text.getChild(TYPE_DELIMITED, NS_DATASOURCE);
	   Element regexp = text.getChild(TYPE_REGEXP, NS_DATASOURCE);
	   Element fixed = text.getChild(TYPE_FIXED_WIDTH, NS_DATASOURCE);
	   // If several layout children are present, delimited wins over reg-exp, which wins over
	   // fixed-width.
	   if (delimited != null) {
	      char sep = getChar(delimited.getAttributeValue(DELIMITER));
		   char qualifier = getChar(delimited.getAttributeValue(QUALIFIER));
         def = new SeparatedTextDataDefinition(sep, qualifier);
	   }
	   else if (regexp != null) {
		   String pattern = regexp.getAttributeValue(PATTERN);
		   String startPattern = regexp.getAttributeValue(START_PATTERN);
		   String stopPattern = regexp.getAttributeValue(STOP_PATTERN);
		   def = new RegExpTextDataDefinition(pattern, startPattern, stopPattern);
	   }
	   else if (fixed != null) {
	      // getChildren is used as a raw List here, so each entry is cast to Element below; the
	      // widths array keeps the document order of the column elements.
	      List list = fixed.getChildren(COLUMN, NS_DATASOURCE);
	      int[] widths = new int[list.size()];
	      for (int i = 0; i < widths.length; i++) {
	         Element col = (Element) list.get(i);
		      try {
		         // A missing width attribute passes null to parseInt, which throws
		         // NumberFormatException, so it is reported below like a non-numeric width, with
		         // the index counted from zero.
		         widths[i] = Integer.parseInt(col.getAttributeValue(WIDTH));
	         }
	         catch (NumberFormatException ex) {
				   throw new DataException("Can't read column " + i + " width: "  + col.getAttributeValue(WIDTH));	   	   
	         }
	      }
		   def = new FixedWidthTextDataDefinition(widths);
	   }
	
	   TextDataSource src = new TextDataSource(name, schema, def);			
	
	   src.setDescription(e.getAttributeValue("description"));
	   src.setEncoding(text.getAttributeValue(ENCODING));
	   // Only the exact value "Yes" marks the first line as a header.
	   src.setFirstLineHeader("Yes".equals(text.getAttributeValue(SKIP_FIRST_ROW)));
	
	   // A non-numeric skip-lines value is silently ignored, leaving whatever setSkipLines default
	   // the source already has.
	   String skipLines = text.getAttributeValue(SKIP_LINES);
	   if (skipLines != null) {
	      try {
	         src.setSkipLines(Integer.parseInt(skipLines));
	      }
	      catch (NumberFormatException ex) {
	      }
      }
	
	   String url = text.getAttributeValue(URL);
      // The url attribute is stored as written, with no resolution against any base, and is null
      // when the attribute is absent.
      src.setURL(url);
	
	   src.setSecurity(loadSecurity(e));

	   return src;
   }

/** Write a TextDataSource to XML */
   @Override
   public Element setDataSource(IDataSource ds) throws DataException {
	   if (! (ds instanceof TextDataSource))
	      throw new IllegalArgumentException("Not a TextDataSource");
      TextDataSource src = (TextDataSource) ds;
	   // Children are added in a fixed order: schema, security, then the text element.
	   Element datasource = defineDataSource(src);

	   saveSchema(src.getSchema(), datasource);
	
	   saveSecurity(src.getSecurity(), datasource);
	   
      Element text = new Element("text", NS_DATASOURCE);
	   setAttribute(text, ENCODING, src.getEncoding());
	   setAttribute(text, SKIP_FIRST_ROW, src.isFirstLineHeader());
	   setAttribute(text, SKIP_LINES, src.getSkipLines());
	   setAttribute(text, URL, src.getURL());	

	   TextDataDefinition def = src.getTextDataDefinition();
	   // The writer tests for reg-exp first, while the reader tests for delimited first; each
	   // definition type still maps to its own element name.
	   if (def instanceof RegExpTextDataDefinition) {
         RegExpTextDataDefinition redef = (RegExpTextDataDefinition) def;
		   Element regexp = new Element(TYPE_REGEXP, NS_DATASOURCE);
		   setAttribute(regexp, PATTERN, redef.getPattern());
		   setAttribute(regexp, START_PATTERN, redef.getStartPattern());
		   setAttribute(regexp, STOP_PATTERN, redef.getStopPattern());
         text.addContent(regexp);
	   }
	   else if (def instanceof SeparatedTextDataDefinition) {
         SeparatedTextDataDefinition sdef = (SeparatedTextDataDefinition) def;
		   Element delimited = new Element(TYPE_DELIMITED, NS_DATASOURCE);
		   // Writing through normalizeText lets getChar read the value back: a tab is written as
		   // "tab" and read as '\t', and char 0 is written as "none" and read as 0.
		   delimited.setAttribute(DELIMITER, normalizeText(sdef.getSeparator()));
		   delimited.setAttribute(QUALIFIER, normalizeText(sdef.getQualifier()));
		   text.addContent(delimited);
	   }
	   else if (def instanceof FixedWidthTextDataDefinition) {
		   FixedWidthTextDataDefinition fdef = (FixedWidthTextDataDefinition) def;
		   Element fixed = new Element(TYPE_FIXED_WIDTH, NS_DATASOURCE);
	      int[] widths = fdef.getWidths();
		   for (int i = 0; i < widths.length; i++) {
		      Element col = new Element(COLUMN, NS_DATASOURCE);
			   col.setAttribute(WIDTH, Integer.toString(widths[i]));
			   fixed.addContent(col);
		   }      	   
	      text.addContent(fixed);
	   }
	
	   datasource.addContent(text);
	
	   return datasource;
   }

/** Return character code for character given in text: one of none, tab, space or a single character */
   protected static char getChar(String value) {
      if ("none".equals(value))
         return (char) 0;
      else if ("tab".equals(value))
         return '\t';
		else if ("space".equals(value))
		   return ' ';
		else if (value != null && value.length() > 0)
		   return value.charAt(0);
		return (char) 0;
   }

   /**
    * Inverse of getChar for 0, tab and space; any other character becomes a one-character string,
    * so ',' gives "," and reads back as ','.
    */
   protected static String normalizeText(char ch) {
	   if (ch == 0)
	      return "none";
	   else if (ch == '\t')
	      return "tab";
	   else if (ch == ' ')
	   	return "space";
	   else
	   	return String.valueOf(ch);
   }

} /* End TextDefinition */
