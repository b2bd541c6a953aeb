/*
 * A data source that pushes its parent's records through a list of derivatives, each of which
 * contributes extra columns. Its schema is the parent's columns minus the discard set, renamed
 * through the prefix, followed by each derivative's columns in list order. The schema is built
 * lazily and cached until another derivative is added. `pushTo` picks the listener by derivative
 * count: none sends the parent's records straight through, one uses `SingleTransformer`, and more
 * use `MultiTransformer`. Derivatives must be added before the first push.
 */
package com.alvator.data2.datasource.derivative;

import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.SchemaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class DerivedDataSource extends AbstractDataSource 
{
    /**
     * Starts with an empty prefix, empty discard set and no derivatives, so until derivatives are
     * added the schema is the parent's own.
     */
    public DerivedDataSource (String name, IDataSource parent) 
    {
        m_Name = name;
        m_Parent = parent;
    }

    public DerivedDataSource (String name, IDataSource parent, Derivative d) 
    {
        this (name, parent);
        addDerivative (d);
    }

    public void setPrefix (Prefix prefix) 
    {
        m_Prefix = prefix;
    }

    public Prefix getPrefix () 
    {
        return m_Prefix;
    }

    /**
     * The set is stored by reference, so later changes to it by the caller are seen when the
     * schema is next built.
     */
    public void setDiscardSet (Set<String> discardSet) 
    {
        m_DiscardSet = discardSet;
    }

    public Set<String> getDiscardSet () 
    {
        return m_DiscardSet;
    }

    public void addDerivative (Derivative d) 
    {
        // The assertion only fires with assertions enabled; otherwise a late derivative is added
        // silently.
        assert !m_PushStarted : "Can't add derivative after push started";

        m_Derivatives.add (d);

        // Clears the cached schema so the next `getSchema` includes the new derivative's columns.
        m_Schema = null;
    }

    public int getDerivativeCount () 
    {
        return m_Derivatives.size ();
    }

    public Derivative getDerivative (int idx) 
    {
        return m_Derivatives.get (idx);
    }

    public String getName () 
    {
        return m_Name;
    }

    public IDataSource getParent () 
    {
        return m_Parent;
    }

    public void setDescription (String desc) 
    {
        m_Description = desc;
    }

    public String getDescription () 
    {
        return m_Description;
    }

    public String getType () 
    {
        return "Derivative";
    }

    public DataSchema getSchema () 
    {
        if (m_Schema == null) 
        {
            m_Schema = buildSchema ();
        }

        return m_Schema;
    }

    public void pushTo (PushContext cxt, DataListener dl) throws DataException 
    {
        // Set before pushing and never cleared here, so after the first push no further
        // derivatives may be added.
        m_PushStarted = true;

        int sz = m_Derivatives.size ();
        if (0 == sz) 
        {
            // With no derivatives the parent pushes directly to the listener, consistent with
            // `buildSchema` returning the parent schema unchanged.
            m_Parent.pushTo (cxt, dl);
        } 
        else if (1 == sz) 
        {
            m_Parent.pushTo (cxt, new SingleTransformer (this, cxt, dl));
        } 
        else 
        {
            m_Parent.pushTo (cxt, new MultiTransformer (this, cxt, dl));
        }
    }

    /**
     * For example, parent columns id, name and x with discard set {x}, and one derivative adding
     * total, give m_Prefix.apply(id), m_Prefix.apply(name), total. Derivative columns are added as
     * named, without the prefix.
     */
    protected DataSchema buildSchema () 
    {
        DataSchema parentSchema = m_Parent.getSchema ();

        if (m_Derivatives.size () == 0) 
        {
            return parentSchema;
        }

        List<Integer> lookup = new ArrayList<Integer> ();
        int parentPos = 0;

        SchemaBuilder sb = new SchemaBuilder (parentSchema.isCaseSensitive ());

        int count = parentSchema.getColumnCount ();
        for (int i = 0; i < count; ++i) 
        {
            String name = parentSchema.getColumnName (i);
            DataType type = parentSchema.getColumnType (i);
            DataAttributes attr = parentSchema.getAttributes (i);

            // The discard set is matched against the parent's original name, before the prefix is
            // applied.
            if (!m_DiscardSet.contains (name)) 
            {
                sb.add (m_Prefix.apply (name), type, attr);
                lookup.add (new Integer (parentPos));
            }

            ++parentPos;
        }

        Iterator<Derivative> it = m_Derivatives.iterator ();
        while (it.hasNext ()) 
        {
            Derivative d = it.next ();

            int colCount = d.getColumnCount ();
            for (int j = 0; j < colCount; ++j) 
            {
                String name = d.getColumnName (j);
                DataType type = d.getColumnType (j);

                SchemaItem item = new SchemaItem (name, type);

                sb.add (item);
            }
        }

        return sb.getSchema ();
    }

    protected Set<String> m_DiscardSet = Collections.emptySet ();
    protected List<Derivative> m_Derivatives = new ArrayList<Derivative> ();
    protected Prefix m_Prefix = Prefix.EMPTY;
    protected final IDataSource m_Parent;
    protected final String m_Name;
    protected String m_Description;
    /**
     * Null until the first `getSchema`, and reset by `addDerivative`.
     */
    protected DataSchema m_Schema;
    protected boolean m_PushStarted;
}
