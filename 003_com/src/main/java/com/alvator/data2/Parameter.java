/*
 * Holds a parameter's name, type, default value and dependency names, orders parameters by name,
 * and writes them back out in "${name#type#default}" token form.
 */
package com.alvator.data2;

import com.alvator.util.StrBuffer;
import com.alvator.util.StringUtil;

/**
 * <p>Class for saving and publishing basic information about parameter properties.</p>
 */
public class Parameter implements Comparable<Parameter> {

   /**
    * Empty strings, not nulls, so getDollarSubstitution and compareTo work on a fresh instance.
    */
   public Parameter() {
      this("", "", "");
   }

   public Parameter(String name, String type, String defaultValue) {
      m_Name = name;
      m_Type = type;
      m_DefaultValue = defaultValue;
      m_Dependencies = StringUtil.EMPTY_ARRAY;
   }

   /**
    * Create as described with the provided dependencies.
    */
   public Parameter(String name, String type, String defaultValue, 
      String[] dependencies) 
   {
      m_Name = name;
      m_Type = type;
      m_DefaultValue = defaultValue;
      m_Dependencies = dependencies;
   }

   public String getName() {
      return m_Name;
   }

   public void setName(String name) {
      m_Name = name;
   }

   public String getType() {
      return m_Type;
   }

   public void setType(String type) {
      m_Type = type;
   }

   public String getDefaultValue() {
      return m_DefaultValue;
   }

   public void setDefaultValue(String defaultValue) {
      m_DefaultValue = defaultValue;
   }

   /**
    * Only names are compared, so two parameters with the same name but different types compare as
    * equal.
    */
   @Override
   public int compareTo(Parameter other) {
      return m_Name.compareTo(other.m_Name);
   }

   /**
    * The default must stay in the third slot; name "d" with no type and default "1" gives
    * "${d##1}", and type "int" with no default gives "${d#int}".
    */
   public String getDollarSubstitution() {
      StrBuffer sb = new StrBuffer();
      sb.append("${");
      sb.append(m_Name);
      if(StringUtil.notEmpty(m_Type)) {
         sb.append("#");
         sb.append(m_Type);
      }
      if(StringUtil.notEmpty(m_DefaultValue)) {
         if(StringUtil.isEmpty(m_Type)) sb.append("#");
         sb.append("#");
         sb.append(m_DefaultValue);
      }
      sb.append("}");
      return sb.toString();
   }

   public String[] getDependencies() {
      return m_Dependencies;
   }

   private String m_Name;
   private String m_Type;
   private String m_DefaultValue;
   private String[] m_Dependencies;

   /**
    * Shared empty array, used instead of allocating a new one each time.
    */
   public static final Parameter[] EMPTY_ARRAY = new Parameter[0];
}
