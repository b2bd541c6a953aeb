/*
 * Records which nodes and relationships a traversal has reached, in two hash sets that Node.accept
 * and Relationship.accept check first. The visit methods assert the item is new and always return
 * true, so the walk goes on.
 */
package com.alvator.canvas.graph;

import java.util.HashSet;
import java.util.Set;

public class GraphVisitor
{
public boolean visitNode(Node n)
	{
	assert ! visitedNode(n);
	m_VisitedNodes.add(n);
	return(true);
	}
	
public boolean visitedNode(Node n)
	{
	return(m_VisitedNodes.contains(n));
	}

public boolean visitRelationship(Relationship r)
	{
	assert ! visitedRelationship(r);
	m_VisitedRelationships.add(r);
	return(true);
	}
	
public boolean visitedRelationship(Relationship r)
	{
	return(m_VisitedRelationships.contains(r));
	}

private Set<Node> m_VisitedNodes = new HashSet<Node>();	
private Set<Relationship> m_VisitedRelationships = new HashSet<Relationship>();	
}
