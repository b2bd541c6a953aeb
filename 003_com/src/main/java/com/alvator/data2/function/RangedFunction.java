package com.alvator.data2.function;

/**
 * A Function whose result is relative to a whole range of values, given before any update.
 */
public interface RangedFunction extends Function
{
   public void setRange(Object[] range);
}
