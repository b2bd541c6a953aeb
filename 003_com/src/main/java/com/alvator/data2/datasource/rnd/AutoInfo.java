/*
 * Holds a start value, a step and a current automatic value.
 */
package com.alvator.data2.datasource.rnd;

public class AutoInfo
{
  public String startValue;
  public Number stepValue;
  public Object autoValue;

} // class AutoInfo
