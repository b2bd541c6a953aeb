/*
 * A graph node keeps its edges as two lazily created lists of Relationship objects, one inward and
 * one outward. Relationship fills them through addInwardEdge and addOutwardEdge when it connects
 * its ends. The hierarchy is an Owns relationship from parent to child, which getParent,
 * setParent, getChildArray and canBeParentOf all read. Deletion walks the edges through
 * Relationship.originDeleted and destinationDeleted, cascading along delete-cascading types and
 * gathering every removed object in one shared collection, which delete() then unbinds from the
 * StorageManager. Traversal relies on a GraphVisitor's visited sets to stop on cycles.
 */
package com.alvator.canvas.graph;

import com.alvator.awt.PropertyDialog;
import com.alvator.awt.PropertyPanel;
import com.alvator.canvas.commands.DeleteNodeCmd;
import com.alvator.canvas.diagram.ICanvas;
import com.alvator.command.Command;
import org.jdom2.Element;
import com.alvator.storage.StorageManager;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class Node extends ObjectEx
{
private static final long serialVersionUID = 1L;

public void writeXMLAnnotations(Element e)
	{
	}

public void readXMLAnnotations(Element e)
	{
	}

/**
 * Returns the origin of the first inward Owns edge, or null for a root with none.
 */
public Node getParent()
	{
	Relationship rel = getInRelationship(RelType.Owns);
	if(rel == null)
		return(null);
	return(rel.getOrigin());
	}

public JPopupMenu getPopupMenu(Point pt)
	{
	JPopupMenu pm = new JPopupMenu();
	JMenuItem mi = new JMenuItem("Properties");
	mi.addActionListener(new ShowPropertiesListener());
	pm.add(mi);
	return(pm);
	}
	
public JPopupMenu getPopupMenu()
	{
	return getPopupMenu(new Point(0,0));
	}
	
public void fireStructureChanged()
	{
	}
	
public void initProperties()
	{
	}
	
public String getId()
	{
	return("Node.getId: Not yet implemented");
	}

public void buildPropertyPages(List<PropertyPanel> list)
	{
	}
	
/**
 * Children are the destinations of outward Owns edges, in the order they sit in the outward list;
 * with no such edges the array is empty.
 */
public final Node [] getChildArray()
	{
	RelCol rc = getOutRelCol(RelType.Owns);
	Node [] children = new Node[rc.getCount()];
	for(int i = 0; i < children.length; i++)
		children[i] = rc.getItem(i).getDestination();
	return(children);
	}

/**
 * A relationship that is already present is not added again, so connecting the same edge twice
 * leaves one entry.
 */
public void addInwardEdge(Relationship r)
	{
	assert r.getDestination() == this;
	if(m_In == null)
		buildIn();
	if( ! m_In.contains(r))
		m_In.add(r);
	}

public void addOutwardEdge(Relationship r)
	{
	assert r.getOrigin() == this;
	if(m_Out == null)
		buildOut();
	if( ! m_Out.contains(r))
		m_Out.add(r);
	// Only Owns edges fire a structure change, because only they alter the parent-child hierarchy.
	if(r.getRelType() == RelType.Owns)
		fireStructureChanged();
	}
	
public void removeInwardEdge(Relationship r)
	{
	// Precondition: an inward edge was added earlier, since m_In stays null until then.
	assert m_In != null;
	m_In.remove(r);
	}

public void removeOutwardEdge(Relationship r)
	{
	assert m_Out != null;
	m_Out.remove(r);
	
	if(r.getRelType() == RelType.Owns)
		fireStructureChanged();
	}

/**
 * Builds the edge from this node to n and registers it at both ends through assertRel.
 */
public Relationship connectTo(Node n, RelType rt)
	{
	Relationship r = new Relationship(rt, this, n);
	r.assertRel();
	return(r);	
	}

/**
 * Detaches the node from the graph.  References to the node are still valid
 */
public void disconnect()
	{
	//Disconnect me
	
	m_IsConnected = false;
	StorageManager.current().unbind(this);
	// Each edge is dropped only from the node at its far end, so this node's own lists stay intact
	// for reconnect to replay.
	for(Relationship r: getInRelationships())
		r.disconnectSource();
	for(Relationship r: getOutRelationships())
		r.disconnectDestination();
	}

/**
 * Reconnects a previously disconnected node
 */
public void reconnect()
	{
	// Precondition: the node was disconnected before.
	assert  ! m_IsConnected;
	m_IsConnected = true;
	StorageManager.current().bind(this);
	for(Relationship r: getInRelationships())
		r.connectSource();
	for(Relationship r: getOutRelationships())
		r.connectDestination();
	}
	
public boolean isConnected()
	{
	return(m_IsConnected);
	}
	
/**
 * Deletes the node from the graph and from the underlying persistent store.
 * References to the node must be discarded
 */
 
public void delete()
	{
	//Build a list of nodes to be deleted
	
	Set<Node> deleteSet = new HashSet<Node>();
	
	// Fills the set with this node, every edge touching it, and whatever cascading edges reach;
	// the whole set is then unbound in one call.
	delete(deleteSet);
	
	//Delete from database
	
	StorageManager.current().unbind(new ArrayList<Object>(deleteSet));
	}

/**
 * Collects this node and, recursively, the destinations of outward edges whose type cascades
 * deletes, without touching any edge; the contains check stops cycles. Example: with parent
 * --Owns-> child --Repaints-> other, the set is {parent, child}.
 */
public void buildDeleteSet(Set<Node> set)
	{
	if(set.contains(this))
		return;
	set.add(this);
	
	//Recurse
	
	for(Relationship rel: getOutRelationships())
		if(rel.getRelType().cascadesDelete())
			rel.getDestination().buildDeleteSet(set);
	}
		
public void delete(Collection<Node> deleteList)
	{
	// Adding this node first means a cycle leading back here returns at once.
	if(deleteList.contains(this))
		return;
	deleteList.add(this);

	// Example: deleting A with A --Owns-> B and C --Repaints-> A adds A, both edges and B to the
	// list. It removes the Repaints edge from C's outward list and leaves C in place.
	for(Relationship r: getInRelationships())
		r.destinationDeleted(deleteList);
	for(Relationship r: getOutRelationships())
		r.originDeleted(deleteList);
	if(m_In != null)
		m_In.clear();
	if(m_Out != null)
		m_Out.clear();
	
	m_IsConnected = false;
	}
	
/**
 * True when either edge list holds at least one relationship.
 */
public boolean hasReferences()
	{
	if(m_In != null && m_In.size() > 0)
		return(true);
	if(m_Out != null && m_Out.size() > 0)
		return(true);
	return(false);
	}

public RelCol getInRelCol(RelType rt)
	{
	// The collection copies the edges of type rt; its move and orderRels write the new order back
	// into this node's list.
	return(new TempRelCol(rt, m_In, false));
	}

public RelCol getOutRelCol(RelType rt)
	{
	return(new TempRelCol(rt, m_Out, true));
	}

public List<Relationship> getInRelationships()
	{
	if(m_In == null)
		return(Collections.emptyList());
	return(Collections.unmodifiableList(m_In));
	}

public List<Relationship> getOutRelationships()
	{
	if(m_Out == null)
		return(Collections.emptyList());
	return(Collections.unmodifiableList(m_Out));
	}

public void removeInRelationships(RelType rt)
	{
	// Loops over a filtered copy, so each rel.remove, which edits this node's list, does not
	// disturb the iteration.
	for(Relationship rel: getInRelCol(rt).elements())
		rel.remove();
	}

public void removeOutRelationships(RelType rt)
	{
	for(Relationship rel: getOutRelCol(rt).elements())
		rel.remove();
	if(rt == RelType.Owns)
		fireStructureChanged();
	}

public boolean references(Node n)
	{
	for(Relationship rel: getInRelationships())
		if(rel.getOrigin() == n)
			return(true);
	for(Relationship rel: getOutRelationships())
		if(rel.getDestination() == n)
			return(true);
	return(false);
	}

// Parent

public void setParent(Node n)
	{
	// The old Owns edge is removed first, so this method leaves at most one parent; passing null
	// leaves the node a root.
	Relationship rel = getInRelationship(RelType.Owns);
	if(rel != null)
		rel.remove();
	if(n != null)
		n.connectTo(this, RelType.Owns);
	changed("Parent");
	}

@Override
protected void update(String facet)
	{
	// Passes the facet on to every node reached through an outward IsViewedBy edge.
	RelCol rc = getOutRelCol(RelType.IsViewedBy);
	for(Node n: rc.getTargetElements())
		n.update(facet);
	}

// Traversal
	
public void accept(GraphVisitor gv)
	{
	if(gv.visitedNode(this))
		return;
	// Visits this node, then every edge in both directions; Relationship.accept goes on to the far
	// ends, so the whole connected part of the graph is covered.
	boolean cont = gv.visitNode(this);
	if(cont)
		{
		for(Relationship rel: getInRelationships())
			rel.accept(gv);
		for(Relationship rel: getOutRelationships())
			rel.accept(gv);
		}
	}

public boolean canBeParentOf(Node n)
	{
	// Walks up from this node; n is refused if it is this node or an ancestor, since that would
	// close a loop. Example: with A owning B, B.canBeParentOf(A) is false and A.canBeParentOf(B)
	// is true.
	for(Node parent = this; parent != null; parent = parent.getParent())
		if(parent == n)
			return(false);
	return(true);
	}

public Relationship getInRelationship(RelType rt)
	{
	// Returns the first edge of that type, or null if none.
	for(Relationship r: getInRelationships())
		if(r.getRelType().equals(rt))
			return(r);
	return(null);
	}

public Relationship getOutRelationship(RelType rt)
	{
	for(Relationship r: getOutRelationships())
		if(r.getRelType().equals(rt))
			return(r);
	return(null);
	}

/**
 * Menu action that deletes this node through a DeleteNodeCmd run by the canvas's diagram.
 */
public class DeleteListener implements ActionListener
	{
	private ICanvas m_Canvas;

	public DeleteListener(ICanvas c)
		{
		m_Canvas = c;
		}

	public void actionPerformed(ActionEvent e)
		{
		Command cmd = new DeleteNodeCmd(m_Canvas, Node.this);
		m_Canvas.getDiagram().doCommand(cmd);
		}
	}
	
public class ShowPropertiesListener implements ActionListener
	{
	public void actionPerformed(ActionEvent e)
		{
		showProperties();
		}
	}

public void showProperties()
	{
	List<PropertyPanel> list = new ArrayList<PropertyPanel>();
	buildPropertyPages(list);
	int sz = list.size();
	// The dialog opens only when buildPropertyPages added at least one panel, and this class adds
	// none.
	if(sz > 0)
		{
		PropertyDialog pd = new PropertyDialog(true);
		for(int i = 0; i < sz; i++)
			pd.add(list.get(i));
		pd.showDialog();
		}
	}

//Private methods
	
private void buildIn()
	{
	m_In = new ArrayList<Relationship>();
	}

private void buildOut()
	{
	m_Out = new ArrayList<Relationship>();
	}

//Instance variables

private boolean m_IsConnected = true;
/**
 * Null until the first edge is added; the getters treat null as empty.
 */
private List<Relationship> m_In;
private List<Relationship> m_Out;
}
