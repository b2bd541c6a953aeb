/*
 * Builds a Model tree from XML with a SAX parser: each Model element becomes a Model, and Property
 * and HiddenProperty elements add text-valued entries to the Model currently open. The handler
 * keeps the root in m_Model and tracks the open element through m_Current and m_Parent. On each
 * closing Model tag it climbs back up through the parent link that addModel sets. Each readModel
 * overload creates a fresh handler, parses, and returns the root, or null after logging when
 * parsing throws.
 */
package com.alvator.legacy.sav;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML files reader for IModel files
 */
public final class ModelDocHandler extends HandlerBase {
    
    static final String INDENT = "  ";
    static final String MODEL = "Model";
    static final String PROPERTY = "Property";
    static final String HIDDEN_PROPERTY = "HiddenProperty";
    static final String PROPERTY_NAME = "Name";

    private static Logger m_Log = Logger.getLogger(ModelDocHandler.class);

    /**
     * Create an IModel from an XML file
     * @param filename path of XML file
     * @return IModel object
     */
    public static IModel readModel(String filename)
    {
        ModelDocHandler handler = new ModelDocHandler();
        if(parse(filename,handler)) {
            return handler.getModel();
        }
        return null;
    }

    /**
     * Create an IModel from an XML reader
     * @param reader file reader
     * @return IModel object
     */
    public static IModel readModel(Reader reader)
    {
        ModelDocHandler handler = new ModelDocHandler();
        if(parse(reader,handler)) {
            return handler.getModel();
        }
        return null;
    }
    
    /**
     * Create an IModel from an InputStream
     * @param inputStream input stream
     * @return IModel object
     */
    public static IModel readModel(InputStream inputStream)
    {
        ModelDocHandler handler = new ModelDocHandler();
        if(parse(inputStream,handler)) {
            return handler.getModel();
        }
        return null;
    }

    public void startElement(String name, AttributeList atts)
         throws SAXException
    {
        // The first attribute's value, whatever its name, serves as the property tag for Property
        // and HiddenProperty and as the submodel tag for Model.
        m_PropertyTag = atts.getValue(0);
        if(name.equals(MODEL))
        {
            m_Cat = MODEL;
            IModel model = new Model();
            m_Name = atts.getValue(0);
            // The first Model element becomes the root; every later one is attached to the Model
            // currently open.
            if(m_Model == null)
            {
                m_Parent = null;
                m_Model = model;
                m_Current = model;
            }
            else
            {
                m_Parent = m_Current;
                m_Current = model;
                // addModel also sets the child's parent link, which endElement relies on to climb
                // back.
                m_Parent.addModel(m_Name,m_Current);
            }
        }
        else if(name.equals(PROPERTY))
        {
            // A fresh buffer per property, because characters may deliver the text in several
            // chunks.
            m_Value = new StringBuffer();
            m_Cat = PROPERTY;
        }
        else if(name.equals(HIDDEN_PROPERTY))
        {
            m_Value = new StringBuffer();
            m_Cat = HIDDEN_PROPERTY;
        }
    }

    public void endElement(String name) throws SAXException
    {
        if(name.equals(MODEL))
        {
            // Trace for <Model Name="A"><Model Name="B"/></Model>: opening B gives m_Parent=A and
            // m_Current=B; closing B gives m_Current=A and m_Parent=A's parent, which is null;
            // closing A gives m_Current=null.
            m_Current = m_Parent;
            if(m_Current != null) {
                m_Parent = ((Model)m_Current).getParent();
            }
        }
        else if(m_Cat == PROPERTY)
        {
            // The value is stored when the element closes, after all its character chunks are
            // collected; m_Cat is compared by identity, which works because it is only ever
            // assigned these constants or its initial empty string.
            m_Current.addProperty(m_PropertyTag,m_Value.toString());
        }
        else if(m_Cat == HIDDEN_PROPERTY)
        {
            m_Current.addHiddenProperty(m_PropertyTag,m_Value.toString());
        }
    }

    public void characters(char[] ch, int start, int length)
         throws SAXException
    {
        // Text is collected only while m_Cat names a property kind; while it is MODEL or empty the
        // text is ignored.
        if(m_Cat == PROPERTY || m_Cat == HIDDEN_PROPERTY)
        {
            String value = String.valueOf(ch,start,length);
            if(m_Cat == MODEL)
            {
            }
            else if(m_Cat == PROPERTY)
            {
                m_Value.append(value);
            }
            else if(m_Cat == HIDDEN_PROPERTY)
            {
                m_Value.append(value);
            }
            else
            {
                throw new SAXException("Incompatible file format");
            }
        }
    }

    /**
     * Whitespace that the parser reports as ignorable is kept in property values too.
     */
    public void ignorableWhitespace(char[] ch, int start, int length)
         throws SAXException
    {
        if(m_Cat == PROPERTY)
        {
            m_Value.append(String.valueOf(ch,start,length));
        }
        else if(m_Cat == HIDDEN_PROPERTY)
        {
            m_Value.append(String.valueOf(ch,start,length));
        }
    }

    public IModel getModel() { return m_Model; }

    private static boolean parse(String filename, ModelDocHandler handler) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Turning off external general and parameter entities and external DTD loading keeps
            // the parser from reading anything beyond the given input.
            spf.setValidating(false);
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser parser = spf.newSAXParser();
            parser.parse(new File(filename),handler);
            return true;
        }
        catch(Exception ex) {
            // Any failure, including an unsupported parser feature, is logged and reported as
            // false, so readModel returns null instead of the partly built tree.
            m_Log.error("Parsing exception: " + ex);
        }
        return false;
    }

    private static boolean parse(Reader reader, ModelDocHandler handler) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setValidating(false);
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser parser = spf.newSAXParser();
            // Wraps the reader in an InputSource; the parser settings match the file variant.
            parser.parse(new InputSource(reader),handler);
            return true;
        }
        catch(Exception ex) {
            m_Log.error("Parsing exception: " + ex);
        }
        return false;
    }
    
    private static boolean parse(InputStream inputStream, ModelDocHandler handler) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setValidating(false);
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser parser = spf.newSAXParser();
            parser.parse(inputStream,handler);
            return true;
        }
        catch(Exception ex) {
            m_Log.error("Parsing exception: " + ex);
        }
        return false;
    }

    private String m_PropertyTag = "";
    private IModel m_Model;
    private IModel m_Parent;
    private IModel m_Current;
    private String m_Name;
    /**
     * Starts empty so none of the category checks match before the first element.
     */
    private String m_Cat = "";
    private StringBuffer m_Value;
}
