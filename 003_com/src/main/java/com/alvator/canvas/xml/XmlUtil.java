/*
 * Static entry points that save and load whole diagrams as XML files and move selected objects
 * through the system clipboard as XML text. Saving and copying run a JDOMWriter and then close it
 * so relationships follow the nodes. Loading and pasting parse with external entities turned off
 * and rebuild nodes with a JDOMReader. Cut and paste hand their work to command objects run
 * through the diagram's doCommand.
 */
package com.alvator.canvas.xml;

import com.alvator.canvas.commands.CutCmd;
import com.alvator.canvas.commands.PasteCmd;
import com.alvator.canvas.corego.ConnectorGO;
import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.diagram.SelectionManager;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelType;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public final class XmlUtil
{
	private XmlUtil()
	{}

	// ========================================================================
	
	public static void saveDiagram(Diagram d, File f) throws IOException
	{
		Element root = saveDiagramToJDOM(d);
		XMLOutputter out = new XMLOutputter();
		FileOutputStream fos = new FileOutputStream(f);
		try
		{
			out.output(root, fos);
		}
		finally
		{
			fos.close();
		}
	}
	
	public static Diagram loadDiagram(File f) throws IOException
	{
		try
		{
			SAXBuilder sb = new SAXBuilder();
			// do not resolve external entities
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = sb.build(f);
			// No class aliases apply when loading from a file.
			return loadDiagramFromJDOM(doc.getRootElement(), new HashMap<String, String>());
		}
		catch(JDOMException ex)
		{
			// The cause is attached so the parser's own error stays visible.
			IOException ioex = new IOException("JDOM Exception: " + ex);
			ioex.initCause(ex);
			throw ioex;
		}
	}
	
	// ========================================================================
	
	public static Element saveDiagramToJDOM(Diagram d)
	{
		JDOMWriter w = new JDOMWriter();
		// Writing the diagram also writes every child recursively; close then adds the
		// relationships, so it must come last.
		w.writeNode(d);
		w.close();
		return w.getRoot();
	}
	
	public static Diagram loadDiagramFromJDOM(Element root, Map<String, String> aliases) throws IOException
	{
		JDOMReader r = new JDOMReader(root, aliases);
		Node[] nodes = r.readNodes();
		// The first node read is taken as the diagram; a document with no node elements, or one
		// whose first node is not a Diagram, ends in an unchecked exception.
		return (Diagram)nodes[0];
	}

	// ========================================================================

	public static void cutToClipboard(Diagram d)
	{
		CutCmd cmd = new CutCmd(d.getCanvas());
		d.doCommand(cmd);
	}
	
	public static void copyToClipboard(Diagram d)
	{
		try
		{
			JDOMWriter w = new JDOMWriter();
			SelectionManager sm = d.getSelectionManager();
			GO[] ds = sm.getSelections();
			Set<GO> set = new HashSet<GO>(ds.length);
			for(int i = 0; i < ds.length; i++)
				set.add(ds[i]);
			for(int i = 0; i < ds.length; i++)
			{
				GO n = ds[i];
				if(n instanceof ConnectorGO)
				{
					ConnectorGO cgo = (ConnectorGO)n;
					// Connectors are copied only when both ends are also selected: with A, B and a
					// connector from A to an unselected C, only A and B are written. Other objects
					// are written along with their children.
					if(set.contains(cgo.getStartGO()) && set.contains(cgo.getStopGO()))
						w.writeNode(cgo);
				}
				else
					w.writeNode(n);
			}
			// Adds the relationships between the written objects, so it must follow every
			// writeNode call.
			w.close();
			Element root = w.getRoot();
			
			XMLOutputter out = new XMLOutputter(Format.getCompactFormat());
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			out.output(root, baos);
			// Decoded as UTF-8 to match the outputter's default encoding.
			StringSelection ss = new StringSelection(new String(baos.toByteArray(), "UTF-8"));
	
			Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
			// The selection also acts as the clipboard owner.
			clip.setContents(ss, ss);
		}
		catch(IOException ex)
		{
			// Failures are only logged, and the clipboard is left unchanged.
			m_Log.error("Exception in copy to clipboard " + ex, ex);
		}
	}
	
	public static void pasteFromClipboard(Diagram d)
	{
		try
		{
			Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable t = clip.getContents(null);
			
			// Clipboard content that is not text fails here and, like any error below, is only
			// logged, with nothing pasted.
			StringReader sr = new StringReader((String)t.getTransferData(DataFlavor.stringFlavor));
			SAXBuilder sb = new SAXBuilder();
			// do not resolve external entities
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Element root = sb.build(sr).getRootElement();

			Map<String, String> aliases = new HashMap<String, String>();
			JDOMReader xr = new JDOMReader(root, aliases);
			Node[] nodes = xr.readNodes();
			List<GO> list = new ArrayList<GO>();
			for(int i = 0; i < nodes.length; i++)
			{
				// Only objects without an incoming Owns relationship go to the paste command;
				// non-GO nodes and owned objects are left out of the list.
				boolean owned = (nodes[i].getInRelationship(RelType.Owns) != null);
				if(!owned && nodes[i] instanceof GO)
					list.add((GO)nodes[i]);
			}
			GO[] gos = new GO[list.size()];
			list.toArray(gos);
			PasteCmd cmd = new PasteCmd(d.getCanvas(), gos);
			d.doCommand(cmd);
		}
		catch(Exception ex)
		{
			m_Log.error("Exception in paste from clipboard " + ex, ex);
		}
	}

	// ========================================================================
	
	private static final Logger m_Log = Logger.getLogger(XmlUtil.class);
}
