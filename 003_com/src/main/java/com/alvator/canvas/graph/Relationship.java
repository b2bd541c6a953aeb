/*
 * A directed, typed edge between an origin node and a destination node; being a Node itself, it
 * can carry edges and properties. It registers in its origin's outward list and its destination's
 * inward list through connectSource and connectDestination, and leaves them through the disconnect
 * pair. During deletion it adds itself to the shared collection and, when its type cascades,
 * deletes its destination too.
 */
package com.alvator.canvas.graph;

import java.util.Collection;

public class Relationship extends Node
{
protected RelType m_RelType;
protected Node m_Origin;
protected Node m_Destination;

public Relationship(RelType rt, Node origin, Node destination)
	{
	assert rt != null;
	assert origin != null;
	assert destination != null;
	
	m_RelType = rt;
	m_Origin = origin;
	m_Destination = destination;
	}

/**
 * Leaves type and ends null, which the getters assert against, so setRelType and assertRel(origin,
 * destination) must run before use.
 */
public Relationship()
	{
	}

public void setRelType(RelType rt)
	{
	m_RelType = rt;
	}
	
public String toString()
	{
	return(m_Origin + " --" + m_RelType.getName() + "-> " + m_Destination);
	}
	
public RelType getRelType()
	{
	assert m_RelType != null;
	return(m_RelType);
	}

public Node getOrigin()
	{
	assert m_Origin != null;
	return(m_Origin);
	}
	
public Node getDestination()
	{
	assert m_Destination != null;
	return(m_Destination);
	}
	
public void assertRel(Node origin, Node destination)
	{
	m_Origin = origin;
	m_Destination = destination;
	connectDestination();
	connectSource();
	}

public void assertRel()
	{
	connectSource();
	connectDestination();
	}
	
public void remove()
	{
	disconnectSource();
	disconnectDestination();
	}

/**
 * Moves the origin end: the old origin's outward list drops the edge and the new origin's list
 * gains it.
 */
public void setOrigin(Node origin)
	{
	disconnectSource();
	m_Origin = origin;
	connectSource();
	}

public void setDestination(Node destination)
	{
	disconnectDestination();
	m_Destination = destination;
	connectDestination();
	}
	
public void originDeleted(Collection<Node> deleteList)
	{
	// The contains check stops a second pass when both ends of this edge are being deleted.
	if(deleteList.contains(this))
		return;
	deleteList.add(this);
	
	disconnectDestination();
	if(m_RelType.cascadesDelete())
		m_Destination.delete(deleteList);
	}
	
public void destinationDeleted(Collection<Node> deleteList)
	{
	if(deleteList.contains(this))
		return;
	deleteList.add(this);
	disconnectSource();
	}
	
void disconnectSource()
	{
	if(m_Origin != null)
		m_Origin.removeOutwardEdge(this);
	}

void disconnectDestination()
	{
	if(m_Destination != null)
		m_Destination.removeInwardEdge(this);
	}
	
void connectSource()
	{
	m_Origin.addOutwardEdge(this);
	}
	
void connectDestination()
	{
	m_Destination.addInwardEdge(this);
	}

/**
 * The node-level disconnect handles edges attached to this relationship; the next two calls detach
 * its own ends.
 */
public void disconnect()
	{
	super.disconnect();

	disconnectSource();
	disconnectDestination();
	}
public void reconnect()
	{
	super.reconnect();
	
	connectSource();
	connectDestination();
	}

public void accept(GraphVisitor gv)
	{
	if(gv.visitedRelationship(this))
		return;
	boolean cont = gv.visitRelationship(this);
	if(cont)
		{
		if( ! gv.visitedNode(m_Origin))
			m_Origin.accept(gv);
		if( ! gv.visitedNode(m_Destination))
			m_Destination.accept(gv);
		}
	}

}
