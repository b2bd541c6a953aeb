/*
 * Base for processors that sit between a ProcessorDataSource and its parent source. It holds the
 * parent and owner that ProcessorDataSource hands it. By default the output schema is the parent's
 * unchanged, there are no parameters, and pushTo streams the parent through a PassThroughListener
 * tied to this processor. Subclasses override these to reshape the data.
 */
package com.alvator.data2.datasource.processor;

import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PassThroughListener;
import com.alvator.data2.PushContext;

import java.util.Collections;
import java.util.List;

public abstract class BasicProcessor implements IProcessor {

    protected IDataSource m_Parent;
    protected ProcessorDataSource m_Owner;

    public void setOwner(ProcessorDataSource owner) {
        m_Owner = owner;
    }

    public ProcessorDataSource getOwner() {
        return(m_Owner);
    }

    public IDataSource getParent() {
        return(m_Parent);
    }

    public void setParent(IDataSource parent) {
        m_Parent = parent;
    }

    public DataSchema getInputSchema() {
        if (m_Parent != null) {
            return(m_Parent.getSchema());
        }
        return(null);
    }

    /**
     * Input and output schema are the same unless a subclass overrides this; both are null while
     * no parent is set.
     */
    public DataSchema getSchema() {
        if (m_Parent != null) {
            return(m_Parent.getSchema());
        }
        return(null);
    }

    public List<Parameter> getParameters() {
        return(Collections.<Parameter>emptyList());
    }

    public void pushTo(PushContext cxt, DataListener dl) throws DataException {
        // m_Parent must be set before pushing.
        m_Parent.pushTo(cxt, new PassThroughListener(this, dl));
    }

    @Override
    public String toString() {
        // getName is left to the subclass.
        return getName();
    }

}
