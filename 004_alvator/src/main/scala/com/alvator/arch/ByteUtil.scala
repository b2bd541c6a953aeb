package com.alvator.arch

object ByteUtil {
  /**
   * Two lower-case hex digits per byte.
   */
  def toHex(bytes: Array[Byte]): String = bytes.map(b => f"${b & 0xff}%02x").mkString
}
