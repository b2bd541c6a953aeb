package com.alvator.v2.util

object URLUtil {

  private val Unreserved = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.~"

  /** Percent-encodes (UTF-8) every character except the unreserved ones and those in except. */
  def encodeExcept(except: String, s: String): String = {
    val sb = new StringBuilder
    for (cp <- s.codePoints.toArray; c = new String(Character.toChars(cp))) {
      if (Unreserved.indexOf(c) >= 0 || except.indexOf(c) >= 0) sb.append(c)
      else for (b <- c.getBytes("UTF-8")) sb.append("%%%02X".format(b & 0xff))
    }
    sb.toString
  }

  /** Encodes each segment of a "/"-separated path. */
  def encodePath(path: String): String = encodeExcept("/", path)
}
