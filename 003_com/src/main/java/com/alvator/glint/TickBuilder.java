/*
 * Builds a TOC tree from nested markStart and markEnd calls, tracking the node currently open, and
 * writes the tree after a four-byte marker and a four-byte version.
 */
package com.alvator.glint;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TickBuilder {
	static final byte[] MARKER = { 0x54, 0x49, 0x43, 0x4b };
	static final byte[] VERSION = { 0, 1, 0, 0 };
	
	public TickBuilder() {
		m_CurrentTick = m_RootTick;
	}
	
	public void markStart(String name, int page, int x, int y) {
		m_CurrentTick = new TOC(m_CurrentTick, name, page, x, y);
	}
	
	/**
	 * Each markEnd must pair with an earlier markStart; ending at the root sets the current node
	 * to null, and a later markStart then makes a node with no parent.
	 */
	public void markEnd() {
		m_CurrentTick = m_CurrentTick.getParent();
	}
	
	public void write(OutputStream os) throws IOException {
		write(m_RootTick, os);
	}
	
	public static void write(TOC toc, OutputStream os) throws IOException {
		DataOutputStream dos = null;

		if (os instanceof DataOutputStream) {
			dos = (DataOutputStream) os;
		} else {
			dos = new DataOutputStream(os);
		}
		
		dos.write(MARKER);
		dos.write(VERSION);
		
		toc.write(dos);
		dos.flush();
	}

	public TOC getTick() { return m_RootTick; }
	
	private final TOC m_RootTick = new TOC();
	private TOC m_CurrentTick;
}
