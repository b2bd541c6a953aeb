/*
 * Implements the SAX XMLReader interface by keeping features, properties and handlers in fields
 * and, on each parse call, building a fresh JAXP parser from them. Only the namespaces and
 * validation features configure that parser, and every stored property is copied onto it. Parse
 * events go to an inner handler that reads the registered handlers at the moment each event
 * arrives and forwards to them, so a handler swapped mid-parse receives the later events.
 */
package com.alvator.xml;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
* A light XMLReader implementation that builds a JAXP parser
* from the namespaces and validation features and the stored
* properties, and forwards all parse events to the registered
* content, DTD, entity and error handlers.
**/
public class SAXParser implements XMLReader
{
	public SAXParser() throws SAXException, ParserConfigurationException
	{
		// Namespace awareness defaults to on; a caller can turn it off with setFeature before
		// parsing.
		setFeature( "http://xml.org/sax/features/namespaces", true );
	}

	public boolean getFeature( String name )
		throws SAXNotRecognizedException, SAXNotSupportedException
	{
		// Unknown feature names are never rejected: anything not stored, or stored as false, reads
		// as false.
		Boolean b = m_Features.get( name );
		return ( b != null && b.equals( Boolean.TRUE ) );
	}

	public void setFeature( String name, boolean value )
		throws SAXNotRecognizedException, SAXNotSupportedException
	{
		m_Features.put( name, ( value ? Boolean.TRUE : Boolean.FALSE ) );
	}

	public Object getProperty( String name )
		throws SAXNotRecognizedException, SAXNotSupportedException
	{
		// Returns null for a name that was never set; names are only checked when buildParser
		// applies them.
		return m_Properties.get( name );
	}

	public void setProperty( String name, Object value )
		throws SAXNotRecognizedException, SAXNotSupportedException
	{
		// Values are stored as given; a key the underlying parser does not recognize surfaces as
		// an exception from the next parse, not here.
		m_Properties.put( name, value );
	}

	public void setEntityResolver( EntityResolver resolver )
	{
		m_EntityResolver = resolver;
	}

	public EntityResolver getEntityResolver()
	{
		return m_EntityResolver;
	}

	public void setDTDHandler( DTDHandler handler )
	{
		m_DTDHandler = handler;
	}

	public DTDHandler getDTDHandler()
	{
		return m_DTDHandler;
	}

	public void setContentHandler( ContentHandler handler )
	{
		m_ContentHandler = handler;
	}

	public ContentHandler getContentHandler()
	{
		return m_ContentHandler;
	}

	public void setErrorHandler( ErrorHandler handler )
	{
		m_ErrorHandler = handler;
	}

	public ErrorHandler getErrorHandler()
	{
		return m_ErrorHandler;
	}

	public void parse( InputSource input ) throws IOException, SAXException
	{
		try
		{
			// A new factory and parser are created for each parse, so feature and property changes
			// made between parses take effect on the next one.
			javax.xml.parsers.SAXParser sp = buildParser();
			sp.parse( input, new DH() );
		}
		catch ( ParserConfigurationException ex )
		{
			throw new SAXException( "ParserConfigurationException: " + ex, ex );
		}
	}

	public void parse(String systemId) throws IOException, SAXException
	{
		try
		{
			javax.xml.parsers.SAXParser sp = buildParser();
			sp.parse( systemId, new DH() );
		}
		catch ( ParserConfigurationException ex )
		{
			throw new SAXException( "ParserConfigurationException: " + ex, ex );
		}
	}

	private javax.xml.parsers.SAXParser buildParser()
		throws ParserConfigurationException, SAXException
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Unset features read as false, so with the constructor's default this yields a
		// namespace-aware, non-validating parser.
		spf.setNamespaceAware( getFeature( "http://xml.org/sax/features/namespaces" ) );
		spf.setValidating( getFeature( "http://xml.org/sax/features/validation" ) );

