/*
 * A filtered view over one node's inward or outward edge list, whose constructor copies the edges
 * of one type into m_Rels in list order. Reads come from that copy. move and orderRels reorder it,
 * then applyChanges rewrites the backing list as the edges of other types followed by the
 * reordered ones. The forward flag makes getTargetElements return destinations rather than
 * origins.
 */
package com.alvator.canvas.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TempRelCol implements RelCol
{
public TempRelCol(RelType rt, List<Relationship> list, boolean forward)
	{
	assert rt != null;
	m_List = list;
	m_RelType = rt;
	m_Forward = forward;
	
	if(m_List != null)
		for(Iterator<Relationship> it = m_List.iterator(); it.hasNext(); )
			{
			Relationship r = it.next();
			if(r.getRelType().equals(m_RelType))
				m_Rels.add(r);
			}
	}

public boolean isForward()
	{
	return(m_Forward);
	}
	
public int getCount()
	{
	return(m_Rels.size());
	}
	
public Relationship getItem(int idx)
	{
	return(m_Rels.get(idx));
	}

/**
 * Example: with [a,b,c], move(0,2) removes a to give [b,c], then inserts it at index 2 to give
 * [b,c,a].
 */
public void move(int from, int to)
	{
	Relationship tmp = m_Rels.get(from);
	m_Rels.remove(from);
	m_Rels.add(to, tmp);
	applyChanges();
	}

public List<Relationship> elements()
	{
	return(Collections.unmodifiableList(m_Rels));
	}
	
public RelType getType()
	{
	return(m_RelType);
	}
	
public List<Node> getTargetElements()
	{
	int sz = m_Rels.size();
	List<Node> list = new ArrayList<Node>(sz);
	
	if(m_Forward)
		{
		for(int i = 0; i < sz; i++)
			{
			Relationship r = m_Rels.get(i);
			list.add(r.getDestination());
			}
		}
	else
		{
		for(int i = 0; i < sz; i++)
			{
			Relationship r = m_Rels.get(i);
			list.add(r.getOrigin());
			}
		}
	
	return(list);
	}

public boolean contains(Relationship r)
	{
	return(m_Rels.contains(r));
	}

/**
 * newOrder[i] is the old index of the edge placed at position i. Example: [2,0,1] on [a,b,c]
 * yields [c,a,b].
 */
public void orderRels(int [] newOrder)
	{
	assert newOrder.length == m_Rels.size();
	
	List<Relationship> list = new ArrayList<Relationship>();
	
	for(int i = 0; i < newOrder.length; i++)
		{
		Relationship rel = m_Rels.get(newOrder[i]);
		assert rel != null;
		//Mark as used so a repeated index is caught
		m_Rels.set(newOrder[i], null);
		list.add(rel);
		}
	
	m_Rels = list;
	applyChanges();
	}

private void applyChanges()
	{
	assert m_List != null;
	
	List<Relationship> tmp = new ArrayList<Relationship>();
	int sz = m_List.size();
	for(int i = 0; i < sz; i++)
		{
		Relationship r = m_List.get(i);
		if( ! r.getRelType().equals(m_RelType))
			tmp.add(r);
		}
	m_List.clear();
	m_List.addAll(tmp);
	m_List.addAll(m_Rels);
	}
	
//Instance variables

List<Relationship> m_Rels = new ArrayList<Relationship>();
	
boolean m_Forward;
RelType m_RelType;
List<Relationship> m_List;
}
