/*
 * Accepts every record and writes nothing. Name and data store are only stored. processRecord just
 * reports whether the run may go on, using the context, so setContext must be called before
 * records arrive. No parameters are exposed.
 */
package com.alvator.data2.output;

import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataRecord;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.composite.DataStore;

import java.util.Collections;
import java.util.List;

public class NullDataStore implements IDataStore2
{
   @Override
   public <T> T getAdapter(Class<T> cls)
   {
      if (cls == IDataSource.class)
         return cls.cast(new DSWrapper(this));
      return null;
   }

   @Override
   public String getName()
   {
      return m_Name;
   }

   @Override
   public void setName(String name)
   {
      m_Name = name;
   }

   @Override
   public DataStore getDataStore()
   {
      return m_DataStore;
   }

   @Override
   public void setDataStore(DataStore store)
   {
      m_DataStore = store;
   }

   @Override
   public void setContext(PushContext cxt)
   {
      m_Context = cxt;
   }

   @Override
   public List<Parameter> getParameters()
   {
      // Has no URL or script, so it exposes no parameters.
      return Collections.emptyList();
   }

   @Override
   public void startData(IDataSource src) throws DataException
   {
      // not implemented
   }

   @Override
   public void startGroup(DataGroup group) throws DataException
   {
      // not implemented
   }

   @Override
   public boolean processRecord(DataRecord record) throws DataException
   {
      // Returns false once the context is aborted, which asks the source to stop; a null context
      // throws here.
      return !m_Context.isAborted();
   }

   @Override
   public void endGroup(DataGroup group) throws DataException
   {
      // not implemented
   }

   @Override
   public void endData(IDataSource src) throws DataException
   {
      // not implemented
   }

   private String m_Name;
   private DataStore m_DataStore;
   private PushContext m_Context;
}
