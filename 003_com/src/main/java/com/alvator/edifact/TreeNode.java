/*
 * Node of a parent-linked tree that holds an optional token and a settable name. Creating a node
 * with a parent appends it to that parent's children, so the tree grows in creation order.
 */
package com.alvator.edifact;

import com.alvator.edifact.Tokenizer.Token;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TreeNode {
	
	public TreeNode(TreeNode parent, Token t) {
		m_Parent = parent;
		m_Token = t;
		if( m_Parent != null) {
			m_Parent.addChild(this);
		}
	}
	
	private void addChild(TreeNode child) {
		if( m_Children == null) {
			m_Children = new ArrayList<TreeNode> ();
		}
		m_Children.add(child);
	}
	
	public TreeNode getParent() {
		return m_Parent;
	}

	public Token getToken() {
		return m_Token;
	}

	/**
	 * Leaf nodes have no list yet, so an empty list is returned; otherwise the view cannot be
	 * modified by callers.
	 */
	public List<TreeNode> getChildren() {
		if( m_Children == null) {
			return Collections.emptyList();
		}
		else {
			return Collections.unmodifiableList(m_Children);
		}
	}
	
	public void setName(String name) {
		m_Name = name;
	}
	
	public String getName() {
		return m_Name;
	}

	private final TreeNode m_Parent;
	private final Token m_Token;
	private List<TreeNode> m_Children;
	private String m_Name;
}
