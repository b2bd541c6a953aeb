/*
 * SAX delegate that passes ordinary elements on to a following delegate. For an element named
 * "encrypted" it instead collects the text, base64-decodes and gunzips it, and parses the result
 * as XML straight into that following delegate. doStart chooses the mode for each element,
 * characters buffers text while the mode is on, and endElement does the decoding; getObject
 * reports whatever the following delegate built.
 */
package com.alvator.sax.delegates;

import com.alvator.sax.BasicSAXDelegate;
import com.alvator.util.base64.Base64Decoder;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EncryptedSAX extends BasicSAXDelegate
{
	public EncryptedSAX(BasicSAXDelegate d)
	{
		m_Next	= d;
	}
	
	public Object getObject()
	{
		return m_Next.getObject();
	}

	protected void doStart(String localName, Attributes atts)
	{
		// Any element other than "encrypted" makes m_Next the inherited m_Delegate; the encrypted
		// flag, once set, is never cleared here.
		if ("encrypted".equals(localName))
		{
			m_IsEncrypted	= true;
		}
		else
			m_Delegate	= m_Next;			
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (m_IsEncrypted)
			m_StringBuffer.append(new String(ch,start,length));
		else
			super.characters(ch,start,length);
	}

	public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException
	{
		super.endElement(namespaceURI,localName,qName);
		
		if (m_IsEncrypted)
		{
			String	data	= m_StringBuffer.toString();
			
			// The collected text is base64-encoded gzipped XML for the next delegate
			try
			{
				ByteArrayInputStream	bais	= 
					new ByteArrayInputStream(Base64Decoder.decode(data));
				GZIPInputStream	zis	= new GZIPInputStream(bais);
				
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// External general and parameter entities are switched off for the inner parse, so
				// the decoded XML cannot pull in outside files or URLs.
				factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
				SAXParser xmlParser = factory.newSAXParser();
				
				xmlParser.parse(zis,m_Next);
			}
			catch (Exception ex)
			{
				// Any failure in decoding, decompression or the inner parse is logged and not
				// rethrown, so the outer parse carries on.
				m_Log.error("Can't decrypt data: "+ex,ex);
			}
		}
	}

	private StringBuffer	m_StringBuffer	= new StringBuffer();
	private final BasicSAXDelegate	m_Next;
	private boolean m_IsEncrypted;
}
