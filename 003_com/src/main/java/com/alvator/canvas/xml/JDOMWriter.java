/*
 * Serializes a graph of nodes into a graph element, version 1.0, in the form JDOMReader reads
 * back. writeNode adds each new node and then its children depth first, recording each in a list
 * whose positions become the node ids. close must follow all writeNode calls, since it then emits
 * the relationships between written nodes by those positions. The element being written is shared
 * state that property writing appends to.
 */
package com.alvator.canvas.xml;

import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.Relationship;
import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.Namespace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JDOMWriter
{
	public JDOMWriter()
	{
		m_Root = new Element("graph");
		m_Root.setAttribute("version", "1.0");
	}

	// ========================================================================
	
	public Element getRoot()
	{
		return m_Root;
	}

	public void writeNode(Node n)
	{
		// A node reached a second time is skipped, so it appears only once.
		if(m_Nodes.contains(n))
			return;
		
		m_Current = new Element("node");
		m_Current.setAttribute("id", Integer.toString(m_Nodes.size()));
		m_Current.setAttribute("class", n.getClass().getName());
		m_Nodes.add(n);
		writeProperties(n);
		n.writeXMLAnnotations(m_Current);
		// The node's element is complete before writeChildren runs, because each child resets the
		// current element.
		m_Root.addContent(m_Current);
		writeChildren(n);
	}
	
	public void close()
	{
		int sz = m_Nodes.size();
		// The count is fixed first, so relationships appended below are not scanned; with nodes at
		// 0, 1 and 2, an edge from 1 to 2 is written with from 1 and to 2, while one to an
		// unwritten node is dropped.
		for(int i = 0; i < sz; i++)
		{
			Node src = m_Nodes.get(i);
			for(Relationship r : src.getOutRelationships())
			{
				Node dest = r.getDestination();
				int destIndex = m_Nodes.indexOf(dest);
				if(destIndex >= 0)
				{
					m_Nodes.add(r);
					m_Current = new Element("relationship");
					m_Current.setAttribute("type", r.getRelType().getName());
					m_Current.setAttribute("from", Integer.toString(i));
					m_Current.setAttribute("to", Integer.toString(destIndex));
					writeProperties(r);
					m_Root.addContent(m_Current);
				}
			}
		}
	}

	// ========================================================================
	
	protected void writeProperties(Node n)
	{
		writeProperties(n.getProperties(), "property");
		writeProperties(n.getUserProperties(), "user-property");		
	}

	private  void writeProperties(Map<String, String> props, String tagName)
	{
		if(props == null)
			return;
		for(Map.Entry<String, String> entry : props.entrySet())
		{
			String name = entry.getKey();
			String value = entry.getValue();
			Element p = new Element(tagName);
			p.setAttribute("name", name);
			// xml:space preserve asks parsers to keep the value's whitespace.
			Attribute a = new Attribute("space", "preserve", Namespace.XML_NAMESPACE);
			p.setAttribute(a);
			p.setText(value);
			m_Current.addContent(p);
		}
	}
	
	protected void writeChildren(Node n)
	{
		Node[] children = n.getChildArray();
		for(int i = 0; i < children.length; i++)
			writeNode(children[i]);
	}

	// ========================================================================

	private Element m_Root;
	private Element m_Current;
	protected List<Node> m_Nodes = new ArrayList<Node>();
}
