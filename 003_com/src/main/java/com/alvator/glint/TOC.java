/*
 * One node of a tree of named positions, each with a title, page number and left and top
 * coordinates, linked to its parent and holding its children in insertion order. write serializes
 * a node and its whole subtree depth first between the START and END bytes. read rebuilds the same
 * shape from that layout.
 */
package com.alvator.glint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Table of Contents/Ticks Marking support.
 * A hierarchical set of locations within Glint document at which 
 * special markers are present.
 */
public class TOC {
	public static final int START = 0x7e;
	public static final int END = 0x7f;

	public TOC() {
		m_Title = "";
	}
	
	/**
	 * A non-null parent gets this node appended to its children here, so callers do not call
	 * addChild themselves.
	 */
	public TOC(TOC parent, String title, int page, int left, int top) {
		m_Parent = parent;
		m_Title = title;
		m_PageNo = page;
		m_Left = left;
		m_Top = top;

		if (m_Parent != null) {
			m_Parent.addChild(this);
		}
	}

	@Override
	public String toString() {
		return m_Title;
	}
	
	public void addChild(TOC toc) {
		if (m_Children == null) 
			m_Children = new ArrayList<TOC>();
			
		m_Children.add(toc);
	}
	
	public TOC getParent() { 
		return m_Parent; 
	}
	
	public Iterator<TOC> getChildIterator() {
		if (m_Children != null)
			return m_Children.iterator();
		// The child list stays null until the first addChild, so nodes without children hand back
		// an empty iterator and callers can loop without a null check.
		return new NullIterator();
	}
	
	public int getChildCount() {
		if (m_Children == null) return 0;
		return m_Children.size();
	}
	
	public String getTitle() { 
		return m_Title; 
	}
	
	public int getPageNo() { 
		return m_PageNo; 
	}
	
	public int getLeft() {
		return m_Left;
	}
	
	public int getTop() {
		return m_Top;
	}
	
	public void write(DataOutputStream dos) throws IOException {
		dos.write(START);
		
		dos.writeUTF(m_Title);
		dos.writeInt(m_PageNo);
		dos.writeInt(m_Left);
		dos.writeInt(m_Top);
		// The child count goes before the children so read knows how many nested records to
		// consume before expecting the END byte.
		dos.writeInt(getChildCount());
		
		Iterator<TOC> it = getChildIterator();
		while (it.hasNext()) {
			it.next().write(dos);
		}
		
		dos.write(END);
	}
	
	public void read(DataInputStream dis) throws IOException {
		if (dis.read() != START) throw new IOException("Bad start marker");
		m_Title = dis.readUTF();
		m_PageNo = dis.readInt();
		m_Left = dis.readInt();
		m_Top = dis.readInt();		
		
		int childCount = dis.readInt();
		
		for (int i = 0; i < childCount; i++) {
			// Children are read into fresh nodes and linked here; reading into a node that already
			// has children appends the new ones after them.
			TOC child = new TOC();
			child.read(dis);
			child.m_Parent = this;
			addChild(child);
		}

		if (dis.read() != END) throw new IOException("Bad end marker");
	}
	
	private static class NullIterator implements Iterator<TOC> {
		@Override
		public boolean hasNext() { return false; }
		@Override
		public TOC next() throws NoSuchElementException { throw new NoSuchElementException(); }
		@Override
		public void remove() { /* do nothing */ }
	}
	
	private TOC m_Parent;
	private String m_Title;
	private int m_PageNo;
	private int m_Left;
	private int m_Top;
	private List<TOC> m_Children;
}
