/*
 * Turns one parsed DOM node into table records by running a chain of column processors, one link
 * per column, each evaluating its column's XPath against a context node. Each link writes its
 * value into a record array that all links share, then passes control to the next link. The last
 * link hands the array to an IProcessor. A GROUP-merged column makes every matched node the
 * context for the remaining links, so one record is emitted per match; other columns reduce their
 * matches to one string, which the schema then converts to the column type.
 */
package com.alvator.data2.datasource.xml;

import com.alvator.data2.DataException;
import com.alvator.data2.DataType;
import com.alvator.data2.PushContext;
import org.jaxen.JaxenException;
import org.jaxen.NamespaceContext;
import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.jdom2.Document;
import org.jdom2.input.DOMBuilder;
import com.alvator.util.StrBuffer;
import com.alvator.util.StringUtil;

import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class ColProcessor
{
    /**
     * m_Index is this column's slot in the shared record array and in the schema; m_Next is null
     * only on the last column's link.
     */
    protected XMLDataSource         m_DataSource;
    protected int                   m_Index;
    protected XMLDataSource.Column  m_Column;
    protected DataType              m_DataType;
    protected XPath                 m_XPath;
    protected ColProcessor          m_Next;

    /**
     * The constructor recursively builds the rest of the chain, so creating the link for index 0
     * creates one link per column up to getColumnCount() - 1.
     */
    public ColProcessor(PushContext cxt, XMLDataSource ds, int i) throws JaxenException
    {
        m_DataSource    = ds;
        m_Index         = i;
        m_Column        = m_DataSource.getColumn(m_Index);
        m_DataType      = m_DataSource.getSchema().getColumnType(m_Index);

        // Placeholders are substituted once, at build time; an empty result leaves m_XPath null,
        // and prepare then leaves this column's slot untouched.
        String xPath    = cxt.substitute(m_DataSource.getColumn(m_Index).getXPath());
        if (StringUtil.notEmpty(xPath))
        {
            m_XPath = buildXPath(xPath);
        }

        if ((i + 1) < ds.getColumnCount())
        {
            // This goes through the factory hook, so a subclass gets a chain made entirely of its
            // own type.
            m_Next = buildProcessor(cxt, ds, i + 1);
        }
    }

    /**
     * The same namespace context is pushed down the whole chain, so all column XPaths resolve
     * prefixes the same way.
     */
    public void setNamespaceContext(NamespaceContext cxt)
    {
        if (m_XPath != null)
        {
            m_XPath.setNamespaceContext(cxt);
        }
        if (m_Next != null)
        {
            m_Next.setNamespaceContext(cxt);
        }
    }

    /**
     * The obj array is reused for every record, so the receiver of processRecord must copy it if
     * it keeps the values.
     */
    public void prepare(IProcessor proc, Node root, Object[] obj) throws DataException, JaxenException
    {
        if (m_XPath != null)
        {
            Object  o = m_XPath.evaluate(root);
            // Node-set results are reduced to text; scalar results such as a count() or string()
            // expression are stringified directly.
            if (o instanceof List)
            {
                List        l     = (List) o;
                Merge       merge = m_Column.getMerge();

                Iterator    it    = l.iterator();
                // Control does not fall through to the tail of this method in GROUP mode, so later
                // links run once per matched node and never on the original root.
                if (Merge.GROUP.equals(merge))
                {
                    int i = 0;
                    if (it.hasNext())
                    {
                        while (it.hasNext())
                        {
                            Object n = it.next();
                            if (n instanceof Node)
                            {
                                // this column takes the node's position within the group
                                if (m_DataType.getTypeId() == DataType.LONG_ID)
                                {
                                    // A LONG-typed group column holds the match position instead
                                    // of text; three matched nodes give 0, 1 and 2. Matches that
                                    // are not DOM nodes are skipped and do not advance the
                                    // counter.
                                    obj[m_Index] = new Integer(i++);
                                }

                                if (m_Next != null)
                                {
                                    m_Next.prepare(proc, (Node) n, obj);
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
                // Without a separator only the first match is used; with separator "," the matches
                // "a", "b", "c" give "a,b,c".
                while(it.hasNext())
                {
                    Node n = (Node) it.next();
                    sb.append(nodeText(n));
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
                // The raw string is converted to the column's DataType; a value that fails to
                // parse becomes null and the record is still emitted.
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
            m_Next.prepare(proc, root, obj);
        }
        else
        {
            proc.processRecord(obj);
        }
    }

    /**
     * This nulls every slot from this column to the end, then emits the record once from the last
     * link.
     */
    protected void noValue(IProcessor proc, Object[] obj) throws DataException
    {
        obj[m_Index] = null;
        if (m_Next != null)
        {
            m_Next.noValue(proc, obj);
        }
        else
        {
            proc.processRecord(obj);
        }
    }

    /**
     * Factory hook for compiling paths against W3C DOM nodes; subclasses override it for other
     * tree models.
     */
    protected XPath buildXPath(String xPath) throws JaxenException
    {
        return new DOMXPath(xPath);
    }

    protected ColProcessor buildProcessor(PushContext cxt, XMLDataSource ds, int i) throws JaxenException
    {
        return new ColProcessor(cxt, ds, i);
    }

    /**
     * The element's subtree is deep-imported into a fresh DOM document and then converted to JDOM;
     * any failure is logged and yields null.
     */
    protected Document buildDocument(Element e)
    {
        try
        {
            DocumentBuilder         builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            org.w3c.dom.Document    doc     = builder.newDocument();
            Node                    dup     = doc.importNode(e, true);
            doc.appendChild(dup);

            DOMBuilder              db      = new DOMBuilder();

            return db.build(doc);
        }
        catch (Exception ex)
        {
            m_Log.error("Unable to clone subtree: " + ex);
            return null;
        }
    }

    /**
     * For an element only its direct Text children are used, each trimmed, so <a> x <b>y</b> z</a>
     * gives "xz"; attributes give their value and every other node type gives "".
     */
    protected String nodeText(Node n)
    {
        int type = n.getNodeType();
        if (type == Node.ELEMENT_NODE)
        {
            StrBuffer sb = new StrBuffer();
            for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
            {
                if (c instanceof Text)
                {
                    sb.append(c.getNodeValue().trim());
                }
            }
            return sb.toString();
        }
        else if (type == Node.ATTRIBUTE_NODE)
            return n.getNodeValue();
        else
            return "";
    }

    protected static final Logger   m_Log   = Logger.getLogger(ColProcessor.class);
}
