/*
 * Contract for the format-specific readers an Excel data source delegates to: deliver rows to a
 * listener, or infer a schema.
 */
package com.alvator.data2.datasource.excel;

import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataSchema;
import com.alvator.data2.PushContext;

public interface IExcelProcessor
{
    public void pushTo( PushContext cxt, DataListener dl ) throws DataException;
    public DataSchema inferSchema();
}
