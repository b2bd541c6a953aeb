/*
 * Runtime exception whose toString joins the message, the looked-up key and the class.
 */
package com.alvator.v2.swing

case class LookupException(msg: String, key: String, cls: Class[_]) extends RuntimeException {
  override def toString: String = "LookupException " + msg + " : " + key + " : " + cls
}
