/*
 * Base for graph objects, holding an optional map of user properties that is created on first
 * write. It also holds a change step: changed gathers objects through buildUpdateSet and calls
 * update on each. Here the set holds only this object and update does nothing.
 */
package com.alvator.canvas.graph;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ObjectEx implements Cloneable
{
private static final long serialVersionUID = 1L;

public Map<String, String> getProperties()
	{
	return(new HashMap<String, String>());
	}

public void setProperty(String name, String value)
	{
	assert false : "setProperty("+name+","+value+") ignored";
	}

/**
 * Returns null, not an empty map, when no user property was ever set.
 */
public Map<String, String> getUserProperties()
	{
	if(m_UserProperties == null)
		return(null);
	return(Collections.unmodifiableMap(m_UserProperties));
	}

public void setUserProperty(String name, String value)
	{
	if(m_UserProperties == null)
		m_UserProperties = new HashMap<String, String>();
	m_UserProperties.put(name, value);
	}
	
/**
 * Booleans are stored as "Yes" or "No"; isUserProperty treats any other value, or absence, as
 * false.
 */
public void setUserProperty(String name, boolean value)
	{
	setUserProperty(name, value ? "Yes" : "No");
	}

public void removeUserProperty(String name)
	{
	if(m_UserProperties != null)
		m_UserProperties.remove(name);
	}
	
public String getUserProperty(String name)
	{
	if(m_UserProperties == null)
		return(null);
		
	return(m_UserProperties.get(name));
	}

public boolean isUserProperty(String name)
	{
	return("Yes".equals(getUserProperty(name)));
	}
	
public void changed(String facet)
	{
	Set<ObjectEx> s = new HashSet<ObjectEx>();
	buildUpdateSet(s, facet);
	for(ObjectEx po: s)
		po.update(facet);
	}

public void buildUpdateSet(Set<ObjectEx> s, String facet)
	{
	s.add(this);
	}

protected void update(String facet)
	{
	}

public Object clone()
	{
	try	{
		// The copy gets its own map, so later edits on either object do not show in the other; on
		// failure the error is logged and null returned.
		ObjectEx obj = (ObjectEx) super.clone();
		
		//Clone user properties
		
		if(m_UserProperties != null)
			{
			obj.m_UserProperties = new HashMap<String, String>();
			obj.m_UserProperties.putAll(m_UserProperties);
			}
		
		return(obj);
		}
	catch(Exception ex)
		{
		Logger.getLogger(ObjectEx.class).error("PropertyOwner: Clone error " + ex, ex);
		return(null);
		}
	}
	
private Map<String, String> m_UserProperties;
}
