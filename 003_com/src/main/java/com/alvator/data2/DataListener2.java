package com.alvator.data2;

import com.alvator.arch.IAdaptable;

/**
 * A DataListener that can be adapted, usually to the IDataSource it stands for.
 */
public interface DataListener2 extends DataListener, IAdaptable
{
}
