/*
 * A fixed registry of named filter conditions. Each constant registers itself by name when the
 * class is initialised. getInstance looks a condition up by name, and getAll lists the constants
 * in declaration order, which the LinkedHashMap preserves.
 */
package com.alvator.data2.datasource.filter;

import java.util.LinkedHashMap;
import java.util.Map;

public final class When
//--------------------
{

/**
 * Declared before the constants so the map already exists when their constructors run; if it were
 * moved below them, it would still be null during registration.
 */
private static Map<String,When> m_Instances = new LinkedHashMap<String,When>();

public static When getInstance(String name)
{
  // Returns null for an unknown name; the match is exact and case sensitive, so 'more than' finds
  // nothing.
  return m_Instances.get(name);
}

public static When[] getAll()
{
  When[] ret = new When[m_Instances.size()];
  // The array is sized to the map, so toArray fills it in place in insertion order.
  m_Instances.values().toArray(ret);
  return ret;
}

public static final When NONE = new When("");
public static final When EQUALS = new When("Equals");
/**
 * Each negated name is 'Not ' plus the base name, the same form NotWrapper builds for its type.
 */
public static final When NOT_EQUALS = new When("Not Equals");
public static final When MORE_THAN = new When("More Than");
public static final When NOT_MORE_THAN = new When("Not More Than");
public static final When LESS_THAN = new When("Less Than");
public static final When NOT_LESS_THAN = new When("Not Less Than");
public static final When MATCHES = new When("Matches");
public static final When NOT_MATCHES = new When("Not Matches");
public static final When IN_RANGE = new When("In Range");
public static final When NOT_IN_RANGE = new When("Not In Range");
public static final When IN_DATASET = new When("In DataSet");
public static final When NOT_IN_DATASET = new When("Not In DataSet");
public static final When NULL = new When("Null");
public static final When NOT_NULL = new When("Not Null");
public static final When SCRIPT = new When("JavaScript");
public static final When NOT_SCRIPT = new When("Not JavaScript");

private String m_Name;

/**
 * Private, so the constants above are the only instances, and getAll always returns exactly that
 * set.
 */
private When(String name)
{
  m_Name = name;
  // each instance registers itself for lookup by name
  m_Instances.put(name, this);
}

public String getName()
{
  return m_Name;
}

public String toString()
{
  return m_Name;
}

} // class
