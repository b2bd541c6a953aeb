/*
 * Holds the settings for formatting numbers, dates and times in the map model as a bean with
 * defaults, getters and setters, and turns them into attributes of a JDOM element. FormatSAX fills
 * it while reading XML and FormatSAXOut writes it back, both with the same attribute names and
 * Yes/No spelling of booleans as copyAttrs. There are two copy paths: shallowCopy makes an
 * instance of the runtime class by reflection, while deepCopy builds a plain Format and fills it
 * through copyInto. The transient m_Formatter is carried by reference in both copies and is never
 * written out as an attribute.
 */
package com.alvator.map.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;
import com.alvator.util.format.IFormat;

import org.apache.log4j.Logger;

public class Format
    implements IBean, IFormat
{
   /**
    * One logger shared by every instance; the static helpers below write to it.
    */
   private static Logger m_Log = Logger.getLogger (Format.class);

// IBean-derived

   protected boolean m_IsLoaded;

// Conveniance methods

   protected static void logError (String msg)
   {
      m_Log.error (msg);
   }

   protected static void logError (String msg, Throwable t)
   {
      m_Log.error (msg, t);
   }

   protected static void logInfo (String msg)
   {
      m_Log.info (msg);
   }


   /**
    * Returns false for any method name, so no property is reported as hidden.
    */
   public static boolean isHidden (String methodName)
   {
      return (false);
   }

   /**
    * Defaults used when reading leaves an attribute out: type None, 1 to 12 integer digits,
    * exactly 2 fraction digits, grouping in threes, separator shown, and Short date and time.
    * FormatSAX replaces the String defaults with null when an element lacks them.
    */
   protected String   m_Type = "None";
   protected int 	     m_MinIntegerDigits = 1;
   protected int 	     m_MaxIntegerDigits = 12;
   protected int 	     m_MinFractionDigits = 2;
   protected int 	     m_MaxFractionDigits = 2;
   protected boolean   m_GroupingUsed = true;
   protected int 	     m_GroupingSize = 3;
   protected boolean   m_DecimalSeparatorAlwaysShown = true;
   protected String   m_CustomPattern ;
   protected String   m_DateFormat = "Short";
   protected String   m_TimeFormat = "Short";
   /**
    * Transient, so Java serialization skips it; it has no attribute form and is set only through
    * setFormatter or by copying.
    */
   protected transient java.text.Format m_Formatter;

   public Format ()
   {
   }

   public String getTagName ()
   {
      return ("format");
   }

   public void loaded ()
   {
      m_IsLoaded = true;
   }

   public void dispose ()
   {
      // are there any properties that refer to disposable objects? If so,
      // consider improving this method!
   }

   /**
    * Writes every number and flag, but only the non-null strings; booleans become Yes or No, so
    * grouping switched off gives grouping-used="No".
    */
   public void copyAttrs (Element out)
   {
      if (m_Type != null)
         out.setAttribute ("type", m_Type);
      out.setAttribute ("min-integer-digits", Integer.toString (m_MinIntegerDigits));
      out.setAttribute ("max-integer-digits", Integer.toString (m_MaxIntegerDigits));
      out.setAttribute ("min-fraction-digits", Integer.toString (m_MinFractionDigits));
      out.setAttribute ("max-fraction-digits", Integer.toString (m_MaxFractionDigits));
      out.setAttribute ("grouping-used", m_GroupingUsed ? "Yes" : "No");
      out.setAttribute ("grouping-size", Integer.toString (m_GroupingSize));
      out.setAttribute ("decimal-separator-always-shown", m_DecimalSeparatorAlwaysShown ? "Yes" : "No");
      if (m_CustomPattern != null)
         out.setAttribute ("custom-pattern", m_CustomPattern);
      if (m_DateFormat != null)
         out.setAttribute ("date-format", m_DateFormat);
      if (m_TimeFormat != null)
         out.setAttribute ("time-format", m_TimeFormat);
   }

   /**
    * Uses the no-argument constructor of the runtime class, so a subclass copy keeps its class;
    * Class.newInstance throws the declared reflection exceptions if that constructor cannot be
    * used.
    */
   public Object shallowCopy ()
      throws InstantiationException, IllegalAccessException
   {
      Format copy = (Format)getClass().newInstance();
      copy.m_Type = m_Type;
      copy.m_MinIntegerDigits = m_MinIntegerDigits;
      copy.m_MaxIntegerDigits = m_MaxIntegerDigits;
      copy.m_MinFractionDigits = m_MinFractionDigits;
      copy.m_MaxFractionDigits = m_MaxFractionDigits;
      copy.m_GroupingUsed = m_GroupingUsed;
      copy.m_GroupingSize = m_GroupingSize;
      copy.m_DecimalSeparatorAlwaysShown = m_DecimalSeparatorAlwaysShown;
      copy.m_CustomPattern = m_CustomPattern;
      copy.m_DateFormat = m_DateFormat;
      copy.m_TimeFormat = m_TimeFormat;
      // Copies the reference, so the original and the copy share one formatter object.
      copy.m_Formatter = m_Formatter;
      return (copy);
   }

   public String getType()
   {
      return m_Type;
   }
   public void setType(String type)
   {
      m_Type = type;
   }

   public int getMinIntegerDigits()
   {
      return m_MinIntegerDigits;
   }
   public void setMinIntegerDigits(int minIntegerDigits)
   {
      m_MinIntegerDigits = minIntegerDigits;
   }

   public int getMaxIntegerDigits()
   {
      return m_MaxIntegerDigits;
   }
   public void setMaxIntegerDigits(int maxIntegerDigits)
   {
      m_MaxIntegerDigits = maxIntegerDigits;
   }

   public int getMinFractionDigits()
   {
      return m_MinFractionDigits;
   }
   public void setMinFractionDigits(int minFractionDigits)
   {
      m_MinFractionDigits = minFractionDigits;
   }

   public int getMaxFractionDigits()
   {
      return m_MaxFractionDigits;
   }
   public void setMaxFractionDigits(int maxFractionDigits)
   {
      m_MaxFractionDigits = maxFractionDigits;
   }

   public boolean isGroupingUsed()
   {
      return m_GroupingUsed;
   }
   public void setGroupingUsed(boolean groupingUsed)
   {
      m_GroupingUsed = groupingUsed;
   }

   public int getGroupingSize()
   {
      return m_GroupingSize;
   }
   public void setGroupingSize(int groupingSize)
   {
      m_GroupingSize = groupingSize;
   }

   public boolean isDecimalSeparatorAlwaysShown()
   {
      return m_DecimalSeparatorAlwaysShown;
   }
   public void setDecimalSeparatorAlwaysShown(boolean decimalSeparatorAlwaysShown)
   {
      m_DecimalSeparatorAlwaysShown = decimalSeparatorAlwaysShown;
   }

   public String getCustomPattern()
   {
      return m_CustomPattern;
   }
   public void setCustomPattern(String customPattern)
   {
      m_CustomPattern = customPattern;
   }

   public String getDateFormat()
   {
      return m_DateFormat;
   }
   public void setDateFormat(String dateFormat)
   {
      m_DateFormat = dateFormat;
   }

   public String getTimeFormat()
   {
      return m_TimeFormat;
   }
   public void setTimeFormat(String timeFormat)
   {
      m_TimeFormat = timeFormat;
   }

   public java.text.Format getFormatter()
   {
      return m_Formatter;
   }
   public void setFormatter(java.text.Format formatter)
   {
      m_Formatter = formatter;
   }

   /**
    * Always creates a plain Format and fills it through copyInto; the strings are immutable and
    * the formatter is shared by reference.
    */
   public Format deepCopy ()
   {
      Format copy = new Format();
      copyInto (copy);
      return (copy);
   }

   /**
    * Overwrites every field of the target except m_IsLoaded; a subclass can extend it to copy its
    * own fields.
    */
   protected void copyInto (Format copy)
   {
      copy.m_Type = m_Type;
      copy.m_MinIntegerDigits = m_MinIntegerDigits;
      copy.m_MaxIntegerDigits = m_MaxIntegerDigits;
      copy.m_MinFractionDigits = m_MinFractionDigits;
      copy.m_MaxFractionDigits = m_MaxFractionDigits;
      copy.m_GroupingUsed = m_GroupingUsed;
      copy.m_GroupingSize = m_GroupingSize;
      copy.m_DecimalSeparatorAlwaysShown = m_DecimalSeparatorAlwaysShown;
      copy.m_CustomPattern = m_CustomPattern;
      copy.m_DateFormat = m_DateFormat;
      copy.m_TimeFormat = m_TimeFormat;
      copy.m_Formatter = m_Formatter;
   }
}
