package com.alvator.limn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class Dependency
{

    public static IndexingPolygon getPolygon (IndexingPolygon[] polys, String name)
    {
	for (int i=0; i<polys.length; i++)
	    if (name.equals(polys[i].toString()))
		return polys[i];

	return null;
    }
	
    /**
     * Orders the polygons so that each one follows the polygons it
     * depends on; when no remaining polygon is satisfied, the one with
     * the smallest mean z is taken next.
     */
    public static List<IndexingPolygon> orderIgnoreThisCode ( List<IndexingPolygon> list)
    {
	IndexingPolygon[] polys = new IndexingPolygon[list.size()];
	list.toArray (polys);

	List<IndexingPolygon> done = new ArrayList<IndexingPolygon>();
	List<Dependency> todo = new LinkedList<Dependency>();
	Map<IndexingPolygon,Dependency> all = new HashMap<IndexingPolygon,Dependency>();

	for ( int i=0; i < polys.length; i++)
	{
	    todo.add ( new Dependency ( all, polys[i], polys));
	}

	while ( todo.size() > 0)
	{
	    // Each pass moves at least one entry, either all satisfied ones or the nearest one, so the
	    // loop ends after at most n passes.
	    if ( !extractThoseSatisfied ( done, todo))
	    {
		Dependency min= todo.get(0);

		double zPos = min.getZPos();

		for ( Dependency d : todo) 
		{
		    double test = d.getZPos();
		    
		    if ( test < zPos)
		    {
			zPos = test;
			min = d;
		    }
		}

		done.add ( min.m_Polygon);
		todo.remove ( min);
	    }
	}

	return done;
    }

    /**
     * removes any dependencies of the Dependencies stored in the
     * collection <code>todo</code> which can be satisfied by members
     * of <code>behindSoFar</code> AND TRANSFERS ANY OF THE
     * SATISFIED dependencies to behindSoFar.
     */
    private static boolean extractThoseSatisfied(List<IndexingPolygon> behindSoFar, List<Dependency> todo)
    {
	boolean found = false;
	// behindSoFar grows during this pass, so a polygon placed earlier in the pass can satisfy
	// later entries in the same pass.
	for ( ListIterator<Dependency> i=todo.listIterator(); i.hasNext(); )
	{
	    Dependency d = i.next();
	    if ( d.isSatisfied ( behindSoFar)) 
	    {
		// remove it from the todo list and add to the
		// behindSoFar List.

		i.remove();
		behindSoFar.add ( d.m_Polygon);
		found = true;
	    }
	}
	return found;
    }

    /**
     * registers this dependency in <code>all</code> and collects the
     * polygons of <code>polys</code> that <code>poly</code> depends on
     */
    public Dependency ( Map<IndexingPolygon, Dependency> all, IndexingPolygon poly, IndexingPolygon[] polys)
    {
	m_Polygon = poly;

	// The map is only written here.
	all.put ( poly, this);

	buildDependencies ( polys);
    }

    public IndexingPolygon getPolygon()
    {
	return m_Polygon;
    }

    public double getZPos ()
    {
        // Index 2 is the z range of the projected points, which keep view z.
        RangeD[] r = m_Polygon.getRange();
        // This is the midpoint of the z range. For example, z from -30 to -10 gives -20.
        return (r[2].max + r[2].min)/2;
    }

    private void buildDependencies ( IndexingPolygon[] polys)
    {
	for ( int i=0; i < polys.length; i++)
	{
	    // A polygon is compared by identity and is never its own dependency. This makes n*(n-1)
	    // sorter calls in total.
	    if ( polys[i] != m_Polygon)
	    {
                int ret = PolygonSorter.sort( m_Polygon, polys[i]);
                // 1: m_Polygon depends on polys[i]
                if ( ret == 1)
                {
                    m_Dependencies.add ( polys[i]);
                }
	    }
	}
    }
	
    /**
     * removes the polygons in <code>behind</code> from the remaining
     * dependencies and reports whether none are left
     */
    public boolean isSatisfied ( Collection<?> behind)
    {
	// This removes satisfied dependencies permanently, so calling it again only checks whatever is
	// left.
	m_Dependencies.removeAll ( behind);

	return m_Dependencies.isEmpty();
    }

    public String toString()
    {
	StringBuffer sb  = new StringBuffer();
	if ( debugId != null)
	    sb.append ( debugId);

	sb.append ( m_Polygon);
	sb.append ( " depends on [");
	for ( Iterator<IndexingPolygon> i=m_Dependencies.iterator(); i.hasNext();)
	{
	    Object poly = i.next();
	    sb.append ( poly);
	    if ( i.hasNext())
		sb.append ( ", ");
	}
	sb.append ( "]");
	return sb.toString();
    }
	
    /**
     * the polygon whose dependencies are tracked
     */
    private IndexingPolygon m_Polygon;

    private Set<IndexingPolygon> m_Dependencies = new HashSet<IndexingPolygon>();

    private String debugId;

}
