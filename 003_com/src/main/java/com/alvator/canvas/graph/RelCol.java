package com.alvator.canvas.graph;

import java.util.List;

/**
 * The relationships of one type that go out of, or come into, a node, in order.
 */
public interface RelCol
{
public boolean isForward();

public RelType getType();

public int getCount();

public Relationship getItem(int idx);

public List<Relationship> elements();

public List<Node> getTargetElements();

public boolean contains(Relationship r);

public void move(int from, int to);

public void orderRels(int [] newOrder);
}
