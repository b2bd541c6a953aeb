/*
 * Reads a table of contents from a stream after checking a fixed marker and a version header, then
 * mirrors the resulting TOC tree as a Swing tree model. Each tree node holds one TOC as its user
 * object, so selection handlers can read page numbers straight from the nodes.
 */
package com.alvator.glint;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * Table of contents TOC 
 * 
 *
 */
public class TickReader
{
	public static TOC read(InputStream in) throws IOException
	{
	    DataInputStream dis = null;
	    // An existing DataInputStream is reused rather than wrapped a second time.
	    if(in instanceof DataInputStream) dis = (DataInputStream)in;
	    else                              dis = new DataInputStream(in);
	    for(int i = 0; i < TickBuilder.MARKER.length; i++)
	    {
	        // The marker bytes are compared in order, and the first mismatch throws with the index
	        // of the failing byte.
	        if(dis.read() != TickBuilder.MARKER[i]) throw new GlintException("Error at marker " + i);
	    }
 	    byte[] version = new byte[TickBuilder.VERSION.length];
	    dis.readFully(version);
	    // The major version in bytes 0-1 is compared first, then byte 2 when the majors match,
	    // so a file is rejected when its version is larger than ours.
	    int major = ((version[0] & 0xff) << 8) | (version[1] & 0xff);
	    int ourMajor = ((TickBuilder.VERSION[0] & 0xff) << 8) | (TickBuilder.VERSION[1] & 0xff);
	    if(major > ourMajor || (major == ourMajor && version[2] > TickBuilder.VERSION[2]))
	    {
	        throw new GlintException("Unsupported version [" + version[0] + version[1] + "." + version[2] + version[3]);
	    }
		TOC root = new TOC();
		// The root reads the rest of the stream, which is positioned just after the header.
		root.read(dis);
		return root;
	}
	
	public static TreeModel buildTreeModel(TOC root) throws IOException
	{
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(root);
		build(root, rootNode);
		return new DefaultTreeModel(rootNode);
	}
	
	/**
	 * Depth-first recursion keeps the children in the order the iterator returns them.
	 */
	private static void build(TOC tick, DefaultMutableTreeNode tickNode)
	{
		Iterator<TOC> it = tick.getChildIterator();
		while(it.hasNext())
		{
			TOC child = it.next();
			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
			tickNode.add(childNode);
			build(child, childNode);
		}
	}
}
