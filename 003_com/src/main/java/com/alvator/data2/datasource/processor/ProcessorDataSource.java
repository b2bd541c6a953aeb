/*
 * A named data source whose output comes from an attached IProcessor. Attaching a processor makes
 * this source its owner. Schema and push are both delegated to the processor, so without one the
 * schema is null and pushTo emits nothing. The parent is stored here and is also passed to the
 * processor when one is attached.
 */
package com.alvator.data2.datasource.processor;

import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;

public class ProcessorDataSource extends AbstractDataSource {

    private String m_Name;
    private IProcessor m_Processor;
    private IDataSource m_Parent;

    public ProcessorDataSource(String name) {
        m_Name = name;
    }

    /**
     * A processor attached after setParent does not receive the stored parent; only setParent
     * passes it on.
     */
    public void setProcessor(IProcessor processor) {
        m_Processor = processor;
        if (m_Processor != null) {
            m_Processor.setOwner(this);
        }
    }

    public IProcessor getProcessor() {
        return(m_Processor);
    }

    /**
     * The parent is kept by the processor, so attach the processor first; with none, it is kept
     * here.
     */
    public void setParent(IDataSource parent) {
        m_Parent = parent;
        if (m_Processor != null) {
            m_Processor.setParent(parent);
        }
    }

    /**
     * The processor's copy is preferred, so after swapping in a new processor this reports that
     * processor's parent, which may be null.
     */
    public IDataSource getParent() {
        if (m_Processor != null) {
            return(m_Processor.getParent());
        } else {
            return(m_Parent);
        }
    }

    public String getName() {
        return(m_Name);
    }

    public String getDescription() {
        return(null);
    }

    public String getType() {
        return("Processor");
    }

    public DataSchema getSchema() {
        if (m_Processor != null) {
            return(m_Processor.getSchema());
        } else {
            return(null);
        }
    }

    /**
     * With no processor the listener gets no calls at all, not even startData.
     */
    public void pushTo(PushContext cxt, DataListener dl) throws DataException {
        if (m_Processor != null) {
            m_Processor.pushTo(cxt, dl);
        }
    }

}
