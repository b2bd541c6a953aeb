/*
 * Writes log entries as JSON into child nodes under a fixed path through DomainKeeper. Both log4j
 * events and direct level calls become a map with a "log" header (level, thread, timestamp,
 * category, id) and a "message" part. That map is built into JSON and stored by put.
 */
package com.alvator.v2.log

import org.apache.log4j.Level
import org.apache.log4j.spi.LoggingEvent

import com.alvator.v2.util.JSONFormatter._
import com.alvator.v2.zook.DomainKeeper

class ZKLogger(id: String, path: String, dk: DomainKeeper) {
  import DomainKeeper._

  // Construction fails at once if the path is absent, so a logger is only created while its parent
  // node exists.
  if (! dk.checkExists(path).isDefined) throw new RuntimeException(s"Logger path not available: '$path'")

  def append(event: LoggingEvent): Unit = put(json(event))

  def debug(category: String, map: Map[String, Any]) = append(Level.DEBUG, category, map)
  def info (category: String, map: Map[String, Any]) = append(Level.INFO , category, map)
  def warn (category: String, map: Map[String, Any]) = append(Level.WARN , category, map)
  def error(category: String, map: Map[String, Any]) = append(Level.ERROR, category, map)

  /**
   * Thread and timestamp are taken at call time here, whereas json reads them from the event.
   */
  def append(level: Level, category: String, map: Map[String, Any]): Unit = {
    val logMap =
      Map (
        "level"     -> level.toString,
        "thread"    -> Thread.currentThread().getName,
        "timestamp" -> System.currentTimeMillis,
        "category"  -> category,
        "id"        -> id
      )

    put(build(Map("log" -> logMap, "message" -> map)))
  }

  def json(event: LoggingEvent): String = {
    val logMap =
      Map (
        "level"     -> event.getLevel.toString,
        "thread"    -> event.getThreadName,
        "timestamp" -> event.getTimeStamp,
        "category"  -> event.getLoggerName,
        "id"        -> id
      )

    val map = Map (
      "log"     -> (logMap: Any),
      "message" -> (event.getMessage: Any)
    )

    build(map)
  }

  // Each entry becomes a new persistent sequential node under the logger path
  private def put(data: Array[Byte]) = dk.create(path + "/item-", data, PersistentSequential)

  /**
   * The String overload encodes as UTF-8 before the same create call.
   */
  private def put(s: String): String = dk.create(path + "/item-", s.getBytes("UTF-8"), PersistentSequential)
}
