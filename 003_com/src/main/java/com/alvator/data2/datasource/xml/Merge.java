/*
 * Fixed set of named merge modes, each with a separator string; NO_MERGE and GROUP carry a null
 * separator. Each constant registers itself by name in a static map while the class initialises,
 * so lookup turns a stored name back into the shared instance; an unknown name gives null.
 */
package com.alvator.data2.datasource.xml;

import java.util.HashMap;
import java.util.Map;

public final class Merge
  {
  public static final Merge lookup(String name)
    {
    return m_MergeMap.get(name);
    }

  private Merge(String name,String sep)
    {
    m_Name = name;
    m_Separator = sep;
    m_MergeMap.put(name,this);
    }

  public String getName()
    {
    return m_Name;
    }
  
  public String toString()
    {
    return m_Name;
    }

  public String getSeparator()
    {
    return m_Separator;
    }

  private String m_Name;
  private String m_Separator;

  /**
   * Must stay declared above the constants, because static initialisers run in textual order and
   * each constructor writes into this map.
   */
  private static Map<String,Merge> m_MergeMap = new HashMap<String,Merge>();

  public static final Merge COMMA       = new Merge("Comma",",");
  public static final Merge SEMICOLON   = new Merge("Semicolon",";");
  public static final Merge SPACE       = new Merge("Space"," ");
  public static final Merge NEWLINE     = new Merge("Newline","\n");
  public static final Merge TAB         = new Merge("Tab","\t");
  public static final Merge NONE        = new Merge("None","");
  public static final Merge NO_MERGE    = new Merge("No-Merge",null);
  public static final Merge GROUP       = new Merge("Group",null);
  /**
   * Lists all eight modes in declaration order.
   */
  public static final Merge[] ARRAY     = {COMMA,SEMICOLON,SPACE,NEWLINE,TAB,NONE,NO_MERGE,GROUP};
  }
