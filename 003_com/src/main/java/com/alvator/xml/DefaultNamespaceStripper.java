/*
 * Wraps another SAX handler and passes every callback it overrides straight to it, so a parser can
 * drive that handler through this one. The only change in transit is to element events: an element
 * whose qualified name has no prefix is forwarded with a null namespace uri, while attributes and
 * prefix mappings pass through untouched.
 */
package com.alvator.xml;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is similar to a DefaultHandler, but delegates all its calls to another
 * handler passed to the constructor, but strips the namespace uri off of elements
 * whose qualified name has no prefix.
**/
public class DefaultNamespaceStripper extends DefaultHandler
{
	public DefaultNamespaceStripper( DefaultHandler handler )
	{
		// The handler must not be null, since every callback uses it without a check.
		m_Handler = handler;
	}

	public void characters( char[] ch, int start, int length ) throws SAXException
	{
		m_Handler.characters( ch, start, length );
	}

	public void endDocument() throws SAXException
	{
		m_Handler.endDocument();
	}

	public void endElement( String uri, String localName, String qName ) throws SAXException
	{
		// An unprefixed name makes localName equal qName: localName "item" with qName "item" gives
		// a null uri, while qName "x:item" keeps its uri. An empty or null localName, as from a
		// parser without namespace support, leaves the uri as it is.
		if ( localName != null && localName.equals( qName ) ) uri = null;
		m_Handler.endElement( uri, localName, qName );
	}

	public void endPrefixMapping( String prefix ) throws SAXException
	{
		m_Handler.endPrefixMapping( prefix );
	}

	public boolean equals( Object obj )
	{
		// A stripper compares equal to the handler it wraps; hashCode below also delegates so the
		// two stay consistent.
		return obj == this || m_Handler.equals( obj );
	}

	public void error( SAXParseException e ) throws SAXException
	{
		m_Handler.error( e );
	}

	public void fatalError( SAXParseException e ) throws SAXException
	{
		m_Handler.fatalError( e );
	}

	public int hashCode()
	{
		return m_Handler.hashCode();
	}

	public void ignorableWhitespace( char[] ch, int start, int length ) throws SAXException
	{
		m_Handler.ignorableWhitespace( ch, start, length );
	}

	public void notationDecl( String name, String publicId, String systemId ) throws SAXException
	{
		m_Handler.notationDecl( name, publicId, systemId );
	}

	public void processingInstruction( String target, String data ) throws SAXException
	{
		m_Handler.processingInstruction( target, data );
	}

	public InputSource resolveEntity( String publicId, String systemId ) throws SAXException
	{
		// Any exception from the delegate, a SAXException included, becomes a new SAXException
		// that carries the original only in its message text.
		try { return m_Handler.resolveEntity( publicId, systemId ); }
		catch ( Exception ex ) { throw new SAXException( "Nested IO Exception " + ex ); }
	}

	public void setDocumentLocator( Locator locator )
	{
		m_Handler.setDocumentLocator( locator );
	}

	public void skippedEntity( String name ) throws SAXException
	{
		m_Handler.skippedEntity( name );
	}

	public void startDocument() throws SAXException
	{
		m_Handler.startDocument();
	}

	public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException
	{
		// Same rule as endElement, so an element's start and end events agree on their uri.
		if ( localName != null && localName.equals( qName ) ) uri = null;
		m_Handler.startElement( uri, localName, qName, attributes );
	}

	public void startPrefixMapping( String prefix, String uri ) throws SAXException
	{
		m_Handler.startPrefixMapping( prefix, uri );
	}

	public String toString()
	{
		return m_Handler.toString();
	}

	public void unparsedEntityDecl( String name, String publicId, String systemId, String notationName ) throws SAXException
	{
		m_Handler.unparsedEntityDecl( name, publicId, systemId, notationName );
	}

	public void warning( SAXParseException e ) throws SAXException
	{
		m_Handler.warning( e );
	}

	private DefaultHandler m_Handler;
}
