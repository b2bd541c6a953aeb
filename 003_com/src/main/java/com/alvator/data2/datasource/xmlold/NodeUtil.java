package com.alvator.data2.datasource.xmlold;

import com.alvator.util.StringUtil;

import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers over W3C DOM nodes.
 */
public final class NodeUtil {

	/** remove any text nodes that are white space */
	public static void removeWhitespaceText(Node n) {
		NodeList list = n.getChildNodes();
		int sz = list.getLength();
		if (sz > 0) {
			// Removals are collected first because a DOM NodeList is live, and removing during the
			// loop would shift the indices.
			Vector<Node> dead = new Vector<Node>();
			for (int i = 0; i < sz; i++) {
				Node item = list.item(i);
				if (item.getNodeType() == Node.TEXT_NODE) {
					String txt = item.getNodeValue();
					if (StringUtil.isEmpty(txt))
						dead.addElement(item);
				} else {
					removeWhitespaceText(item);
				}
			}
			sz = dead.size();
			for (int i = 0; i < sz; i++) {
				n.removeChild(dead.elementAt(i));
			}
		}
	}

	/**
	 * Gets the attribute value from an element node
	 * 
	 * @param n
	 *            the node
	 * @param attr
	 *            the name of the attribute
	 * @return the value of the attribute, null if not found
	 */
	public static String getAttribute(Node n, String attr) {
		NamedNodeMap attrMap = n.getAttributes();
		// getAttributes returns null for nodes that are not elements.
		if (attrMap != null) {
			Node nameAttr = attrMap.getNamedItem(attr);
			if (nameAttr != null) {
				return nameAttr.getNodeValue();
			}
		}
		return null;
	}

	/** get everything from node up...including node to ROOT */
	public static Node[] getPath(Node n) {
		Vector<Node> v = new Vector<Node>();
		Node nn = n;
		while (nn != null) {
			// Inserting at the front yields root first. For <a><b/></a> the path of b is document,
			// a, b.
			v.insertElementAt(nn, 0);
			nn = nn.getParentNode();
		}
		Node[] ret = new Node[v.size()];
		v.copyInto(ret);
		return ret;
	}

	/**
	 * @param parent
	 *            the parent
	 * @param type
	 *            descriptive string i.e. "item|order"
	 * @return filtered Nodes of matching tags
	 */
	public static Node[] filter(Node parent, String type) {
		// "|" separates alternative names. Only direct children are checked, in document order,
		// and a name listed twice adds the node twice.
		String[] types = StringUtil.arrayOfSubstrings(type, '|');
		NodeList list = parent.getChildNodes();
		int sz = list.getLength();
		Vector<Node> v = new Vector<Node>();
		for (int i = 0; i < sz; i++) {
			Node n = list.item(i);
			for (int j = 0; j < types.length; j++) {
				if (n.getNodeName().equals(types[j]))
					v.addElement(n);
			}
		}
		Node[] ret = new Node[v.size()];
		v.copyInto(ret);
		return ret;
	}

	/**
	 * @param parent
	 *            the parent
	 * @param types
	 *            type tree down from this parent
	 * @param idx
	 *            index of current type [0-N]
	 * @return filtered subnodes whose names matches types
	 */
	public static Node[] filter(Node parent, String[] types, int idx) {
		// Each level matches direct children against types[idx]. For example, {order,item} from
		// idx 0 returns the item children of order children. idx must be below types.length.
		NodeList list = parent.getChildNodes();
		int sz = list.getLength();
		Vector<Node> v = new Vector<Node>();
		for (int i = 0; i < sz; i++) {
			Node n = list.item(i);
			if (n.getNodeName().equals(types[idx])) {
				if (idx < types.length - 1) {
					Node[] children = filter(n, types, idx + 1);
					for (int j = 0; j < children.length; j++) {
						v.addElement(children[j]);
					}
				} else {
					v.addElement(n);
				}
			}
		}
		Node[] ret = new Node[v.size()];
		v.copyInto(ret);
		return ret;
	}
}
