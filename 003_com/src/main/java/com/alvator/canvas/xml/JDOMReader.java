/*
 * Rebuilds graph nodes and relationships from a graph element in a single pass made by the
 * constructor, after which readNodes returns them in document order. Each node element creates an
 * instance of its named class and becomes the current node. Each relationship links two earlier
 * entries by their positions in the same list and becomes current itself, and property elements
 * apply to whatever is current. Relationships are asserted only once everything is loaded.
 */
package com.alvator.canvas.xml;

import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelType;
import com.alvator.canvas.graph.Relationship;
import org.jdom2.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class JDOMReader
{
	public JDOMReader(Element root, Map<String, String> aliases) throws IOException
	{
		m_Root = root;
		m_Aliases = aliases;

		if(!"graph".equals(m_Root.getName()))
			throw new IOException("<graph> expected, found <" + root.getName() + ">");
		String version = m_Root.getAttributeValue("version");
		if(version == null || !version.startsWith("1."))
			throw new IOException("graph version 1 expected : " + version);
		Iterator<Element> it = m_Root.getChildren().iterator();
		while(it.hasNext())
			load(it.next());
		assertRels();
	}

	// ========================================================================
	
	public Node[] readNodes()
	{
		Node[] ret = new Node[m_Nodes.size()];
		m_Nodes.toArray(ret);
		return ret;
	}
	
	// ========================================================================
	
	protected void load(Element e) throws IOException
	{
		String name = e.getName();
		// Elements with any other name are skipped silently.
		if("node".equals(name))
			loadNode(e);
		else if("relationship".equals(name))
			loadRelationship(e);
		else if("property".equals(name))
			loadProperty(e);
		else if("user-property".equals(name))
			loadUserProperty(e);
	}

	protected void loadNode(Element node) throws IOException
	{
		String clsName = node.getAttributeValue("class");
		// An alias, when present, replaces the stored class name before lookup.
		if(m_Aliases.containsKey(clsName))
			clsName = m_Aliases.get(clsName);
		try
		{
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			// Loaded without running static initializers; the class needs an accessible
			// no-argument constructor for newInstance.
			Class<?> cls = Class.forName(clsName, false, cl);
			if(!Node.class.isAssignableFrom(cls))
				throw new IOException(clsName + " is not a " + Node.class.getName());
			Node n = cls.asSubclass(Node.class).newInstance();
			m_Nodes.add(n);
			m_CurrentNode = n;
			Iterator<Element> it = node.getChildren().iterator();
			while(it.hasNext())
				load(it.next());
			m_CurrentNode.readXMLAnnotations(node);
		}
		catch(Throwable t)
		{
			// Every failure here, including the not-a-Node check and errors while loading child
			// elements, is rethrown as an IOException with this message.
			throw new IOException("Can't resolve class " + clsName + " : " + t);
		}
	}

	protected void loadRelationship(Element rel) throws IOException
	{
		String typeName = rel.getAttributeValue("type");
		RelType rt = RelType.lookup(typeName);
		// Indexes count every earlier entry, relationships included; a missing or non-numeric
		// attribute or an index out of range throws an unchecked exception, not an IOException.
		int from = Integer.parseInt(rel.getAttributeValue("from"));
		int to = Integer.parseInt(rel.getAttributeValue("to"));
		Node origin = m_Nodes.get(from);
		Node destination = m_Nodes.get(to);
		Relationship r = new Relationship(rt, origin, destination);
		m_Nodes.add(r);
		m_CurrentNode = r;
		Iterator<Element> it = rel.getChildren().iterator();
		while(it.hasNext())
			load(it.next());
	}

	protected void loadProperty(Element p)
	{
		String pname = p.getAttributeValue("name");
		String pvalue = p.getText();
		// Applies to the most recently loaded node or relationship; the text is taken as is.
		m_CurrentNode.setProperty(pname, pvalue);
	}

	protected void loadUserProperty(Element up)
	{
		String pname = up.getAttributeValue("name");
		String pvalue = up.getText();
		m_CurrentNode.setUserProperty(pname, pvalue);
	}

	protected void assertRels()
	{
		int sz = m_Nodes.size();
		for(int i = 0; i < sz; i++)
		{
			Object n = m_Nodes.get(i);
			if(n instanceof Relationship)
				((Relationship)n).assertRel();
		}
	}
	
	// ========================================================================
	
	protected Map<String, String> m_Aliases;
	protected Element m_Root;
	protected Node m_CurrentNode;
	protected List<Node> m_Nodes = new ArrayList<Node>();
}
