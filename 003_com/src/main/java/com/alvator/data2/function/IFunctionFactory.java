package com.alvator.data2.function;

import com.alvator.data2.DataType;

/**
 * Finds the Function of a name for a column type.
 */
public interface IFunctionFactory
{
   public Function getFunction(DataType type, String name);
}
