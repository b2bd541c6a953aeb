/*
 * Marker interface with no methods; NULL is a shared empty implementation.
 */
package com.alvator.report2.runtime;

public interface IConfigurator
{
  public static IConfigurator NULL = new IConfigurator(){};

}
