package com.alvator.data2.function;

/**
 * A RangedFunction whose range is the enclosing group rather than the whole data.
 */
public interface NestedFunction extends RangedFunction
{
}
