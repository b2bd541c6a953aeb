/*
 * Supplies one value for each call; implementations decide how it is picked.
 */
package com.alvator.data2.datasource.rnd;

public interface ILookupInfo
{
  public Object getValue();
}
