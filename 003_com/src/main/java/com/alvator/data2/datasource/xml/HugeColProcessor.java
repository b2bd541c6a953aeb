/*
 * Walks a JDOM tree instead of a W3C DOM to fill records, following the same column-chain logic as
 * its parent. Building one link builds the whole chain through the overridden factory hook, so
 * every link is this type. Column paths are compiled as JDOM XPaths, and prepare takes a JDOM
 * Element as its context.
 */
package com.alvator.data2.datasource.xml;

import com.alvator.data2.DataException;
import com.alvator.data2.DataType;
import com.alvator.data2.PushContext;
import org.jaxen.JaxenException;
import org.jaxen.XPath;
import com.alvator.jaxen.jdom.JDOMXPath;
import org.jdom2.Attribute;
import org.jdom2.Content;
import org.jdom2.Document;
import org.jdom2.Element;
import com.alvator.util.StrBuffer;

import java.util.Iterator;
import java.util.List;

public class HugeColProcessor extends ColProcessor
{
    /**
     * Through the overridden buildProcessor, the superclass constructor builds every later link as
     * this type, which is what lets prepare cast m_Next safely.
     */
    public HugeColProcessor(PushContext cxt, XMLDataSource ds, int i) throws JaxenException
    {
        super(cxt, ds, i);
    }

    /**
     * This takes a JDOM Element, so it overloads rather than overrides the DOM-based prepare. The
     * chain must be started through this signature to use the JDOM paths.
     */
    public void prepare(IProcessor proc, Element root, Object[] obj) throws DataException, JaxenException
    {
        if (m_XPath != null)
        {
            Object  o = m_XPath.evaluate(root);
            if (o instanceof List)
            {
                List        l     = (List) o;
                Merge       merge = m_Column.getMerge();

                Iterator    it    = l.iterator();
                if (Merge.GROUP.equals(merge))
                {
                    int i = 0;
                    if (it.hasNext())
                    {
                        while (it.hasNext())
                        {
                            Object n = it.next();
                            // Only JDOM elements count as group members and advance the position
                            // counter; text or attribute matches are skipped.
                            if (n instanceof Element)
                            {
                                // this column takes the element's position within the group
                                if (m_DataType.getTypeId() == DataType.LONG_ID)
                                {
                                    obj[m_Index] = new Integer(i++);
                                }

                                if (m_Next != null)
                                {
                                    ((HugeColProcessor) m_Next).prepare(proc, (Element) n, obj);
                                }
                                else
                                {
                                    proc.processRecord(obj);
                                }
                            }
                        }
                    }
                    else
                        noValue(proc, obj);

                    return;
                }

                StrBuffer sb = new StrBuffer();
                while(it.hasNext())
                {
                    Object c = it.next();
                    // Attributes give their value, while other content goes through contentText.
                    // Without a separator only the first match is kept.
                    sb.append(c instanceof Attribute ? ((Attribute) c).getValue() : contentText((Content) c));
                    if ((merge != null) && (merge.getSeparator() != null))
                    {
                        if (it.hasNext())
                            sb.append(merge.getSeparator());
                    }
                    else
                        break;
                }

                obj[m_Index] = sb.toString();
            }
            else
                obj[m_Index] = o.toString();

            try
            {
                // A conversion failure nulls the slot and the row is still emitted.
                obj[m_Index] = m_DataSource.getSchema().parse(m_DataType, (String) obj[m_Index]);
            }
            catch (DataException ex)
            {
                m_Log.error("convertTypes: " + ex.toString());
                obj[m_Index] = null;
            }
        }

        if (m_Next != null)
        {
            ((HugeColProcessor) m_Next).prepare(proc, root, obj);
        }
        else
        {
            proc.processRecord(obj);
        }
    }

    protected XPath buildXPath(String xPath) throws JaxenException
    {
        return new JDOMXPath(xPath);
    }

    protected ColProcessor buildProcessor(PushContext cxt, XMLDataSource ds, int i) throws JaxenException
    {
        return new HugeColProcessor(cxt, ds, i);
    }

    /**
     * The copy gets a root with the same name and namespace plus cloned child content; the source
     * element's own attributes are not carried over.
     */
    protected Document buildDocument(Element e)
    {
        Element root = new Element(e.getName(), e.getNamespace());
        root.setContent(e.cloneContent());

        return new Document(root);
    }

    /**
     * An element yields its own direct text, untrimmed and without text from nested elements;
     * other content such as Text or CDATA yields getValue().
     */
    protected String contentText(Content c)
    {
        if (c instanceof Element)
            return ((Element) c).getText();
        else
            return c.getValue();
    }
}
