/*
 * Stands for a sub-flow by forwarding parameters, schema and pushes to an output source when one
 * is set. Without an output, it answers with an empty parameter list, the schema last passed to
 * setSchema, and an empty push from a fresh NullDataSource. The parent and the diagram are only
 * stored for callers through their getters and setters, and pushTo does not use them.
 */
package com.alvator.data2.datasource.composite;

import com.alvator.arch.IAdaptable;
import com.alvator.arch.IDirtyState;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.NullDataSource;
import com.alvator.ensemble.canvas.sub.SubCompositeDiagram;

import java.util.Collections;
import java.util.List;

public class SubFlowDataSource implements IDataSource {
    public SubFlowDataSource() {
    }

    //IDataSource
    public void setName(String name) {
	m_Name = name;
    }
    public void setDescription(String desc) {
	m_Description = desc;
    }
    public String getName() {
	return m_Name;
    }
    public String getDescription() {
	return m_Description;
    }
    public String getType() {
	return "SubFlow";
    }
    public List<Parameter> getParameters() {
	if (m_Output != null) {
	    return m_Output.getParameters();
	}
	return Collections.emptyList();
    }
    /**
     * Once an output is set, the output's schema wins, and a schema passed to setSchema is no
     * longer returned.
     */
    public DataSchema getSchema() {
	if (m_Output != null) {
	    return m_Output.getSchema();
	}
	return m_Schema;
    }
    public void setSchema(DataSchema schema) {
	m_Schema = schema;
    }
    //end of IDataSource

    public void setParent(IDataSource src) {
	m_Parent = src;
    }
    public void setOutput(IDataSource src) {
	m_Output = src;
    }
    public IDataSource getParent() {
	return m_Parent;
    }
    public IDataSource getOutput() {
	return m_Output;
    }

    //IDataSource
    public void pushTo(PushContext cxt, DataListener dl)
	throws DataException
    {
	if (m_Output != null) {
	    m_Output.pushTo(cxt, dl);
	} else {
	    // A new NullDataSource is made per call, so pushing before an output is set still drives
	    // the listener through that source's push.
	    new NullDataSource().pushTo(cxt, dl);
	}
    }
    //end of IDataSource

    //IAdaptable
    public <T> T getAdapter(Class<T> cls) {
	// Only these two interfaces are answered, both with this object, and any other class gives
	// null.
	if (cls == IAdaptable.class) {
	    return cls.cast(this);
	}
	if (cls == IDirtyState.class) {
	    return cls.cast(this);
	}
	return null;
    }

    public SubCompositeDiagram getDiagram() {
	return m_Diagram;
    }
    public void setDiagram(SubCompositeDiagram diagram) {
	m_Diagram = diagram;
    }
    //////////begin private

    private String m_Name;
    private String m_Description;
    private DataSchema m_Schema;
    private IDataSource m_Parent;
    private IDataSource m_Output;
    private SubCompositeDiagram m_Diagram;
}
