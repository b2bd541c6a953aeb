package com.alvator.v2.util

/** Anything that can write itself as a JSON value. */
trait JSONable {
  def toJSON: String
}
