/*
 * Converts a text file data store between a namespaced text element and Text_ node properties:
 * filename and append as attributes, and the startData, startGroup, processRecord, endGroup and
 * endData values as child elements written and read through the BaseCodec helpers.
 */
package com.alvator.data2.datasource.codec;

import com.alvator.canvas.graph.Node;
import com.alvator.data2.Data2Constants;
import com.alvator.data2.datasource.composite.DataStore;
import org.jdom2.Element;

public class TextCodec extends BaseCodec
{
    @Override
    public DataStore buildDataStore(Element e)
    {
        DataStore store = new DataStore("Text File");
        Element text = e.getChild("text", Data2Constants.NS_DATASOURCE);
        if (text != null)
        {
            store.setProperty("Text_Filename", text.getAttributeValue("filename"));
            store.setProperty("Text_Append", text.getAttributeValue("append"));
            // A missing child gives null, while one saved empty by setText gives an empty string.
            store.setProperty("Text_StartData", getText(text, "startData"));
            store.setProperty("Text_StartGroup", getText(text, "startGroup"));
            store.setProperty("Text_ProcessRecord", getText(text, "processRecord"));
            store.setProperty("Text_EndGroup", getText(text, "endGroup"));
            store.setProperty("Text_EndData", getText(text, "endData"));
        }
        return store;
    }

    @Override
    public Element buildElement(Node go)
    {
        Element text = new Element("text", Data2Constants.NS_DATASOURCE);
        text.setAttribute("filename", notNull(go.getUserProperty("Text_Filename")));
        text.setAttribute("append", notNull(go.getUserProperty("Text_Append")));
        // setText adds the child unconditionally, so all five appear in the output even when the
        // property is unset.
        setText(text, "startData", go.getUserProperty("Text_StartData"));
        setText(text, "startGroup", go.getUserProperty("Text_StartGroup"));
        setText(text, "processRecord", go.getUserProperty("Text_ProcessRecord"));
        setText(text, "endGroup", go.getUserProperty("Text_EndGroup"));
        setText(text, "endData", go.getUserProperty("Text_EndData"));
        return text;
    }
}
