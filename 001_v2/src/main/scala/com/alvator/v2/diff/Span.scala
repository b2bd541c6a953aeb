package com.alvator.v2.diff

/**
  * A span of lines within a file
  * @param start the starting line number
  * @param end the ending line number
  */
case class Span(start:Int, end:Int) {
  /**
   * A negative end marks a span with no lines yet.
   */
  def hasSpan:Boolean = end >= 0
}
