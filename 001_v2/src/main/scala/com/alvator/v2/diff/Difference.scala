/*
 * Models a diff hunk as a deleted span and an added span, each widened one line at a time, where a
 * negative end marks an empty side.
 */
package com.alvator.v2.diff

case class Difference(del: Span, add: Span) {
  require(del.start >= 0, "del.start must be >=0")
  require(add.start >= 0, "add.start must be >=0")

  def added(line: Int): Difference = copy(add = growRange(add, line))
  def deleted(line: Int): Difference = copy(del = growRange(del, line))

  def diffType: String = {
    if (del.end >= 0 && add.end >= 0) "c"
    else if (del.end < 0) "a"
    else  "d"
  }

  override def toString = {
    s"(del ${del.start}-${del.end})add ${add.start}-${add.end})"
  }

  private def growRange(r:Span, value: Int) = {
    require(value >= 0, "value must be >= 0")
    val min = math.min(value, r.start)
    val max = math.max(value, r.end)
    Span(min, max)
  }
}
