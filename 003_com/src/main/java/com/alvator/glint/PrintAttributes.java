/*
 * Holds string key/value print settings and moves them to and from a binary stream. write emits a
 * four-byte marker, a four-byte version, an int count and then each key and value as modified
 * UTF-8. read checks the marker and version before rebuilding the map in that same order.
 * toPrintRequestAttributeSet turns the pairs into a javax.print attribute set through
 * PrintAttribute.create.
 */
package com.alvator.glint;

import com.alvator.print.attributes.PrintAttribute;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Utility class for reading/writing PrintAttributes from a Glint object.
 */
public class PrintAttributes {
	static final byte[] MARKER = { 0x52, 0x45, 0x4e, 0x44 };
	static final byte[] VERSION = { 0, 1, 0, 0 };
	
	public static PrintAttributes read(InputStream dontUseThis) throws IOException {
		DataInputStream dis = null;

		if (dontUseThis instanceof DataInputStream) {
			dis = (DataInputStream) dontUseThis;
		} else {
			dis = new DataInputStream(dontUseThis);
		}

		for (int i = 0; i < MARKER.length; i++) {
			// read() yields -1 at end of stream, which matches no marker byte, so a short or
			// foreign stream fails here with the index of the first mismatching byte.
			if (dis.read() != MARKER[i]) {
				throw new GlintException("Error at marker " + i);
			} 
		}
		
		byte[] version = new byte[VERSION.length];
		dis.readFully(version);
		// The major version in bytes 0-1 is compared first, then byte 2 when the majors match,
		// so a file is rejected when its version is larger than ours.
		int major = ((version[0] & 0xff) << 8) | (version[1] & 0xff);
		int ourMajor = ((VERSION[0] & 0xff) << 8) | (VERSION[1] & 0xff);
		if (major > ourMajor || (major == ourMajor && version[2] > VERSION[2])) {
			throw new GlintException("Unsupported version [" 
						+ version[0] + version[1] + "." + version[2] + version[3]);
		}
	
		// A count of zero or below skips the loop and yields an empty object; a key repeated in
		// the stream keeps its last value.
		int count = dis.readInt();
		PrintAttributes attrs = new PrintAttributes();
		
		for (int i = 0; i < count; i++) {
			String key = dis.readUTF();
			String value = dis.readUTF();
			attrs.put(key, value);
		}
		
		return attrs;
	}
	
	public static void write(PrintAttributes attrs, OutputStream os) throws IOException {
		DataOutputStream dos = null;

		if (os instanceof DataOutputStream) {
			dos = (DataOutputStream) os;
		} else {
			dos = new DataOutputStream(os);
		}

		dos.write(MARKER);
		dos.write(VERSION);

		// The count is written first so read knows how many pairs follow; entries come out in
		// HashMap order, which read does not depend on.
		dos.writeInt(attrs.getAttributeCount());
		Iterator<Map.Entry<String, String>> it = attrs.getAttributeIterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			dos.writeUTF(entry.getKey());
			dos.writeUTF(entry.getValue());
		}
			
		// The stream is only flushed, not closed, so the caller's stream stays open for whatever
		// is written after the attributes.
		dos.flush();
	}

	public int getAttributeCount() {
		return m_Attributes.size();
	}

	public void put(String key, String value) {
		m_Attributes.put(key, value);
	}
	
	public String get(String key) {
		return m_Attributes.get(key);
	}
	
	public Iterator<Map.Entry<String, String>> getAttributeIterator() {
		return m_Attributes.entrySet().iterator();
	}

	public PrintRequestAttributeSet toPrintRequestAttributeSet() {
		HashPrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
		
		Iterator<Map.Entry<String, String>> it = getAttributeIterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			PrintAttribute attr = 
							PrintAttribute.create(entry.getKey(), entry.getValue());
			// Pairs for which create returns null are left out of the returned set.
			if (attr != null) {
				attr.buildAttributeSet(attrs);
			}
		}
	
		return attrs;
	}	
	
	private Map<String, String> m_Attributes = new HashMap<String, String>();
}
