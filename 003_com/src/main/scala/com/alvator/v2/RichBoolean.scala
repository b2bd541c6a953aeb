/*
 * Adds Option-producing methods to Boolean through an implicit conversion to one of two singleton
 * objects, so a condition yields either Some of a lazily computed result or None.
 */
package com.alvator.v2

import scala.language.implicitConversions

object RichBoolean {
    trait BooleanValue {
        def optTrue[T](fn: () => T): Option[T]
        def optFalse[T](fn: () => T): Option[T]
        def toOptTrue[T](fn: () => Option[T]): Option[T]
        def toOptFalse[T](fn: () => Option[T]): Option[T]
    }

    /**
     * fn runs only in the matching object: (n > 0).optTrue(() => n) gives Some(3) for n = 3, and
     * None without calling fn for n = 0.
     */
    implicit def enrichBoolean(b: Boolean): BooleanValue = if (b) TrueValue else FalseValue

    object TrueValue extends BooleanValue {
        def optTrue[T](fn: () => T): Option[T] = Some(fn())
        def optFalse[T](fn: () => T): Option[T] = None
        /**
         * The toOpt variants return fn's own Option unwrapped, so a matching condition can still
         * give None.
         */
        def toOptTrue[T](fn: () => Option[T]): Option[T] = fn()
        def toOptFalse[T](fn: () => Option[T]): Option[T] = None
    }

    object FalseValue extends BooleanValue {
        def optTrue[T](fn: () => T): Option[T] = None
        def optFalse[T](fn: () => T): Option[T] = Some(fn())
        def toOptTrue[T](fn: () => Option[T]): Option[T] = None
        def toOptFalse[T](fn: () => Option[T]): Option[T] = fn()
    }
}
