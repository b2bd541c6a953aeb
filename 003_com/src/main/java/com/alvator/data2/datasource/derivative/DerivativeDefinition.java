/*
 * Converts between the XML form of a derived data source and `DerivedDataSource` objects, in both
 * directions. `getDataSource` reads a ds:datasource element that must contain a derivative child.
 * It resolves the parent, sets the prefix and discard set, then walks the derivative's children in
 * document order. Each javascript, join or cross-join tag becomes one derivative appended to the
 * source. `setDataSource` goes the other way, writing the parent name, prefix, discard entries and
 * one element per derivative that `getItem` recognises. Both directions share the attribute name
 * constants and the discard element format, so a written definition reads back through the same
 * tags.
 */
package com.alvator.data2.datasource.derivative;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;
import org.jdom2.Namespace;
import com.alvator.util.StringUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/// <code>DerivativeDefinition</code> builds <code>DerivedDataSource</code>s from XML definitions
/// and returns the XML definition corresponding to the given <code>DerivedDataSource</code>.
///
/// @see DataSourceDefinition
public class DerivativeDefinition extends DataSourceDefinition 
{
    /**
     * Attribute names used both when reading and when writing, so an element produced by
     * `setDataSource` carries the names `getDataSource` looks for.
     */
    public static final String PREFIX = "prefix";
    public static final String ZERO = "zero";
    public static final String MULTIPLE = "multiple";

    /// Retrieve a DerivedDataSource from an XML definition.
    public IDataSource getDataSource (DataSourceManager dsm, Element e) throws DataException 
    {
        // The namespace is compared by URI, so any prefix matches.
        // Any other element is rejected with IllegalArgumentException, not DataException.
        if ("datasource".equals (e.getName ()) && NS_DATASOURCE.equals (e.getNamespace ())) 
        {
            // JDOM returns null for an absent attribute, so an unnamed definition yields a source
            // whose `getName` is null.
            String name = e.getAttributeValue ("name");

            // `getChild` returns only the first matching child, so any further derivative elements
            // in the same datasource are ignored.
            Element derivative = e.getChild ("derivative", NS_DATASOURCE);

            if (derivative == null) 
            {
                throw new DataException ("Can't load derivative element");
            }

            IDataSource parent = getParent (dsm, derivative);

            DerivedDataSource src = new DerivedDataSource (name, parent);

            String prefix = derivative.getAttributeValue (PREFIX);
            // When the prefix attribute is absent, null is handed to `Prefix.getInstance`, and
            // `Prefix` decides what that becomes.
            src.setPrefix (Prefix.getInstance (prefix));

            src.setDiscardSet (buildDiscardSet (derivative));

            // `getChildren()` without a namespace returns every child, including discard and any
            // unknown tags; those fall through the chain below. Derivatives are appended in
            // document order, which is also the order their columns are appended to the schema.
            Iterator<Element> it = derivative.getChildren ().iterator ();
            while (it.hasNext ()) 
            {
                Element d = it.next ();

                String tagName = d.getName ();

                // Tag names are compared without checking the namespace of the child.
                if ("javascript".equals (tagName)) 
                {
                    buildJavaScript (src, d);
                } 
                else if ("join".equals (tagName)) 
                {
                    buildJoin (dsm, src, d);
                } 
                else if ("cross-join".equals (tagName)) 
                {
                    buildCrossJoin (dsm, src, d);
                }
            }

            return src;
        } 
        else 
        {
            throw new IllegalArgumentException ("Element " + e.getName () + " is not a ds:datasource");
        }
    }

    /**
     * Builds a cross-join from its own parent, optional prefix and discard children. Unlike a
     * join, the prefix is kept as a raw string and is set only when present, so the derivative's
     * own default stays otherwise.
     */
    private void buildCrossJoin (DataSourceManager dsm, DerivedDataSource src, Element d) throws DataException 
    {
        IDataSource tableSrc = getParent (dsm, d);

        CrossJoinDerivative cjd = new CrossJoinDerivative (tableSrc);

        String secondaryPrefix = d.getAttributeValue (PREFIX);
        if (secondaryPrefix != null) 
        {
            cjd.setPrefix (secondaryPrefix);
        }

        cjd.setDiscardSet (buildDiscardSet (d));

        src.addDerivative (cjd);
    }

