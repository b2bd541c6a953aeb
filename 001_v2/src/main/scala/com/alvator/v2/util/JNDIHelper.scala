/*
 * Looks up a JNDI name in a fresh InitialContext and returns the bound object only when it has the
 * requested type. A NamingException is logged and yields None, and the context is closed either
 * way.
 */
package com.alvator.v2.util

import javax.naming.{InitialContext, NamingException}
import javax.sql.DataSource

import com.alvator.v2.LoggingHelper

object JNDIHelper extends LoggingHelper {
  def lookupString(name: String): Option[String] = {
    val cxt = new InitialContext
    try {
      // A bound object of any other type gives None without logging.
      cxt.lookup(name) match {
        case t: String => Some(t)
        case _         => None
      }
    } catch {
      case ne: NamingException =>
        error("lookup failed: " + ne)
        None
    } finally cxt.close()
  }

  def lookupDataSource(name: String): Option[DataSource] = {
    val cxt = new InitialContext
    try {
      cxt.lookup(name) match {
        case ds: DataSource => Some(ds)
        case _              => None
      }
    } catch {
      case ne: NamingException =>
        error("lookup failed: " + ne)
        None
    } finally cxt.close()
  }
}
