/*
 * Reads the attributes of a format element during SAX parsing into a new Format, which getObject
 * hands back. The constructor picks the element name to react to (format by default). doStart
 * fills the bean from the first start tag with that name while m_AttributesInitialized is false,
 * and passes other elements to BasicSAXDelegate. Numeric attributes accept a plain integer or a
 * number followed by pt, which is multiplied by 20. Booleans are true only for the exact text Yes.
 */
package com.alvator.map.model;

import com.alvator.sax.BasicSAXDelegate;

import org.xml.sax.Attributes;

public class FormatSAX extends BasicSAXDelegate
{
   /**
    * The constructor creates it through setFormat, so a subclass can swap in its own Format
    * subclass.
    */
   protected Format m_Format;
   private String   m_Tag;

   public FormatSAX ()
   {
      this("format");
   }
   public FormatSAX (String tag)
   {
      m_Tag = tag;
      setFormat(new Format());
   }

   public String getTag ()
   {
      return (m_Tag);
   }

   protected void setFormat (Format obj)
   {
      m_Format = obj;
   }

   public Object getObject()
   {
      return (m_Format);
   }

   protected void doStart (String localName,
                           Attributes atts)
   {
      // Only the first matching start tag fills the bean; once m_AttributesInitialized is set, a
      // nested element with the same name goes to the base class.
      if ((! m_AttributesInitialized) && (localName.equals(m_Tag)))
      {
         initAttributes (atts);
         return;
      }

      super.doStart(localName, atts);
   }

   protected void initAttributes (Attributes atts)
   {
      String minIntegerDigits;
      String maxIntegerDigits;
      String minFractionDigits;
      String maxFractionDigits;
      String groupingUsed;
      String groupingSize;
      String decimalSeparatorAlwaysShown;
 
      // Set even when absent, so a missing type attribute stores null instead of the default None.
      m_Format.setType(atts.getValue("type"));
      minIntegerDigits = atts.getValue("min-integer-digits");
      if (minIntegerDigits != null)
      {
		   // Stays 0 when parsing fails, so unreadable text still overwrites the default.
		   int i = 0;
		   try
		   {
		      i = Integer.parseInt(minIntegerDigits);
		   }
		   catch (NumberFormatException ex)
		   {
		      // A trailing pt is removed, the rest trimmed and multiplied by 20: "4 pt" becomes
		      // "4" and stores 80. Text without the suffix, such as "abc", stores 0 without
		      // logging; text with the suffix that still fails, such as "xpt", is logged and
		      // stores 0.
		      if (minIntegerDigits.endsWith("pt"))
		      {
				   minIntegerDigits = minIntegerDigits.substring (0, minIntegerDigits.length()-2).trim();
				   try
				   {
				      i = Integer.parseInt(minIntegerDigits) * 20;
				   }
				   catch (NumberFormatException ex2)
		         {
    				   m_Log.error ("Can't process MinIntegerDigits : " + atts.getValue("min-integer-digits"));
		         }
		      }
		   }
         m_Format.setMinIntegerDigits(i);
		}
      maxIntegerDigits = atts.getValue("max-integer-digits");
      if (maxIntegerDigits != null)
      {
		   int i = 0;
		   try
		   {
		      i = Integer.parseInt(maxIntegerDigits);
		   }
		   catch (NumberFormatException ex)
		   {
		      if (maxIntegerDigits.endsWith("pt"))
		      {
				   maxIntegerDigits = maxIntegerDigits.substring (0, maxIntegerDigits.length()-2).trim();
				   try
				   {
				      i = Integer.parseInt(maxIntegerDigits) * 20;
				   }
				   catch (NumberFormatException ex2)
		         {
    				   m_Log.error ("Can't process MaxIntegerDigits : " + atts.getValue("max-integer-digits"));
		         }
		      }
		   }
         m_Format.setMaxIntegerDigits(i);
		}
      minFractionDigits = atts.getValue("min-fraction-digits");
      if (minFractionDigits != null)
      {
		   int i = 0;
		   try
		   {
		      i = Integer.parseInt(minFractionDigits);
		   }
		   catch (NumberFormatException ex)
		   {
		      if (minFractionDigits.endsWith("pt"))
		      {
				   minFractionDigits = minFractionDigits.substring (0, minFractionDigits.length()-2).trim();
				   try
				   {
				      i = Integer.parseInt(minFractionDigits) * 20;
				   }
				   catch (NumberFormatException ex2)
		         {
    				   m_Log.error ("Can't process MinFractionDigits : " + atts.getValue("min-fraction-digits"));
		         }
		      }
		   }
         m_Format.setMinFractionDigits(i);
		}
      maxFractionDigits = atts.getValue("max-fraction-digits");
      if (maxFractionDigits != null)
      {
		   int i = 0;
		   try
		   {
		      i = Integer.parseInt(maxFractionDigits);
		   }
		   catch (NumberFormatException ex)
		   {
		      if (maxFractionDigits.endsWith("pt"))
		      {
				   maxFractionDigits = maxFractionDigits.substring (0, maxFractionDigits.length()-2).trim();
				   try
				   {
				      i = Integer.parseInt(maxFractionDigits) * 20;
				   }
				   catch (NumberFormatException ex2)
		         {
    				   m_Log.error ("Can't process MaxFractionDigits : " + atts.getValue("max-fraction-digits"));
		         }
		      }
		   }
         m_Format.setMaxFractionDigits(i);
		}
      groupingUsed = atts.getValue("grouping-used");
      // Only the exact text Yes gives true; yes, true or any other text gives false.
      if (groupingUsed != null)
         m_Format.setGroupingUsed("Yes".equals(groupingUsed));
      groupingSize = atts.getValue("grouping-size");
      if (groupingSize != null)
      {
		   // Parsed the same way as the digit counts, so "2pt" would store 40.
		   int i = 0;
		   try
		   {
		      i = Integer.parseInt(groupingSize);
		   }
		   catch (NumberFormatException ex)
		   {
		      if (groupingSize.endsWith("pt"))
		      {
				   groupingSize = groupingSize.substring (0, groupingSize.length()-2).trim();
				   try
				   {
				      i = Integer.parseInt(groupingSize) * 20;
				   }
				   catch (NumberFormatException ex2)
		         {
    				   m_Log.error ("Can't process GroupingSize : " + atts.getValue("grouping-size"));
		         }
		      }
		   }
         m_Format.setGroupingSize(i);
		}
      decimalSeparatorAlwaysShown = atts.getValue("decimal-separator-always-shown");
      if (decimalSeparatorAlwaysShown != null)
         m_Format.setDecimalSeparatorAlwaysShown("Yes".equals(decimalSeparatorAlwaysShown));
      // Set without a null check, so a missing attribute replaces the Short defaults of date and
      // time format with null, and FormatSAXOut then leaves those attributes out.
      m_Format.setCustomPattern(atts.getValue("custom-pattern"));
      m_Format.setDateFormat(atts.getValue("date-format"));
      m_Format.setTimeFormat(atts.getValue("time-format"));

      // Called last, after the bean is filled from the same attributes.
      super.initAttributes(atts);
   }

   protected void doEnd (String localName)
   {
      super.doEnd(localName);
   }

}
