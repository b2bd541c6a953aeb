/*
 * Writes a MapSource as one element with no attributes and no content, because buildAttributes,
 * outputChild and outputChildren are all empty here. Both output overloads call these in the same
 * order (start tag, children, end tag). They differ only in whether the element name comes from
 * the bean or from the caller.
 */
package com.alvator.map.model;

import com.alvator.sax.IBean;
import com.alvator.sax.IBeanSAXOut;
import com.alvator.sax.ISAXOut;

import org.xml.sax.helpers.AttributesImpl;

  /**
   * Writes out an input MapSource object as a set of SAX events.
   *
   */
  public class MapSourceSAXOut implements IBeanSAXOut
  {
    public String getTagName()
    {
      return "mapsource";
    }

    public void output ( ISAXOut outputter, IBean b)
    {
      MapSource bean = (MapSource)b;
      AttributesImpl attrs = new AttributesImpl();

      buildAttributes( bean, attrs);
      outputter.startElement( b.getTagName(), attrs);
      outputChild(outputter, bean);
      outputChildren(outputter, bean);
      outputter.endElement(b.getTagName());
    }

    public void output ( ISAXOut outputter, IBean b, String tag)
    {
      MapSource bean = (MapSource)b;
      AttributesImpl attrs = new AttributesImpl();

      buildAttributes( bean, attrs);
      outputter.startElement( tag, attrs);
      outputChild(outputter, bean);
      outputChildren(outputter, bean);
      outputter.endElement(tag);
    }

    /**
     * Leaves attrs empty, so the start tag carries no attributes.
     */
    public void buildAttributes( MapSource bean, AttributesImpl attrs)
    {
    }

    public void outputChild( ISAXOut outputter, MapSource bean)
    {
    }

    public void outputChildren( ISAXOut outputter, MapSource bean)
    {
    }

  }