    /**
     * A javascript element with neither non-empty pre-processing text nor any column element adds
     * no derivative at all. For example, an empty javascript element is dropped on load and will
     * not appear when the source is written back.
     */
    private void buildJavaScript (DerivedDataSource src, Element d) 
    {
        Element ppe = d.getChild ("pre-processing", NS_DATASOURCE);
        // Null when there is no pre-processing child; it is still passed to `setPreProcessing`
        // below, so a previous value is never kept.
        String pp = (ppe != null) ? ppe.getText () : null;

        Iterator<Element> cols = d.getChildren ("column", NS_DATASOURCE).iterator ();
        if (StringUtil.notEmpty (pp) || cols.hasNext ()) 
        {
            JavaScriptDerivative jds = new JavaScriptDerivative ();
            while (cols.hasNext ()) 
            {
                Element col = cols.next ();

                String colName = col.getAttributeValue ("name");
                // The type attribute is resolved by `DataType.getInstance`, and the script text is
                // stored uncompiled; compilation happens per push in the derivative's context.
                DataType type = DataType.getInstance (col.getAttributeValue ("type"));
                String script = col.getAttributeValue ("script");

                jds.addColumn (colName, type, script);
            }

            jds.setPreProcessing (pp);

            src.addDerivative (jds);
        }
    }

    /**
     * Builds a join from its own parent element, prefix, zero and multiple actions, key pairs and
     * discard children.
     */
    private void buildJoin (DataSourceManager dsm, DerivedDataSource src, Element d) throws DataException 
    {
        IDataSource tableSrc = getParent (dsm, d);

        JoinDerivative jd = new JoinDerivative (tableSrc);

        String secondaryPrefix = d.getAttributeValue (PREFIX);
        // Unlike the cross-join case, the prefix always goes through `Prefix.getInstance`, even
        // when the attribute is absent and the value is null.
        jd.setPrefix (Prefix.getInstance (secondaryPrefix));

        String zeroAction = d.getAttributeValue (ZERO);
        // Zero and multiple actions are overridden only when their attributes are present;
        // otherwise `JoinDerivative` keeps whatever defaults it has.
        if (zeroAction != null) 
        {
            jd.setZeroAction (zeroAction);
        }

        String multipleAction = d.getAttributeValue (MULTIPLE);
        if (multipleAction != null) 
        {
            jd.setMultipleAction (multipleAction);
        }

        // Each key child adds one primary/secondary pair in document order. A join with no key
        // children is still added.
        Iterator<Element> keys = d.getChildren ("key", NS_DATASOURCE).iterator ();
        while (keys.hasNext ()) 
        {
            Element key = keys.next ();

            String primary = key.getAttributeValue ("primary");
            String secondary = key.getAttributeValue ("secondary");

            jd.addJoin (primary, secondary);
        }

        jd.setDiscardSet (buildDiscardSet (d));

        src.addDerivative (jd);
    }

    /// Return an XML representation of a given DerivativeDataSource.
    public Element setDataSource (IDataSource ds) throws DataException 
    {
        // Only a `DerivedDataSource` is accepted; anything else raises `IllegalArgumentException`
        // rather than `DataException`.
        if (!(ds instanceof DerivedDataSource)) 
        {
            throw new IllegalArgumentException ("Not a DerivedDataSource");
        }

        DerivedDataSource src = (DerivedDataSource) ds;

        // The inherited `defineDataSource` supplies the outer element, and the derivative child is
        // appended to it last.
        Element datasource = defineDataSource (src);

        Element derivative = new Element ("derivative", NS_DATASOURCE);
        // The parent is recorded by name only, so it must be resolvable by that name when the
        // definition is loaded again.
        derivative.setAttribute ("parent", src.getParent ().getName ());
        derivative.setAttribute (PREFIX, src.getPrefix ().string ());

        writeDiscardSet (derivative, src.getDiscardSet ());

        // The schema is handed to `getItem` only for overriding classes; the base implementation
        // does not use it.
        DataSchema schema = src.getSchema ();
        int count = src.getDerivativeCount ();
        for (int i = 0; i < count; ++i) 
        {
            Derivative d = src.getDerivative (i);

            Element item = getItem (schema, d);
            // A derivative type that `getItem` does not recognise yields null and is left out, so
            // it does not survive a write and reload.
            if (item != null) 
            {
                derivative.addContent (item);
            }
        } // next derivative

        datasource.addContent (derivative);

        return datasource;
    }

