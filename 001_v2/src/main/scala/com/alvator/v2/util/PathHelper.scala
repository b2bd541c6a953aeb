/*
 * Joins two path parts with exactly one slash between them: "a"+"b" and "a/"+"/b" both give "a/b".
 */
package com.alvator.v2.util

object PathHelper {
  def concat(a: String, b: String): String = (a.endsWith("/"), b.startsWith("/")) match {
    case (false, false)  => a + "/" + b

    case (false, true)   => a + b
    case (true, false)   => a + b

    case (true, true)    => a + b.substring(1)
  }
}
