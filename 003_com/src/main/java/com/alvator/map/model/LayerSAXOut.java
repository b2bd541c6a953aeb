/*
 * Writes a Layer as a single SAX element, with the layer's simple fields as attributes and its map
 * source as content. output builds the attributes and opens the element under the bean's tag or a
 * given tag. It then lets outputChild hand the map source to the outputter and closes the element.
 * The attribute names and Yes/No values are the ones LayerSAX reads.
 */
package com.alvator.map.model;

import com.alvator.sax.IBean;
import com.alvator.sax.IBeanSAXOut;
import com.alvator.sax.ISAXOut;

import org.xml.sax.helpers.AttributesImpl;

public class LayerSAXOut
    implements IBeanSAXOut
{
    public LayerSAXOut ()
    {
    }

    public String getTagName ()
    {
        return ("layer");
    }

    public void output (ISAXOut outputter, IBean b)
    {
        Layer bean = (Layer)b;

        AttributesImpl attrs = new AttributesImpl();
        buildAttributes(bean, attrs);

        // The map source is written between start and end so that it nests inside the layer
        // element.
        outputter.startElement(b.getTagName(), attrs);

        outputChild(outputter, bean);
        outputChildren(outputter, bean);

        outputter.endElement(b.getTagName());
    }

    public void output (ISAXOut outputter, IBean b, String tag)
    {
        Layer bean = (Layer)b;

        AttributesImpl attrs = new AttributesImpl();
        buildAttributes(bean, attrs);

        outputter.startElement(tag, attrs);

        outputChild(outputter, bean);
        outputChildren(outputter, bean);

        outputter.endElement(tag);
    }

    public void buildAttributes (Layer bean, AttributesImpl attrs)
    {
        String nameName;
        String enabledName;
        String cacheName;
        String lineColorName;
        String fillColorName;

        // Name and colours are left out when null; enabled and cache are always written.
        String name = bean.getName();
        if (name != null)
        {
            nameName = "name";
            attrs.addAttribute("", nameName, nameName, "CDATA", name);
        }
        enabledName = "enabled";
        attrs.addAttribute("", enabledName, enabledName, "CDATA", bean.isEnabled() ? "Yes" : "No");
        cacheName = "cache";
        attrs.addAttribute("", cacheName, cacheName, "CDATA", bean.isCache() ? "Yes" : "No");
        String lineColor = bean.getLineColor();
        if (lineColor != null)
        {
            lineColorName = "line-color";
            attrs.addAttribute("", lineColorName, lineColorName, "CDATA", lineColor);
        }
        String fillColor = bean.getFillColor();
        if (fillColor != null)
        {
            fillColorName = "fill-color";
            attrs.addAttribute("", fillColorName, fillColorName, "CDATA", fillColor);
        }
    }

    public void outputChild (ISAXOut outputter, Layer bean)
    {
        // Hands the map source, which may be null, to the outputter, and the outputter decides
        // which element it produces.
        outputter.output(bean.getMapSource());
    }

    public void outputChildren (ISAXOut outputter, Layer bean)
    {
    }
}