    /// Override this method to handle Derivative types other than the ones provided.
    protected Element getItem (DataSchema schema, Derivative d) 
    {
        Element item = null;

        if (d instanceof JavaScriptDerivative) 
        {
            item = getJavaScriptItem (d);
        } 
        else if (d instanceof JoinDerivative) 
        {
            item = getJoinItem (d);
        } 
        else if (d instanceof CrossJoinDerivative) 
        {
            item = getCrossJoinItem (d);
        }

        return item;
    }

    private Element getCrossJoinItem (Derivative d) 
    {
        CrossJoinDerivative cjd = (CrossJoinDerivative) d;

        Element item = new Element ("cross-join", NS_DATASOURCE);
        // The cross-join prefix is written as the raw string it was given, matching how
        // `buildCrossJoin` sets it.
        item.setAttribute ("parent", cjd.getSecondaryName ());
        item.setAttribute (PREFIX, cjd.getPrefix ());

        writeDiscardSet (item, cjd.getDiscardSet ());

        return item;
    }

    private Element getJoinItem (Derivative d) 
    {
        JoinDerivative jd = (JoinDerivative) d;

        Element item = new Element ("join", NS_DATASOURCE);
        item.setAttribute ("parent", jd.getSecondaryName ());
        // Written through `Prefix.string()`, the counterpart of `Prefix.getInstance` on the read
        // side.
        item.setAttribute (PREFIX, jd.getPrefix ().string ());

        // Both actions are always written, whereas `buildJoin` applies them only when present.
        item.setAttribute (ZERO, jd.getZeroAction ());
        item.setAttribute (MULTIPLE, jd.getMultipleAction ());

        writeDiscardSet (item, jd.getDiscardSet ());

        Iterator<JoinDerivative.JoinInfo> it = jd.getJoins ().iterator ();
        while (it.hasNext ()) 
        {
            JoinDerivative.JoinInfo j = it.next ();

            Element key = new Element ("key", NS_DATASOURCE);
            key.setAttribute ("primary", j.primary);
            key.setAttribute ("secondary", j.secondary);

            item.addContent (key);
        }

        return item;
    }

    private Element getJavaScriptItem (Derivative d) 
    {
        JavaScriptDerivative jsd = (JavaScriptDerivative) d;

        Element item = new Element ("javascript", NS_DATASOURCE);

        String pp = jsd.getPreProcessing ();
        // Pre-processing is written only when non-empty, matching the rule `buildJavaScript` uses
        // to keep the element. xml:space="preserve" marks the script's whitespace as significant.
        if (StringUtil.notEmpty (pp)) 
        {
            Element ppe = new Element ("pre-processing", NS_DATASOURCE);
            ppe.setAttribute ("space", "preserve", Namespace.XML_NAMESPACE);
            ppe.setText (pp);

            item.addContent (ppe);
        }

        int count = jsd.getColumnCount ();
        // Columns are written in their stored order, which is the order they are added back on
        // load.
        for (int i = 0; i < count; ++i) 
        {
            Element col = new Element ("column", NS_DATASOURCE);

            JavaScriptDerivative.Column c = jsd.getColumn (i);

            col.setAttribute ("name", c.name);
            col.setAttribute ("type", c.type.getTypeName ());
            col.setAttribute ("script", c.script);

            item.addContent (col);
        }

        return item;
    }

    /// Build a discard set from an XML definition.
    protected Set<String> buildDiscardSet (Element e) 
    {
        Set<String> discardSet = new HashSet<String> ();

        Iterator<Element> it = e.getChildren ("discard", NS_DATASOURCE).iterator ();
        while (it.hasNext ()) 
        {
            Element item = it.next ();

            discardSet.add (item.getAttributeValue ("name"));
        }

        return discardSet;
    }

    /// Write an XML definition of a discard set.
    protected void writeDiscardSet (Element e, Set<String>set) 
    {
        Iterator<String> it = set.iterator ();
        while (it.hasNext ()) 
        {
            Element item = new Element ("discard", NS_DATASOURCE);
            item.setAttribute ("name", it.next ());

            e.addContent (item);
        }
    }
}
