package com.alvator.data2.datasource;

/**
 * A name and value passed to a referenced data source.
 */
public class Argument implements Comparable<Argument>
{
   public Argument(String name, String value)
   {
      m_Name = name;
      m_Value = value;
   }

   public String getName()
   {
      return m_Name;
   }

   public String getValue()
   {
      return m_Value;
   }

   /**
    * Arguments sort by name.
    */
   public int compareTo(Argument o)
   {
      return m_Name.compareTo(o.m_Name);
   }

   private final String m_Name;
   private final String m_Value;
}
