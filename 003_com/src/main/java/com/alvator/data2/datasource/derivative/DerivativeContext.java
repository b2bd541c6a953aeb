package com.alvator.data2.datasource.derivative;

import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;

/**
 * Context for derivatives.
 *
 * A new derivative context is created and initialised
 * for each push through a derived data source. At the end,
 * the contexts are discarded.
 */
public interface DerivativeContext {

    /**
     * Called at the beginning of a derivative set.
     */
    void startData(PushContext cxt, DataSchema inSchema, DataSchema outSchema)
        throws DataException;

    /**
     * Set the parent data record.
     */
    void setData(DataRecord rec);

    /**
     * Return the number of records to drive the inner loop. Usually, this is
     * one. It can be greater than one, for example, in the case of cross joins.
     */
    int getRowCount();

    /**
     * Get the derivative values for the given virtual row.
     */
    void getData(int row, Object[] data) throws DataException;

    /**
     * Called at the end of a derivative set.
     */
    void endData();
}
