/*
 * Compiles an XSLT stylesheet into a SAX TransformerHandler whose result is the given output
 * stream, so SAX events sent to it come out transformed. The stylesheet may be given as a URL or
 * as a file. If the platform's TransformerFactory does not support SAX, no handler is created and
 * getContentHandler returns null.
 */
package com.alvator.data2.output;

import com.alvator.util.FileUtil;
import com.alvator.util.URLLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.ContentHandler;

public class XMLTransformer {

	public XMLTransformer(String templateURL, OutputStream os)
		throws IOException, TransformerConfigurationException {
		TransformerFactory factory = TransformerFactory.newInstance();
		if (factory.getFeature(SAXTransformerFactory.FEATURE)) {
			SAXTransformerFactory saxTransFact = (SAXTransformerFactory)factory;
			// The stylesheet stream is closed once it is compiled; the handler no longer needs it.
			InputStream is = new BufferedInputStream(URLLoader.getInputStream(templateURL));
			try {
				Source xsltSource = new StreamSource(is);
				// The system id lets relative includes and imports in the stylesheet resolve
				// against the stylesheet's own location.
				xsltSource.setSystemId(templateURL);
				m_TransformerHandler = saxTransFact.newTransformerHandler(xsltSource);
			} finally {
				is.close();
			}
			// Transformed output goes to os; the caller still owns that stream and must close it.
			m_TransformerHandler.setResult(new StreamResult(os));
		}
	}

	public XMLTransformer(File templateFile, OutputStream os)
		throws IOException, TransformerConfigurationException {
		TransformerFactory factory = TransformerFactory.newInstance();
		if (factory.getFeature(SAXTransformerFactory.FEATURE)) {
			SAXTransformerFactory saxTransFact = (SAXTransformerFactory)factory;
			InputStream is = new FileInputStream(templateFile);
			try {
				Source xsltSource = new StreamSource(is);
				// The file is given as a URL system id so that relative references in the
				// stylesheet resolve next to the file.
				xsltSource.setSystemId(FileUtil.asURL(templateFile));
				m_TransformerHandler = saxTransFact.newTransformerHandler(xsltSource);
			} finally {
				is.close();
			}
			m_TransformerHandler.setResult(new StreamResult(os));
		}
	}

	public ContentHandler getContentHandler() {
		return m_TransformerHandler;
	}

	private TransformerHandler m_TransformerHandler;
}
