/*
 * Serializes a MapFile as SAX events in the shape MapFileSAX reads back. Both output overloads run
 * the same sequence and differ only in the element name. The sequence is: attributes from
 * buildAttributes, the start tag, the single child objects, a layers element wrapping the layers,
 * a parameters element wrapping the parameters, and the end tag.
 */
package com.alvator.map.model;

import com.alvator.sax.IBean;
import com.alvator.sax.IBeanSAXOut;
import com.alvator.sax.ISAXOut;

import org.xml.sax.helpers.AttributesImpl;

  /**
   * Writes out an input MapFile object as a set of SAX events.
   *
   */
  public class MapFileSAXOut implements IBeanSAXOut
  {
    public String getTagName()
    {
      return "mapfile";
    }

    /**
     * Uses the bean's own tag name; the overload below lets the caller choose the element name.
     */
    public void output (ISAXOut outputter, IBean b)
    {
      MapFile bean = (MapFile)b;
      AttributesImpl attrs = new AttributesImpl();

      buildAttributes (bean, attrs);
      outputter.startElement ( b.getTagName(), attrs);
      outputChild(outputter, bean);
      outputChildren(outputter, bean);
      outputter.endElement(b.getTagName());
    }

    public void output (ISAXOut outputter, IBean b, String tag)
    {
      MapFile bean = (MapFile)b;
      AttributesImpl attrs = new AttributesImpl();

      buildAttributes (bean, attrs);
      outputter.startElement ( tag, attrs);
      outputChild(outputter, bean);
      outputChildren(outputter, bean);
      outputter.endElement(tag);
    }

    public void buildAttributes (MapFile bean, AttributesImpl attrs)
    {
      String name;

      // Each string attribute is written only when non-null, so an attribute absent on input stays
      // absent on output.
      String backgroundColor = bean.getBackgroundColor();
      if ( backgroundColor != null)
      {
        name = "background-color";
        attrs.addAttribute("", name, name, "CDATA", backgroundColor);
      }

      String foregroundColor = bean.getForegroundColor();
      if ( foregroundColor != null)
      {
        name = "foreground-color";
        attrs.addAttribute("", name, name, "CDATA", foregroundColor);
      }

      String lineColor = bean.getLineColor();
      if ( lineColor != null)
      {
        name = "line-color";
        attrs.addAttribute("", name, name, "CDATA", lineColor);
      }

      String coloringAlgorithm = bean.getColoringAlgorithm();
      if ( coloringAlgorithm != null)
      {
        name = "coloring-algorithm";
        attrs.addAttribute("", name, name, "CDATA", coloringAlgorithm);
      }

      // start-at-zero is always written, as Yes or No; MapFileSAX reads only Yes as true, so the
      // flag keeps its value on a round trip.
      name = "start-at-zero";
      attrs.addAttribute("", name, name, "CDATA", bean.isStartAtZero() ? "Yes" : "No");

      String mapKey = bean.getMapKey();
      if ( mapKey != null)
      {
        name = "map-key";
        attrs.addAttribute("", name, name, "CDATA", mapKey);
      }

      String dskey = bean.getDSKey();
      if ( dskey != null)
      {
        name = "ds-key";
        attrs.addAttribute("", name, name, "CDATA", dskey);
      }

      String toolTip = bean.getToolTip();
      if ( toolTip != null)
      {
        name = "tooltip";
        attrs.addAttribute("", name, name, "CDATA", toolTip);
      }

      String dataSource = bean.getDataSource();
      if ( dataSource != null)
      {
        name = "datasource";
        attrs.addAttribute("", name, name, "CDATA", dataSource);
      }
    }

    public void outputChild (ISAXOut outputter, MapFile bean)
    {
      // Legend, title, metadata and security get explicit element names matching the branches in
      // MapFileSAX. The map source is written without a name, so the outputter takes the element
      // name from the object itself.
      outputter.output( bean.getLegend(), "legend");
      outputter.output( bean.getTitle(), "title");
      outputter.output( bean.getMetadata(), "metadata");
      outputter.output( bean.getSecurity(), "security");
      outputter.output( bean.getMapSource());
    }

    public void outputChildren (ISAXOut outputter, MapFile bean)
    {
      // The layers and parameters wrappers are written even when empty. MapFileSAX has no branch
      // for them, so on reading they pass to the base handler, while the layer and param elements
      // inside them are matched.
      outputter.startElement ("layers", new AttributesImpl());
      outputter.output( bean.getLayerIterator());
     	outputter.endElement ("layers");

      outputter.startElement ("parameters", new AttributesImpl());
      outputter.output( bean.getParameterIterator());
     	outputter.endElement("parameters");
    }
  }
