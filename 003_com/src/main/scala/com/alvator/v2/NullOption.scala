/*
 * Wraps a possibly null value as None, otherwise as Some.
 */
package com.alvator.v2

object NullOption {
    def apply[T](o: T) = if (o == null) None else Some(o)
}
