/*
 * Packs a JDOM document into a single-element document and back. wrap serializes the whole
 * document, gzips it and stores the bytes as base64 text in a root named "encrypted-" plus the
 * original root name, in that root's namespace, with version "1". unwrap checks that version, then
 * reverses each step and reparses the XML.
 */
package com.alvator.xml;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import com.alvator.util.base64.Base64Decoder;
import com.alvator.util.base64.Base64Encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
* This class is used to "encrypt" xml documents.  Not really encrypt,
* but gzip the document and store it as base64 text inside a single
* element named "encrypted-" plus the original root element name.
**/
public class EncryptWrapper
{
	public static Document wrap( Document doc ) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream zos = new GZIPOutputStream( baos );
		XMLOutputter out = new XMLOutputter();
		out.output( doc, zos );
		// Closing the gzip stream writes its trailer, which must happen before the bytes are read
		// out or unwrap cannot decompress them.
		zos.close();

		Element e = doc.getRootElement();
		Element enc = new Element( "encrypted-" + e.getName(), e.getNamespace() );
		enc.setAttribute( "version", "1" );
		enc.setText( Base64Encoder.encode( baos.toByteArray() ) );
		return new Document( enc );
	}

	public static Document unwrap( Document doc ) throws IOException
	{
		Element e = doc.getRootElement();
		String version = e.getAttributeValue( "version" );
		// A missing attribute gives null, which also fails here; the root's name is not checked.
		if ( !"1".equals( version ) )
			throw new IOException( "Incorrect encryption version: " + version );

		String s = e.getText();
		ByteArrayInputStream bais = new ByteArrayInputStream( Base64Decoder.decode( s ) );
		GZIPInputStream zis = new GZIPInputStream( bais );
		try
		{
			SAXBuilder sb = new SAXBuilder();
			return sb.build( zis );
		}
		catch ( JDOMException ex )
		{
			throw new IOException( "Error reading encrypted data: " + ex );
		}
		finally
		{
			zis.close();
		}
	}
}
