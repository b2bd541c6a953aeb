package com.alvator.data2;

/**
 * An indexed data source.  It keeps track of the (zero-base) index of the current group or record being emitted.
 */
 
public interface IIndexedDataSource extends IDataSource
{
    /**
     * Zero-based, and counts groups and records as they are emitted.
     */
    public int getCurrentIndex();
}
