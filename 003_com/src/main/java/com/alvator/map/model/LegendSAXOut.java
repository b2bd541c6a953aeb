/*
 * Writes a Legend back out as SAX events: a start element carrying its attributes, then its font
 * and format children, then the end element. The two output methods differ only in whether the tag
 * comes from the bean or from the caller.
 */
package com.alvator.map.model;

import com.alvator.sax.IBean;
import com.alvator.sax.IBeanSAXOut;
import com.alvator.sax.ISAXOut;

import org.xml.sax.helpers.AttributesImpl;

public class LegendSAXOut implements IBeanSAXOut {
    public String getTagName() {
        return "legend";
    }

    public void output(ISAXOut outputter, IBean bean) {
        Legend legend = (Legend) bean;
        AttributesImpl attrs = new AttributesImpl();
        buildAttributes(legend, attrs);
        outputter.startElement(bean.getTagName(), attrs);
        outputChild(outputter, legend);
        outputChildren(outputter, legend);
        outputter.endElement(bean.getTagName());
    }

    public void output(ISAXOut outputter, IBean bean, String tag) {
        Legend legend = (Legend) bean;
        AttributesImpl attrs = new AttributesImpl();
        buildAttributes(legend, attrs);
        outputter.startElement(tag, attrs);
        outputChild(outputter, legend);
        outputChildren(outputter, legend);
        outputter.endElement(tag);
    }

    /**
     * Each attribute is added with an empty namespace URI, the same local and qualified name, and
     * type CDATA. Null strings are left out, while continuous-range is always present as Yes or
     * No, matching Legend.copyAttrs and the Yes test used when parsing.
     */
    public void buildAttributes(Legend bean, AttributesImpl attrs) {
        String locationValue = bean.getLocation();
        if (locationValue != null) {
            String __name = "location";
            attrs.addAttribute("", __name, __name, "CDATA", locationValue);
        }
        String typeValue = bean.getType();
        if (typeValue != null) {
            String __name = "type";
            attrs.addAttribute("", __name, __name, "CDATA", typeValue);
        }
        String sortValue = bean.getSort();
        if (sortValue != null) {
            String __name = "sort";
            attrs.addAttribute("", __name, __name, "CDATA", sortValue);
        }
        String borderColorValue = bean.getBorderColor();
        if (borderColorValue != null) {
            String __name = "border-color";
            attrs.addAttribute("", __name, __name, "CDATA", borderColorValue);
        }
        String backgroundColorValue = bean.getBackgroundColor();
        if (backgroundColorValue != null) {
            String __name = "background-color";
            attrs.addAttribute("", __name, __name, "CDATA", backgroundColorValue);
        }
        String __name = "continuous-range";
        attrs.addAttribute("", __name, __name, "CDATA", bean.isContinuousRange() ? "Yes" : "No");
    }

    public void outputChild(ISAXOut outputter, Legend bean) {
        // Children go font first, then format, each under a fixed tag name regardless of the
        // legend's own tag.
        outputter.output(bean.getFont(), "font");
        outputter.output(bean.getFormat(), "format");
    }

    /**
     * Emits nothing; a legend has no list children.
     */
    public void outputChildren(ISAXOut outputter, Legend bean) {
    }
}
