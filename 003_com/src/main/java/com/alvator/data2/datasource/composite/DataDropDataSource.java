/*
 * Presents a source under its own name whose data is both delivered downstream and written to a
 * data store. When the discard set or order list is non-empty, SchemaBuilder reshapes the schema
 * and records pass through a DiscardDataSource.Discarder before fan-out, so the store and the
 * downstream listener see the same filtered data. The inner DL listener gets the store's listener
 * from DataStoreRegistry for the push context and drops it when it would duplicate the downstream
 * target.
 */
package com.alvator.data2.datasource.composite;

import com.alvator.arch.IAdaptable;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataListener2;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.datasource.discard.DiscardDataSource;
import com.alvator.data2.output.IDataStore;
import com.alvator.data2.output.IDataStore2;
import com.alvator.ensemble.ds.RecordCounter;

import java.util.List;
import java.util.Set;

public class DataDropDataSource implements IDataSource {
    public DataDropDataSource(final String name, final IDataSource src, final DataStore store,
            final Set<String> discardSet, final List<String> orderList) {
        m_Name = name;
        m_DataSource = src;
        m_DataStore = store;
        m_DiscardSet = discardSet;
        m_OrderList = orderList;
    }

    /**
     * Only IAdaptable and IDataSource are answered; other classes return null without asking the
     * wrapped source.
     */
    @Override
    public <T> T getAdapter(final Class<T> cls) {
        if (cls == IAdaptable.class)
            return cls.cast(this);
        if (cls == IDataSource.class)
            return cls.cast(this);
        return null;
    }

    @Override
    public String getName() {
        return m_Name;
    }

    @Override
    public String getDescription() {
        return m_DataSource.getDescription();
    }

    @Override
    public String getType() {
        return "DataDrop";
    }

    @Override
    public List<Parameter> getParameters() {
        return m_DataSource.getParameters();
    }

    @Override
    public DataSchema getSchema() {
        final DataSchema schema = m_DataSource.getSchema();
        // When both are empty, the wrapped schema object itself is returned. Otherwise discard is
        // applied before ordering, using the same set and list that pushTo hands to the Discarder.
        if (m_DiscardSet.isEmpty() && m_OrderList.isEmpty()) {
            return schema;
        }
        final SchemaBuilder sb = new SchemaBuilder(schema);
        sb.discard(m_DiscardSet);
        sb.order(m_OrderList);
        return sb.getSchema();
    }

    @Override
    public void pushTo(final PushContext cxt, final DataListener dl) throws DataException {
        // The Discarder sits upstream of DL, so filtering happens once, before records fan out to
        // both listeners.
        final DataListener target = new DL(cxt, dl);
        if (m_DiscardSet.isEmpty() && m_OrderList.isEmpty()) {
            m_DataSource.pushTo(cxt, target);
        } else {
            m_DataSource.pushTo(cxt, new DiscardDataSource.Discarder(this, m_DiscardSet, m_OrderList, target));
        }
    }

    /**
     * Forwards the data both to the data store's listener and to the given
     * listener, skipping the store when it is already the downstream target.
     */
    private class DL implements DataListener2 {
        public DL(final PushContext cxt, final DataListener dl) throws DataException {
            m_DataListener = dl;
            m_StoreListener = DataStoreRegistry.getDataListener(cxt, m_DataStore);
            // This is an identity check: when the store's listener is itself the downstream
            // target, dropping it keeps every event from being delivered twice.
            if (dl == m_StoreListener) {
                m_StoreListener = null;
            } else if (dl instanceof RecordCounter) {
                final DataListener2 next = ((RecordCounter) dl).getNextListener();
                if (next instanceof IDataStore2 && m_StoreListener instanceof IDataStore2) {
                    final IDataStore2 d1 = (IDataStore2) m_StoreListener;
                    final IDataStore2 d2 = (IDataStore2) next;
                    if (d1.getDataStore() == d2.getDataStore()) {
                        m_StoreListener = null;
                    }
                }
            }
            // The store listener receives this push context and the data store's name before any
            // data arrives.
            if (m_StoreListener instanceof IDataStore) {
                final IDataStore ds = (IDataStore) m_StoreListener;
                ds.setContext(cxt);
                ds.setName(m_DataStore.getName());
            }
        }

        @Override
        public void startData(final IDataSource src) throws DataException {
            if (m_StoreListener != null) {
                // Start and end events report this drop source rather than the incoming src, and
                // they reach the store listener before the downstream one.
                m_StoreListener.startData(DataDropDataSource.this);
            }
            if (m_DataListener != null) {
                m_DataListener.startData(DataDropDataSource.this);
            }
        }

        @Override
        public void startGroup(final DataGroup group) throws DataException {
            if (m_StoreListener != null) {
                m_StoreListener.startGroup(group);
            }
            if (m_DataListener != null) {
                m_DataListener.startGroup(group);
            }
        }

        @Override
        public boolean processRecord(final DataRecord record) throws DataException {
            boolean proceed = true;
            // Each listener is called even after the other returns false, because the call is
            // evaluated before proceed. For example, if the store returns false and the downstream
            // true, the result is false, yet the downstream still received the record.
            if (m_StoreListener != null) {
                proceed = m_StoreListener.processRecord(record) && proceed;
            }
            if (m_DataListener != null) {
                proceed = m_DataListener.processRecord(record) && proceed;
            }
            return proceed;
        }

        @Override
        public void endGroup(final DataGroup group) throws DataException {
            if (m_StoreListener != null) {
                m_StoreListener.endGroup(group);
            }
            if (m_DataListener != null) {
                m_DataListener.endGroup(group);
            }
        }

        @Override
        public void endData(final IDataSource src) throws DataException {
            if (m_StoreListener != null) {
                m_StoreListener.endData(DataDropDataSource.this);
            }
            if (m_DataListener != null) {
                m_DataListener.endData(DataDropDataSource.this);
            }
        }

        @Override
        public <T> T getAdapter(final Class<T> cls) {
            if (cls == IDataSource.class)
                return cls.cast(DataDropDataSource.this);
            return null;
        }

        private DataListener m_DataListener;
        /**
         * Not final because the constructor may clear it; null means delivery to the store is
         * skipped.
         */
        private DataListener m_StoreListener;
    }

    private final String m_Name;
    private final IDataSource m_DataSource;
    private final DataStore m_DataStore;
    private final Set<String> m_DiscardSet;
    private final List<String> m_OrderList;
}
