/*
 * Writes an eye stream as a series of chunks, each a type byte, a four-byte big-endian length from
 * writeInt and that many bytes, in the layout EyeReader parses. The constructor writes the marker,
 * version and header chunk at once. Page chunks are written from the inherited pending glints
 * whenever a new page starts, and close appends the table of contents, the resources and the zero
 * byte that ends EyeReader's loop.
 */
package com.alvator.glint;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EyeWriter extends Eye {

	public static final int HEADER_SIZE = 8;

	public EyeWriter(String name, OutputStream os, boolean shareImages) throws IOException {
		super(name, shareImages);
		if (os == null) {
			throw new IllegalArgumentException("Null output stream");
		}
		m_Out = new DataOutputStream(os);
		writeHeader();
	}
	
    public void setPrintAttributes(PrintAttributes attrs) {
    	super.setPrintAttributes(attrs);
		try {
			// Written at once, so this chunk lands wherever the call falls among the page chunks;
			// EyeReader accepts type 5 in any position.
			m_Out.write(5);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintAttributes.write(attrs, baos);
			m_Out.writeInt(baos.size());
			m_Out.write(baos.toByteArray());
		} catch (IOException ex) {
			throw new RuntimeException("Unable to write print attributes", ex);
		}
    }

	public IGlint newPage() throws IOException {
		// Pending pages go out before the next page starts, which keeps page chunks in page order.
		writeGlints();
		return super.newPage();
	}

	public void close() throws IOException {
		writeGlints();
		writeTick();
		writeResources();
		m_Out.write(0);
	}

	private void writeHeader() throws IOException {
		m_Out.write(MARKER.bytes());
		m_Out.write(VERSION.bytes());
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(m_Size.width);
		dos.writeInt(m_Size.height);
		dos.writeUTF(m_Name);
		dos.flush();
		
		m_Out.write(4);
		m_Out.writeInt(baos.size());
		m_Out.write(baos.toByteArray());
	}

	private void writeGlints() throws IOException {
		for (EyeGlint g: m_Glints) {
			writeGlint(g);
		}
		// Cleared so a later call does not write the same pages twice.
		m_Glints.clear();
	}

	private void writeTick() throws IOException {
		if (m_Tick != null) {
			m_Out.write(3);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			TickBuilder.write(m_Tick, baos);
			m_Out.writeInt(baos.size());
			m_Out.write(baos.toByteArray());
		}
	}
	
	private void writeResources() throws IOException {
		m_Out.write(2);
		m_Out.writeInt(m_Resources.size());
		m_Out.write(m_Resources.toByteArray());
	}

	private void writeGlint(EyeGlint g) throws IOException {
		m_Out.write(1);
		m_Out.writeInt(g.size());
		m_Out.write(g.toByteArray());
	}

	protected DataOutputStream m_Out;

}
