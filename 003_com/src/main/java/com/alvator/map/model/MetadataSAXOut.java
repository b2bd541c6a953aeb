/*
 * Writes a Metadata object as an empty element whose attributes carry its version and location, in
 * the form MetadataSAX reads. Both output overloads run the same steps and differ only in the
 * element name.
 */
package com.alvator.map.model;

import com.alvator.sax.IBean;
import com.alvator.sax.IBeanSAXOut;
import com.alvator.sax.ISAXOut;

import org.xml.sax.helpers.AttributesImpl;

  /**
   * Writes out an input Metadata object as a set of SAX events.
   *
   */
  public class MetadataSAXOut implements IBeanSAXOut
  {
    public String getTagName()
    {
      return "metadata";
    }

    public void output ( ISAXOut outputter, IBean b)
    {
      Metadata bean = (Metadata)b;
      AttributesImpl attrs = new AttributesImpl();

      buildAttributes( bean, attrs);
      outputter.startElement( b.getTagName(), attrs);
      outputChild(outputter, bean);
      outputChildren(outputter, bean);
      outputter.endElement(b.getTagName());
    }

    public void output ( ISAXOut outputter, IBean b, String tag)
    {
      Metadata bean = (Metadata)b;
      AttributesImpl attrs = new AttributesImpl();

      buildAttributes( bean, attrs);
      outputter.startElement( tag, attrs);
      outputChild(outputter, bean);
      outputChildren(outputter, bean);
      outputter.endElement(tag);
    }

    public void buildAttributes( Metadata bean, AttributesImpl attrs)
    {
      String name;

      // The version is always written as a plain decimal, so a version read from 12pt is written
      // back as 240.
      name = "version";
      attrs.addAttribute("", name, name, "CDATA", Integer.toString(bean.getVersion()));

      // The location is left out when null rather than written as an empty value.
      String location = bean.getLocation();
      if ( location != null)
      {
        name = "location";
        attrs.addAttribute("", name, name, "CDATA", location);
      }
    }

    public void outputChild( ISAXOut outputter, Metadata bean)
    {
    }

    public void outputChildren( ISAXOut outputter, Metadata bean)
    {
    }

  }
