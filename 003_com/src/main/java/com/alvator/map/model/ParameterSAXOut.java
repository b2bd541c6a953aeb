/*
 * Writes a Parameter as one element, with key and enabled as attributes and the text value as
 * character content, so that ParameterSAX can rebuild the parameter. The content comes after the
 * empty child hooks. Both output overloads follow the same order and differ only in the element
 * name.
 */
package com.alvator.map.model;

import com.alvator.sax.IBean;
import com.alvator.sax.IBeanSAXOut;
import com.alvator.sax.ISAXOut;

import org.xml.sax.helpers.AttributesImpl;

  /**
   * Writes out an input Parameter object as a set of SAX events.
   *
   */
  public class ParameterSAXOut implements IBeanSAXOut
  {
    public String getTagName()
    {
      return "param";
    }

    public void output (ISAXOut outputter, IBean b)
    {
      Parameter bean = (Parameter)b;
      AttributesImpl attrs = new AttributesImpl();

      buildAttributes (bean, attrs);
      outputter.startElement ( b.getTagName(), attrs);
      outputChild(outputter, bean);
      outputChildren(outputter, bean);
      // Text is written after the child hooks and before the end tag, which makes it the element's
      // content.
      outputter.characters(bean.getText());
      outputter.endElement(b.getTagName());
    }

    public void output (ISAXOut outputter, IBean b, String tag)
    {
      Parameter bean = (Parameter)b;
      AttributesImpl attrs = new AttributesImpl();

      buildAttributes (bean, attrs);
      outputter.startElement ( tag, attrs);
      outputChild(outputter, bean);
      outputChildren(outputter, bean);
      outputter.characters(bean.getText());
      outputter.endElement(tag);
    }

    public void buildAttributes( Parameter bean, AttributesImpl attrs)
    {
      String name;
      // xml:space set to preserve, in the XML namespace, tells processors that honor it to keep
      // the text's whitespace as it is.
      attrs.addAttribute("http://www.w3.org/XML/1998/namespace", "space", "xml:space", "CDATA", "preserve");

      String key = bean.getKey();
      // A null key or a null enabled flag leaves that attribute out, so an unset flag stays unset
      // when ParameterSAX reads it back.
      if (key != null)
      {
        name = "key";
        attrs.addAttribute("", name, name, "CDATA", key);
      }

      name = "enabled";
      Boolean enabled = bean.isEnabled();
      if ( enabled != null)
        attrs.addAttribute("", name, name, "CDATA", enabled.booleanValue() ? "Yes" : "No");
    }

    public void outputChild( ISAXOut outputter, Parameter bean)
    {
    }

    public void outputChildren( ISAXOut outputter, Parameter bean)
    {
    }

  }
