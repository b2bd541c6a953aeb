package com.alvator.data2.datasource.derivative;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataType;
import com.alvator.data2.PushContext;

/**
 * Interface that must be implemented by all derivative objects.
 *
 * A derived data source has a virtual table containing zero or
 * more columns of derived data.
 *
 * A derivative must have a name and type for each column.
 *
 * The Derivative object is responsible for creating the DerivativeContext
 * object for processing.
 */
public interface Derivative {

    /**
     * Return a derivative context for the current push context.
     */
    DerivativeContext init(PushContext cxt) throws DataException;

    /**
     * Return the number of columns in the virtual table.
     */
    int getColumnCount();

    /**
     * Return the column name for the specified column.
     */
    String getColumnName(int idx);

    /**
     * Return the column type for the specified column.
     */
    DataType getColumnType(int idx);

    /**
     * Add the parameters of this derivative to the map.
     */
    void getParameters(ArgumentMap map);
}
