package com.alvator.data2;

import com.alvator.arch.IAdaptable;
import com.alvator.js.WrapWithDoPrivileged;

import java.util.List;

/**
 * A data source represents a way to access a body of data.  The data source itself specifies the content
 * of the data using a {@link DataSchema}.
 *
 * <br>A Data Source is <b>read-only</b> and simply presents its data to any interested party.
 */

@WrapWithDoPrivileged
public interface IDataSource extends IAdaptable
{
    /**
     * Provide a user-defined name for this data source.
     *
     * @return the local name of this data source.
     */

    String getName();

    /**
     * Provide an optional description for this data source.
     *
     * This can be any string, including <code>null</code>.
     */

    String getDescription();

    /**
     * Provide the type of this data source.
     */

    String getType();

    /**
     * Access to the parameters for this data source.
     *
     * @return a list of parameters.
     */

    List<Parameter> getParameters();

    /**
     * Access the current schema for its data.
     *
     * @return the current schema.
     */

    DataSchema getSchema();

    /**
     * Push the data from this data source to the indicated listener in the
     * given push context.
     *
     * @param cxt the push context for this operation.
     * @param dl the listener that wants to see this data.
     *
     * @throws DataException if an exception occurs.
     */

    void pushTo(PushContext cxt, DataListener dl) throws DataException;
}
