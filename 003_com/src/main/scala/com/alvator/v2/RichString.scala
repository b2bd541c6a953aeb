/*
 * Adds null-tolerant emptiness checks, safe integer parsing and splitting to String, through an
 * implicit conversion brought in by importing RichString._.
 */
package com.alvator.v2

import scala.language.implicitConversions

object RichString {

  implicit def richWrapper (s: String): RichString = new RichString(s)

  class RichString(val s: String) {

    /**
     * A null or whitespace-only string counts as empty, and notEmpty is its exact negation.
     */
    def isEmpty(): Boolean = s == null || s.trim().length() == 0

    def notEmpty(): Boolean = s != null && s.trim().length() > 0

    /**
     * Any failure gives None, including an out-of-range value such as "3000000000".
     */
    def toOptInt(): Option[Int] = {
      try {
	Some(s.toInt)
      } catch {
	case _: Throwable => None
      }
    }

    def sliceAtFirst (ch: Char) = {
      val idx = s.indexOf(ch)
      // "a=b=c" gives ("a", "b=c"), and with no match the whole string stays left: ("key", "").
      if (idx < 0) (s, "") else (s.substring(0, idx), s.substring(idx +1))
    }   

    def sliceAtLast (ch: Char) = {
      val idx = s.lastIndexOf(ch)
      // With no match the whole string goes right: "abc" gives ("", "abc").
      if (idx < 0) ("", s) else (s.substring(0, idx), s.substring(idx +1))
    }   

    // Keeps empty parts: "a,,b" gives List("a", "", "b") and "" gives List("").
    def splitList (ch: Char): List[String] = {
      def split(pos: Int): List[String] = {
	val idx = s.indexOf(ch, pos)
	if (idx < 0) {
	  val part = s.substring(pos)
	  List(part)
	} else {
	  val part = s.substring(pos, idx)
	  part :: split(idx +1) 
	}
      }
      split(0)
    }
  }

}
