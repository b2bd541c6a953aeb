package com.alvator.arch

import com.alvator.v2.LoggingHelper

/**
 * A result message that the receiver logs at its level, as com.alvator.v2.LogMessage does, with
 * its text readable.
 */
trait LogMessage {
  def msg: String
  def log(helper: LoggingHelper): Unit
  def log(label: String, helper: LoggingHelper): Unit
}

object LogMessage {
  val None: LogMessage = new LogMessage {
    val msg = ""
    def log(helper: LoggingHelper): Unit = {}
    def log(label: String, helper: LoggingHelper): Unit = {}
  }

  case class Info(msg: String) extends LogMessage {
    def log(helper: LoggingHelper): Unit = helper.info(msg)
    def log(label: String, helper: LoggingHelper): Unit = helper.info(s"$label: $msg")
  }

  case class Error(msg: String) extends LogMessage {
    def log(helper: LoggingHelper): Unit = helper.error(msg)
    def log(label: String, helper: LoggingHelper): Unit = helper.error(s"$label: $msg")
  }
}
