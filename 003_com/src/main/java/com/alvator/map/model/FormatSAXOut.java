/*
 * Writes a Format bean as a single SAX element through an ISAXOut, with its settings as attributes
 * and no child content. The two output methods differ only in whether the element name comes from
 * the bean (format) or from the caller. The attribute names and Yes/No values match what FormatSAX
 * reads, so a written element reads back to the same settings. A value that was read from a pt
 * string is written back as the plain multiplied number.
 */
package com.alvator.map.model;

import com.alvator.sax.IBean;
import com.alvator.sax.IBeanSAXOut;
import com.alvator.sax.ISAXOut;

import org.xml.sax.helpers.AttributesImpl;

public class FormatSAXOut
   implements IBeanSAXOut
{
   public FormatSAXOut ()
   {
   }

   public String getTagName ()
   {
      return ("format");
   }

   public void output (ISAXOut outputter, IBean b)
   {
      // Throws ClassCastException if b is not a Format.
      Format bean = (Format)b;

      AttributesImpl attrs = new AttributesImpl();
      buildAttributes(bean, attrs);

      // The attributes are built first because SAX passes them together with the start tag.
      outputter.startElement(b.getTagName(), attrs);

      outputChild(outputter, bean);
      outputChildren(outputter, bean);

      outputter.endElement(b.getTagName());
   }

   /**
    * For an element that must carry another name, such as one given to FormatSAX(String).
    */
   public void output (ISAXOut outputter, IBean b, String tag)
   {
      Format bean = (Format)b;

      AttributesImpl attrs = new AttributesImpl();
      buildAttributes(bean, attrs);

      outputter.startElement(tag, attrs);

      outputChild(outputter, bean);
      outputChildren(outputter, bean);

      outputter.endElement(tag);
   }

   public void buildAttributes (Format bean, AttributesImpl attrs)
   {
      String typeName;
      String minIntegerDigitsName;
      String maxIntegerDigitsName;
      String minFractionDigitsName;
      String maxFractionDigitsName;
      String groupingUsedName;
      String groupingSizeName;
      String decimalSeparatorName;
      String customPatternName;
      String dateFormatName;
      String timeFormatName;

      // Null strings are skipped, so they read back as null; the numbers and flags are always
      // written.
      String type = bean.getType();
      if (type != null)
      {
         typeName = "type";
         attrs.addAttribute("", typeName, typeName, "CDATA", type);
      }
      minIntegerDigitsName = "min-integer-digits";
      attrs.addAttribute ("", minIntegerDigitsName, minIntegerDigitsName, "CDATA", Integer.toString(bean.getMinIntegerDigits()));
      maxIntegerDigitsName = "max-integer-digits";
      attrs.addAttribute ("", maxIntegerDigitsName, maxIntegerDigitsName, "CDATA", Integer.toString(bean.getMaxIntegerDigits()));
      minFractionDigitsName = "min-fraction-digits";
      attrs.addAttribute ("", minFractionDigitsName, minFractionDigitsName, "CDATA", Integer.toString(bean.getMinFractionDigits()));
      maxFractionDigitsName = "max-fraction-digits";
      attrs.addAttribute ("", maxFractionDigitsName, maxFractionDigitsName, "CDATA", Integer.toString(bean.getMaxFractionDigits()));
      groupingUsedName = "grouping-used";
      // Written as Yes or No because FormatSAX treats only Yes as true.
      attrs.addAttribute ("", groupingUsedName, groupingUsedName, "CDATA", bean.isGroupingUsed() ? "Yes" : "No");
      groupingSizeName = "grouping-size";
      attrs.addAttribute ("", groupingSizeName, groupingSizeName, "CDATA", Integer.toString(bean.getGroupingSize()));
      decimalSeparatorName = "decimal-separator-always-shown";
      attrs.addAttribute ("", decimalSeparatorName, decimalSeparatorName, "CDATA", bean.isDecimalSeparatorAlwaysShown() ? "Yes" : "No");
      String customPattern = bean.getCustomPattern();
      if (customPattern != null)
      {
         customPatternName = "custom-pattern";
         attrs.addAttribute("", customPatternName, customPatternName, "CDATA", customPattern);
      }
      String dateFormat = bean.getDateFormat();
      if (dateFormat != null)
      {
         dateFormatName = "date-format";
         attrs.addAttribute("", dateFormatName, dateFormatName, "CDATA", dateFormat);
      }
      String timeFormat = bean.getTimeFormat();
      if (timeFormat != null)
      {
         timeFormatName = "time-format";
         attrs.addAttribute("", timeFormatName, timeFormatName, "CDATA", timeFormat);
      }
   }

   /**
    * Empty, so the element is written with attributes only.
    */
   public void outputChild (ISAXOut outputter, Format bean)
   {
   }

   public void outputChildren (ISAXOut outputter, Format bean)
   {
   }
}
