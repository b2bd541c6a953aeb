package com.alvator.arch

import java.security.MessageDigest

object Crypt {
  /**
   * The SHA-256 digest of the UTF-8 text, in hex.
   */
  def hash(s: String): String = ByteUtil.toHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8")))
}
