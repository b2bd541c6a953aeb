package com.alvator.data2.output;

import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;

import java.util.Collections;
import java.util.List;

/**
 * Sometimes we need to pass a DataStore instance into something that expects
 * an IDataSource.  This class makes that happen
 *
 */
public class DSWrapper
    implements IDataSource
{
   /**
    * Initialize
    */
    public DSWrapper(IDataStore ds) {
        m_Store = ds;
    }

   /**
    * Get the description
    */
    public String getDescription() {
        return null;
    }

   /**
    * Get the data store name
    */
    public String getName() {
        return m_Store.getName();
    }

   /**
    * Get the parameters
    */
    public List<Parameter> getParameters() {
        return Collections.emptyList();
    }

   /**
    * Get the schema
    */
    public DataSchema getSchema() {
        // Always null; the wrapper offers no schema of its own.
        return null;
    }

   /**
    * Get the source type
    */
    public String getType() {
        return "DataStore";
    }

   /**
    * Push data to a listener
    */
    public void pushTo(PushContext cxt, DataListener listener)
	throws DataException {
        // A store only consumes data, so pushing from this wrapper always fails.
        throw new UnsupportedOperationException ("DataStores do not support pushTo");
    }

  //
  //  IAdaptable methods
  //

   /**
    * Returns an adapter of the given type
    */
    public <T> T getAdapter(Class<T> cls) {
        // Delegates to the store, so asking for IDataSource again gives a new wrapper around the
        // same store.
        return m_Store.getAdapter (cls);
    }

    private final IDataStore m_Store;
}
