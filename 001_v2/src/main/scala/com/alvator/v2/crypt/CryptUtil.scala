package com.alvator.v2.crypt

object CryptUtil {

  /** Lower-case hex, two digits a byte. */
  def hexString(bytes: Array[Byte]): String =
    bytes.map(b => "%02x".format(b & 0xff)).mkString

  /**
   * The encryption of MBean property values is not part of this tree, so an encrypted value
   * cannot be read: it fails rather than passing the text on.
   */
  def decrypt(enc: String): String =
    throw new UnsupportedOperationException("encrypted values are not supported")
}
