/*
 * Walks a DOM subtree in document order, starting below the node given to the constructor and
 * never leaving that node's subtree. getNext moves the single current position, and the
 * getNextElement methods skip ahead to matching elements. reset returns to the start, and
 * removeCurrent moves past the current node's subtree before detaching it.
 */
package com.alvator.data2.datasource.xmlold;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TreeWalker {
	private Node m_StartPoint;

	private Node m_Current;

	public TreeWalker(Node initial) {
		super();
		if (initial == null)
			throw new IllegalArgumentException("initial node is null");
		this.m_Current = initial;
		this.m_StartPoint = initial;
	}

	public Node getCurrent() {
		return m_Current;
	}

	public Node getNext() {
		 
		if (m_Current == null)
			return null;
		// Container node types step down to their first child; leaf types, and containers with no
		// children, fall through to the sibling search, and an unknown type throws Error.
		switch (m_Current.getNodeType()) {
		case Node.ELEMENT_NODE:
		case Node.ENTITY_REFERENCE_NODE:
		case Node.DOCUMENT_NODE:
		case Node.DOCUMENT_FRAGMENT_NODE: {
			Node next = m_Current.getFirstChild();
			if (next != null) {
				m_Current = next;
				return next;
			}
			break;
		}
		case Node.ATTRIBUTE_NODE:
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
		case Node.ENTITY_NODE:
		case Node.PROCESSING_INSTRUCTION_NODE:
		case Node.COMMENT_NODE:
		case Node.DOCUMENT_TYPE_NODE:
		case Node.NOTATION_NODE:
			break;
		default:
			throw new Error("Node error");
		}
		// Climbs from the current node toward the start and takes the first next sibling found;
		// stopping at the start point keeps the walk inside its subtree, so the start's own
		// siblings are never visited.
		for (Node here = m_Current; here != null && here != m_StartPoint
				&& here != null; here = here.getParentNode()) {
			Node next = here.getNextSibling();
			if (next != null) {
				m_Current = next;
				return next;
			}
		}
		// Once the walk is finished the position stays null, and each later call returns null
		// until reset.
		m_Current = null;
		return null; 
	}

	/**
	 * A null tag matches any element; if no match is left, the position is null.
	 */
	public Element getNextElement(String tag) {
		for (Node next = getNext(); next != null; next = getNext()) {
			if (next.getNodeType() == Node.ELEMENT_NODE
					&& (tag == null || tag.equals(next.getNodeName())))
				return (Element) next;
		}
		m_Current = null;
		return null;
	}

	/**
	 * Namespace URI and local name are matched separately, and a null for either matches any
	 * value.
	 */
	public Element getNextElement(String nsURI, String localName) {
		for (Node next = getNext(); next != null; next = getNext()) {
			if (next.getNodeType() == Node.ELEMENT_NODE
					&& (nsURI == null || nsURI.equals(next.getNamespaceURI()))
					&& (localName == null || localName.equals(next
							.getLocalName())))
				return (Element) next;
		}
		m_Current = null;
		return null;
	}

	public void reset() {
		m_Current = m_StartPoint;
	}

	public Node removeCurrent() {
		if (m_Current == null)
			throw new IllegalStateException("Current node is null");
		Node toRemove = m_Current;
		Node parent = m_Current.getParentNode();
		Node retval = null;
		if (parent == null)
			throw new IllegalStateException("Null Parent");
		// The successor is found before removal, because a detached node no longer has the parent
		// and siblings needed to go on; if the current node is the start point, no successor is
		// sought and the position ends at null.
		for (Node here = m_Current; here != null && here != m_StartPoint; here = here
				.getParentNode()) {
			retval = here.getNextSibling();
			if (retval != null) {
				m_Current = retval;
				break;
			}
		}
		m_Current = retval;
		parent.removeChild(toRemove);
		return retval;
	}
}
