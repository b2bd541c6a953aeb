/*
 * Wraps an IDataSource and forwards every call to it, with only pushTo synchronized on the
 * wrapper. Concurrent pushes through the same wrapper therefore run one at a time, while metadata
 * calls are not locked. Pushes made on the parent directly, or through a different wrapper, are
 * not serialized with these.
 */
package com.alvator.data2;

import java.util.List;

public class SynchronizedDataSource implements IDataSource {

    public SynchronizedDataSource(IDataSource parent) {
        m_DataSource = parent;
    }
    
    public <T> T getAdapter(Class<T> cls) {
        return m_DataSource.getAdapter(cls);
    }

    public String getDescription() {
        return m_DataSource.getDescription();
    }

    public String getName() {
        return m_DataSource.getName();
    }

    public List<Parameter> getParameters() {
        return m_DataSource.getParameters();
    }

    public DataSchema getSchema() {
        return m_DataSource.getSchema();
    }

    public String getType() {
        return m_DataSource.getType();
    }

    public synchronized void pushTo(PushContext cxt, DataListener dl) throws DataException {
        m_DataSource.pushTo(cxt, dl);
    }

    private final IDataSource m_DataSource;
}