		javax.xml.parsers.SAXParser sp = spf.newSAXParser();
		Iterator<String> it = m_Properties.keySet().iterator();
		while ( it.hasNext() )
		{
			String key = it.next();
			Object value = m_Properties.get( key );
			sp.setProperty( key, value );
		}
		return sp;
	}

	Map<String, Boolean> m_Features = new HashMap<>();
	Map<String, Object> m_Properties = new HashMap<>();

	EntityResolver m_EntityResolver;
	ErrorHandler m_ErrorHandler;
	ContentHandler m_ContentHandler;
	DTDHandler m_DTDHandler;

	/**
	 * Bridges the JAXP callbacks to the reader's registered handlers. Content events call the
	 * content handler without a null check, so one must be set before parsing; DTD, entity and
	 * error events are skipped or given defaults when their handler is absent.
	 */
	private class DH extends DefaultHandler
	{
		public void characters( char[] ch, int start, int length ) throws SAXException
		{
			m_ContentHandler.characters( ch, start, length );
		}
		public void endDocument() throws SAXException
		{
			m_ContentHandler.endDocument();
		}
		public void endElement( String uri, String localName, String qName ) throws SAXException
		{
			m_ContentHandler.endElement( uri, localName, qName );
		}
		public void endPrefixMapping( String prefix ) throws SAXException
		{
			m_ContentHandler.endPrefixMapping( prefix );
		}
		public void ignorableWhitespace( char[] ch, int start, int length ) throws SAXException
		{
			m_ContentHandler.ignorableWhitespace( ch, start, length );
		}
		public void processingInstruction( String target, String data ) throws SAXException
		{
			m_ContentHandler.processingInstruction( target, data );
		}
		public void setDocumentLocator( Locator locator )
		{
			m_ContentHandler.setDocumentLocator( locator );
		}
		public void skippedEntity( String name ) throws SAXException
		{
			m_ContentHandler.skippedEntity( name );
		}
		public void startDocument() throws SAXException
		{
			m_ContentHandler.startDocument();
		}
		public void startElement( String uri, String localName, String qName, Attributes atts ) throws SAXException
		{
			m_ContentHandler.startElement( uri, localName, qName, atts );
		}
		public void startPrefixMapping( String prefix, String uri ) throws SAXException
		{
			m_ContentHandler.startPrefixMapping( prefix, uri );
		}
		public void notationDecl( String name, String publicId, String systemId ) throws SAXException
		{
			if ( m_DTDHandler != null )
				m_DTDHandler.notationDecl( name, publicId, systemId );
		}
		public void unparsedEntityDecl( String name, String publicId, String systemId, String notationName ) throws SAXException
		{
			if ( m_DTDHandler != null )
				m_DTDHandler.unparsedEntityDecl( name, publicId, systemId, notationName );
		}
		public InputSource resolveEntity( String publicId, String systemId ) throws SAXException
		{
			try
			{
				// Returning null tells the parser to open the entity from its system id itself.
				if ( m_EntityResolver == null )
					return null;
				return m_EntityResolver.resolveEntity( publicId, systemId );
			}
			catch ( Exception e )
			{
				// Any exception from the resolver, checked or not, becomes a SAXException that
				// keeps it as the cause.
				throw new SAXException( "resolveEntity exception: " + e.getMessage(), e );
			}
		}
		public void error(SAXParseException exception) throws SAXException
		{
			if ( m_ErrorHandler != null )
				m_ErrorHandler.error( exception );
		}
		public void fatalError(SAXParseException exception) throws SAXException
		{
			// Without an error handler, a fatal error is rethrown and ends the parse, whereas
			// error and warning below are silently dropped.
			if ( m_ErrorHandler != null )
				m_ErrorHandler.fatalError( exception );
			else
				throw exception;
		}
		public void warning(SAXParseException exception) throws SAXException
		{
			if ( m_ErrorHandler != null )
				m_ErrorHandler.warning( exception );
		}
	}
}
