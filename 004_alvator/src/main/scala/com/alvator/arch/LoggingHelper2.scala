package com.alvator.arch

import com.alvator.v2.{LoggingHelper, NamedLogger}

/**
 * Logging through a `log` member (log.info, log.error...) besides the bare methods of
 * com.alvator.v2.LoggingHelper; the category is the class name, without an object's "$".
 */
trait LoggingHelper2 extends LoggingHelper {
  private lazy val namedLogger = new NamedLogger(logCategory)
  def log: NamedLogger = namedLogger
}
