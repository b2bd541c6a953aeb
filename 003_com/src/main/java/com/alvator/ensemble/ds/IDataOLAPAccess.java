/*
 * Declares an empty interface for OLAP data access that has no methods.
 */
package com.alvator.ensemble.ds;

public interface IDataOLAPAccess {
}
