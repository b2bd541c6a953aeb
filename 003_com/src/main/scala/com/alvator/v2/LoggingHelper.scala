/**
 * Scala logging wrapper for log4j.
 * <p>
 * Provides a wrapper for log4j logging in Scala, and allowing <code>ConcreteClass</code> to add logging
 * by simply extending this trait, e.g.
 *
 * <pre>
 * import LoggingHelper
 * class ConcreteClass extends LoggingHelper
 * </pre>
 * Logging can then be local to the class in the form
 *
 * <pre>
 * info("blah blah " + blah)
 * </pre>
 *
 * <code>LoggingHelper</code> takes care of the logging infrastructure.
 * Log level config is as usual done in "log4j.properties" where the category is the name of the concrete class.
 * <p>
 *
 * 4 logging levels are supported
 *
 * <ol>
 * <li>debug</li>
 * <li>info</li>
 * <li>warn</li>
 * <li>error</li>
 * </ol>
 *
 * Note that the logging methods take a "=> AnyRef" parameter for lazy evaluation, so that heavyweight string concatenations
 * etc are not evaluated unless the logger is enabled. In addition to this, this implementation protects all calls
 * to log4j with a check for appropriate level, so <code>debug</code> is implemented as e.g.
 *
 * <pre>
 *     def debug(message: => AnyRef) = if (logger.isDebugEnabled) logger.debug(message)
 * </pre>
 *
 * If you wish, you can save the overhead of the <code>logger.isXxxxEnabled</code> checks by overriding the required methods
 * in your concrete class; e.g. if you don't use <code>DEBUG</code> level in your project, you can save the overhead as follows:
 *
 * <pre>
 * class ConcreteClass extends LoggingHelper {
 *     override def debug(message: => AnyRef) = {}
 *    // do stuff here
 * }
 * </pre>
 *
 * Finally note that:
 *
 * <ol>
 * <li>When logging, the solution to the question 'Have I been here before?', might be to call <code>uniqueId()</code>
 * on each call, which will 'stamp' each call with a unique ID.</li>
 * <li>In order to avoid confusion between same-named classes (e.g. <code>Config</code>), best to use the fully qualified
 * class name in the corresponding <code>log4j.properties</code></li>
 * </ol>
 */

package com.alvator.v2

import java.util.concurrent.atomic.AtomicLong

import org.apache.log4j.{ Level, ConsoleAppender, PatternLayout, Logger }

object LoggingHelper {
  /**
   * Shared by all instances. It is seeded with the start time so ids from separate runs differ,
   * and it is atomic so concurrent callers never get the same id.
   */
  private lazy val _uniqueId = new AtomicLong(java.lang.System.currentTimeMillis)
}
trait LoggingHelper {
  import LoggingHelper._
  /**
   * A Scala object's class name ends in "$". Stripping it, e.g. "a.Foo$" -> "a.Foo", makes an
   * object log under its class's category.
   */
  protected def logCategory = {
    val name = getClass.getName
    if (name.endsWith("$")) name.substring(0, name.length - 1) else name
  }
  /**
   * Lazy so it is built after subclass fields are set, which lets an override such as
   * NamedLogger's use its name. Implicit so ARM.runOpt can take it.
   */
  implicit protected lazy val logger = Logger.getLogger(logCategory)
  import Level._
  def error(message: => AnyRef) = if (logger.isEnabledFor(ERROR)) logger.error(message)
  def error(message: => AnyRef, t: Throwable) = if (logger.isEnabledFor(ERROR)) logger.error(message, t)
  def warn(message: => AnyRef) = if (logger.isEnabledFor(WARN)) logger.warn(message)
  def warn(message: => AnyRef, t: Throwable) = if (logger.isEnabledFor(WARN)) logger.warn(message, t)
  def info(message: => AnyRef) = if (logger.isInfoEnabled) logger.info(message)
  def debug(message: => AnyRef) = if (logger.isDebugEnabled) logger.debug(message)

  // for cheap and nasty caller identification
  def callTree(depth: Int) = {
    // Dropping the first frame removes getStackTrace itself. Frames in this file are skipped, and
    // line numbers are grouped per file, e.g. "A.scala:12,40 -> B.scala:7".
    Thread.currentThread.getStackTrace.drop(1)
      .filter(_.getFileName != "LoggingHelper.scala")
      .groupBy(_.getFileName)
      .take(depth)
      .map(pair => pair._1 + ":" + pair._2.map(_.getLineNumber).mkString(","))
      .mkString(" -> ")

  }

  // for the unique ID's
  def uniqueId() = "LOG_" + _uniqueId.incrementAndGet + "_"

}

class NamedLogger(val name: String) extends LoggingHelper {
  override protected def logCategory() = name
  def isInfoEnabled = logger.isInfoEnabled
  def isDebugEnabled = logger.isDebugEnabled
}

object DebugLogging {
  def init() {
    val logger = Logger.getRootLogger
    // Removing existing appenders first stops repeated init calls from printing each message more
    // than once.
    logger.removeAllAppenders
    logger.setLevel(Level.DEBUG)
    logger.addAppender(
      new ConsoleAppender(new PatternLayout("%r %t %-5p %c - %m%n"), ConsoleAppender.SYSTEM_OUT))
  }
}
