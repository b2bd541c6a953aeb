/*
 * Delegates every data source call to a wrapped source and adds a running index of the current
 * group or record. Each push wraps the caller's listener in a Counter, which resets the index at
 * startData and moves it on just before the group or record that follows a record. Listeners
 * downstream can read getCurrentIndex during their callbacks and see the index of the item being
 * delivered.
 */
package com.alvator.data2;

import java.util.List;

/**
 * <p>A data source wrapper that keeps track of the index of the current group or record.</p>
 */

public class IndexedDataSource implements IIndexedDataSource
{
    public IndexedDataSource(IDataSource parent)
    {
        m_Parent = parent;
    }

    public String getName()
    {
        return m_Parent.getName();
    }

    public String getDescription()
    {
        return m_Parent.getDescription();
    }

    public String getType()
    {
        return m_Parent.getType();
    }

    public List<Parameter> getParameters()
    {
        return m_Parent.getParameters();
    }

    public DataSchema getSchema()
    {
        return m_Parent.getSchema();
    }

    public void pushTo(PushContext cxt, DataListener dl) throws DataException
    {
        // A new Counter per push means its advance flag always starts false.
        m_Parent.pushTo(cxt, new Counter(dl));
    }

    @Override
    public <T> T getAdapter(Class<T> type)
    {
        return m_Parent.getAdapter(type);
    }

   public int getCurrentIndex()
    {
        return m_CurrentIndex;
    }
    
    private class Counter extends DataListenerWrapper
    {
        public Counter(DataListener dl)
        {
            super(dl);
        }
        
        @Override
        public void startData(IDataSource src) throws DataException
        {
            // Resets before delegating so the listener sees index 0 from the start.
            m_CurrentIndex = 0;
            super.startData(src);
        }

        @Override
        public void startGroup(DataGroup group) throws DataException
        {
            if(m_Advance) {
                m_CurrentIndex++;
                m_Advance = false;
            }
            super.startGroup(group);
        }

        @Override
        public boolean processRecord(DataRecord record) throws DataException
        {
            // E.g. startData, group G1, records r1 and r2, group G2 and record r3 give indices 0,
            // 0, 0, 1, 2 and 2, because only an item that follows a record bumps the index.
            if(m_Advance) {
                m_CurrentIndex++;
                m_Advance = false;
            }
            boolean ret = super.processRecord(record);
            // The next group or record moves the index on
            m_Advance = true;
            
            return ret;
        }

        @Override
        public void endData(IDataSource src) throws DataException
        {
            super.endData(src);
        }

        private boolean m_Advance;
    }
    
    /**
     * Shared by every push through this wrapper and read by getCurrentIndex.
     */
    int m_CurrentIndex;
    private IDataSource m_Parent;
}
