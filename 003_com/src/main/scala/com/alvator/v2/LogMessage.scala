/*
 * Models log events as values that forward their message, plus a throwable for ErrorEx, to the
 * matching level method of whatever LoggingHelper is passed to log.
 */
package com.alvator.v2

trait LogMessage {
  def log(helper: LoggingHelper): Unit
}

object LogMessage {

  /**
   * Logging this writes nothing; its name shadows scala.None inside this object and wherever
   * LogMessage._ is imported.
   */
  val None: LogMessage = new LogMessage {
    override def log(helper: LoggingHelper): Unit = {}
  }

  case class Debug(msg: String) extends LogMessage {
    override def log(helper: LoggingHelper): Unit = helper.debug(msg)
  }

  case class Info(msg: String) extends LogMessage {
    override def log(helper: LoggingHelper): Unit = helper.info(msg)
  }

  case class Warn(msg: String) extends LogMessage {
    override def log(helper: LoggingHelper): Unit = helper.warn(msg)
  }

  case class Error(msg: String) extends LogMessage {
    override def log(helper: LoggingHelper): Unit = helper.error(msg)
  }

  /**
   * Unlike Error, this passes the throwable on to the two-argument error call.
   */
  case class ErrorEx(msg: String, ex: Throwable) extends LogMessage {
    override def log(helper: LoggingHelper): Unit = helper.error(msg, ex)
  }

}
