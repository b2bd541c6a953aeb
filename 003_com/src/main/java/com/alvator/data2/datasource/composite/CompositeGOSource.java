/*
 * Wraps one GO's data source inside a composite and forwards every query to the wrapped source. A
 * push first runs the owner's composite script, so whatever the script sets up exists before the
 * wrapped source produces data.
 */
package com.alvator.data2.datasource.composite;

import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;

import java.util.List;

public class CompositeGOSource implements IDataSource {
    public CompositeGOSource(final CompositeDataSource csrc, final IDataSource src) {
        m_Owner = csrc;
        m_DataSource = src;
    }

    @Override
    public <T> T getAdapter(final Class<T> cls) {
        // Whatever the wrapped source returns, including null, passes through the cast unchanged.
        return cls.cast(m_DataSource.getAdapter(cls));
    }

    @Override
    public String getDescription() {
        return m_DataSource.getDescription();
    }

    @Override
    public String getName() {
        return m_DataSource.getName();
    }

    @Override
    public List<Parameter> getParameters() {
        return m_DataSource.getParameters();
    }

    @Override
    public DataSchema getSchema() {
        return m_DataSource.getSchema();
    }

    @Override
    public String getType() {
        return m_DataSource.getType();
    }

    @Override
    public void pushTo(final PushContext cxt, final DataListener dl) throws DataException {
        m_Owner.initScript(cxt);
        m_DataSource.pushTo(cxt, dl);
    }

    private CompositeDataSource m_Owner;
    private IDataSource m_DataSource;
}
