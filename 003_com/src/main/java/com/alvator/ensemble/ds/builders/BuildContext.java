package com.alvator.ensemble.ds.builders;

import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.composite.CompositeDataSource;
import com.alvator.ensemble.canvas.CompositeDiagram;
import com.alvator.ensemble.canvas.InOutGO;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the builders share while one composite is rebuilt: each GO is built once, on demand, and
 * its source is kept under the GO's node id.
 */
public class BuildContext
{
    /**
     * Builds one GO; DSBuilder dispatches by class.
     */
    public interface GOBuilder
    {
        void build(BuildContext cxt, InOutGO go);
    }

    public BuildContext(CompositeDataSource csrc, CompositeDiagram diagram, GOBuilder builder)
    {
        m_Composite = csrc;
        m_Diagram = diagram;
        m_Builder = builder;
    }

    /**
     * Builds the GO unless it was built (or is being built) already. A null GO is ignored.
     */
    public void addGO(InOutGO go)
    {
        if (go == null || m_Built.contains(go))
            return;
        m_Built.add(go);
        m_Builder.build(this, go);
    }

    public String getNodeId(InOutGO go)
    {
        return m_Diagram.getNodeId(go);
    }

    public IDataSource getDataSource(String id)
    {
        return id == null ? null : m_Sources.get(id);
    }

    public IDataSource getDataSource(InOutGO go)
    {
        return getDataSource(getNodeId(go));
    }

    public void addDataSource(InOutGO go, String name, IDataSource src)
    {
        m_Sources.put(name, src);
        m_Sources.put(getNodeId(go), src);
        m_Composite.addDataSource(go, src);
    }

    public CompositeDataSource getComposite()
    {
        return m_Composite;
    }

    private final CompositeDataSource m_Composite;
    private final CompositeDiagram m_Diagram;
    private final GOBuilder m_Builder;
    private final Set<InOutGO> m_Built = new HashSet<InOutGO>();
    private final Map<String, IDataSource> m_Sources = new HashMap<String, IDataSource>();
}
