/*
 * Parses an EDIFACT interchange into a tree of named nodes and can render that tree as an XML
 * document. A byte stream is first sniffed for its character set, then decoded through the
 * tokenizer and the annotation layer. The constructor walks the annotated tokens once, opening a
 * node per segment and per composite and adding a leaf per value, so the tree is complete once
 * construction returns.
 */
package com.alvator.edifact;

import com.alvator.edifact.Tokenizer.Token;
import org.jdom2.Document;
import org.jdom2.Element;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class Parser {
	public Parser(InputStream is) throws IOException {
		this(buildReader(is));
	}
	
	/**
	 * The stream is buffered so its first bytes can be read for the charset and then reread by the
	 * reader.
	 */
	private static Reader buildReader(InputStream is)
	throws IOException {
		BufferedInputStream bis = new BufferedInputStream(is);
		String encoding = determineEncoding(bis);
		
		return new InputStreamReader(bis, encoding);
	}

	/**
	 * The root node is named EDIFACT and holds every segment as a direct child.
	 */
	public Parser(Reader reader) throws IOException {
		TreeNode current = m_Root;
		current.setName("EDIFACT");
		Annotation ann = new Annotation(new Tokenizer(reader));
		current = new TreeNode(current, null);
		Token t = ann.next();
		// The first token is taken as the first segment's name; that node holds no token.
		current.setName(t.data);
		while( ann.hasNext()) {
			t = ann.next();
			// A terminator climbs from the segment back to the root, then the token after it names
			// the next segment.
			if( t.id == Tokenizer.SEGMENT_TERMINATOR) {
				if( current != m_Root) {
					current = current.getParent();
				}
				// At end of input no token follows the last terminator, so no empty segment node
				// is added.
				Token segmentName = ann.next();
				if( segmentName != null) {
					current = new TreeNode(current, t);
					current.setName(segmentName.data);
				}
			}
			else
			if( t.id == Tokenizer.START_COMPONENT) {
				// Composite nodes hold the start token and collect their component values as
				// children until the matching end token.
				current = new TreeNode(current, t);
				current.setName("component");
			}
			else
			if( t.id == Tokenizer.END_COMPONENT) {
				if( current != m_Root) {
					current = current.getParent();
				}
			}
			else
			if( t.id == Tokenizer.DATA_ELEMENT_SEPARATOR) {
				// Ignore
			}
			else
			if( t.id == Tokenizer.COMPONENT_DATA_ELEMENT_SEPARATOR) {
				// Ignore
			}
			else {
				// Data and empty-value tokens become leaves; an empty value has no data, so its
				// element has no text.
				TreeNode node = new TreeNode(current, t);
				node.setName("simple");
			}
		}
	}
	
	private static String determineEncoding(final InputStream is)
	throws IOException {
		if( false == is.markSupported()) {
			throw new IOException("Mark not supported on " + is);
		}
		// All 21 bytes are read within the mark limit, so reset returns to the start. For example,
		// "UNB+UNOC" has 'C' at byte 7 and selects ISO-8859-1; a letter not listed keeps the
		// default. An optional UNA service string advice (nine bytes, then perhaps a line break)
		// is looked past to the UNB that follows it.
		is.mark(21);
		String encoding = "646";
		byte[] buffer = new byte[21];
		is.read(buffer);
		if( buffer[0] == 'U' && buffer[1] == 'N' && buffer[2] == 'A') {
			int start = 9;
			while( start < 11 && (buffer[start] == '\r' || buffer[start] == '\n')) {
				start++;
			}
			// After a UNA with a line break, start becomes 10, and bytes 10 to 19 move to the
			// front so the UNB check reads from index 0.
			System.arraycopy(buffer, start, buffer, 0, 10);
		}
		if( buffer[0] == 'U' &&
			buffer[1] == 'N' &&
			buffer[2] == 'B') {
			if( buffer[3] == '+' &&
				buffer[4] == 'U' &&
				buffer[5] == 'N' &&
				buffer[6] == 'O') {
				switch(buffer[7]) {
				case 'X': encoding = "ISO-2022-CN-CNS"; break;
				case 'Y': encoding = "ISO-10646-UCS-2"; break;
				case 'C': encoding = "ISO-8859-1"; break;
				case 'D': encoding = "ISO-8859-2"; break;
				case 'G': encoding = "ISO-8859-3"; break;
				case 'H': encoding = "ISO-8859-4"; break;
				case 'E': encoding = "ISO-8859-5"; break;
				case 'I': encoding = "ISO-8859-6"; break;
				case 'F': encoding = "ISO-8859-7"; break;
				case 'J': encoding = "ISO-8859-8"; break;
				case 'K': encoding = "ISO-8859-9"; break;
				}
			}
			is.reset();
			return encoding;
		}
		else {
			throw new IOException("Missing UNB header");
		}
	}

	public TreeNode getTree() {
		return m_Root;
	}

	public Document getDocument() {
		return new Document(buildXML(m_Root));
	}
	
	/**
	 * A node with no name becomes an item element, and children are rendered recursively in their
	 * insertion order.
	 */
	private static Element buildXML(TreeNode tn) {
		String name = tn.getName();
		if (name == null) {
			name = "item";
		}
		Element ret = new Element(name);
		Token t = tn.getToken();
		// Segment and composite nodes hold separator tokens with no data, so only value leaves
		// carry text.
		if( t != null && t.data != null) {
			ret.setText(t.data);
		}
		for( TreeNode child: tn.getChildren()) {
			ret.addContent(buildXML(child));
		}
		return ret;
	}
	
	private final TreeNode m_Root = new TreeNode(null, null);
}
