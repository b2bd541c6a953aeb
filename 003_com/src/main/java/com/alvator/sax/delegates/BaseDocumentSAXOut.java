/*
 * Writes a JDOM document into an ongoing SAX stream, wrapped in one element. The two-argument
 * output takes its wrapper name from getTagName and calls the three-argument form. That form opens
 * the wrapper on the ISAXOut, replays the document's root element through a JDOM SAXOutputter, and
 * closes the wrapper. The nested Filter sits between SAXOutputter and the outputter's content
 * handler, so the replayed elements nest inside the wrapper instead of opening a second document.
 */
package com.alvator.sax.delegates;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.output.SAXOutputter;
import com.alvator.sax.IBaseSAXOut;
import com.alvator.sax.ISAXOut;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class BaseDocumentSAXOut implements IBaseSAXOut
{
	/**
	 * Default wrapper element name used by output(ISAXOut, Object); a subclass can override it to
	 * change the wrapper.
	 */
	public String getTagName()
	{
		return "document";
	}

	public void output(ISAXOut outputter, Object obj)
	{
		output(outputter,obj,getTagName());
	}

	/**
	 * obj must be a JDOM Document, otherwise the cast below throws ClassCastException after the
	 * wrapper element has already been started.
	 */
	public void output(ISAXOut outputter, Object obj, String tag)
	{
		Attributes		atts	= new AttributesImpl();
		
		outputter.startElement(tag,atts);
		
		Document			doc		= (Document)obj;
		List<org.jdom2.Element>			list	= new ArrayList<org.jdom2.Element>();
		
		// Only the root element goes into the list, so document content outside it, such as
		// top-level comments or processing instructions, is not written.
		list.add(doc.getRootElement());
		
		SAXOutputter		jdomOut	= new SAXOutputter();
		jdomOut.setContentHandler(new Filter(outputter.getContentHandler()));
		try
		{
			jdomOut.output(list);
		}
		catch (JDOMException ex)
		{
			// A failed write is only logged, and the wrapper is still closed below, so the
			// surrounding stream keeps matching start and end elements.
			m_Log.error("Can't write document: "+ex,ex);
		}
		
		outputter.endElement(tag);		
	}

	/**
	 * Forwards all events to the delegate except the document start and end,
	 * so the document can be embedded in an ongoing SAX stream.
	 */
	private static class Filter implements ContentHandler
	{
		/**
		 * Content handler of the enclosing outputter; it receives every event apart from the
		 * document start and end.
		 */
		private ContentHandler	m_Delegate;
		
		public Filter(ContentHandler ch)
		{
			m_Delegate	= ch;	
		}
		
		public void characters(char[] ch, int start, int length)
			throws SAXException
		{
			m_Delegate.characters(ch,start,length);
		}

		public void endDocument() throws SAXException
		{			
		}

		public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException
		{
			m_Delegate.endElement(namespaceURI,localName,qName);
		}

		public void endPrefixMapping(String prefix) throws SAXException
		{
			m_Delegate.endPrefixMapping(prefix);
		}

		public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException
		{
			m_Delegate.ignorableWhitespace(ch,start,length);
		}

		public void processingInstruction(String target, String data)
			throws SAXException
		{
			m_Delegate.processingInstruction(target,data);
		}

		public void setDocumentLocator(Locator locator)
		{
			m_Delegate.setDocumentLocator(locator);
		}

		public void skippedEntity(String name) throws SAXException
		{
			m_Delegate.skippedEntity(name);
		}

		public void startDocument() throws SAXException
		{
		}

		public void startElement(
			String namespaceURI,
			String localName,
			String qName,
			Attributes atts)
			throws SAXException
		{
			m_Delegate.startElement(namespaceURI,localName,qName,atts);
			
		}

		public void startPrefixMapping(String prefix, String uri) throws SAXException
		{
			m_Delegate.startPrefixMapping(prefix,uri);
		}
	}
	private static final Logger	m_Log	= Logger.getLogger(BaseDocumentSAXOut.class);

}
