package com.alvator.canvas.graph;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * RelType objects represent relationship types in the graph.  They are declared in a way
 * that allows them to be statically resolved.  This is a typesafe-enum where new
 * RelTypes can be dynamically added through create.
 */
 
@SuppressWarnings("serial")
public final class RelType implements Serializable
{
public static RelType lookup(String name)
	{
	// Returns null for a name never created.
	return(RELTYPES.get(name));
	}

public static RelType create(String name, boolean cascadesDelete)
	{
	// Names are unique. A later create with the same name returns the existing type and ignores
	// its cascadesDelete; create("Owns", false) still cascades.
	RelType ret = RELTYPES.get(name);
	if(ret != null)
		return(ret);
	return(new RelType(name, cascadesDelete));
	}

private RelType(String name, boolean cascadesDelete)
	{
	m_Name = name;
	m_CascadesDelete = cascadesDelete;
	RELTYPES.put(name, this);
	}
	
public int hashCode()
	{
	return(m_Name.hashCode());
	}

/**
 * Equality is by name only, which matches hashCode.
 */
public boolean equals(Object o)
	{
	if( ! (o instanceof RelType))
		return(false);
	RelType rt = (RelType) o;
	return(getName().equals(rt.getName()));
	}

public String getName()
	{
	return(m_Name);
	}

public boolean cascadesDelete()
	{
	return(m_CascadesDelete);
	}
	
private String m_Name;
private boolean m_CascadesDelete;

/**
 * This must stay above the constants below. Static initialisers run in text order, so create would
 * otherwise meet a null map.
 */
private static final Map<String, RelType> RELTYPES = new HashMap<String, RelType>();

public static final RelType Owns = create("Owns", true);			// Hierarchy
public static final RelType IsViewedBy = create("IsViewedBy", true);

public static final RelType Contains = create("Contains", true);
public static final RelType Repaints = create("Repaints", false);
public static final RelType Connects = create("Connects", true);
}
