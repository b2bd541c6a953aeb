/*
 * Keeps named monitors, each of which lazily creates and caches counters, gauges and timers by
 * name, so repeated lookups return the same instance. Resetting the manager resets every monitor,
 * which in turn resets each metric it holds.
 */
package com.alvator.v2.monitor

import scala.collection.mutable

trait Monitor extends Ordered[Monitor]
{
  def id(): String

  def counter(name: String): Counter

  def gauge(name: String): Gauge

  def timer(name: String): Timer

  def metrics(): List[Metric]

  def reset(): Unit

  /**
   * Monitors sort by their id strings, so two monitors with the same id compare as equal.
   */
  def compare(other: Monitor) = id compareTo other.id
}

class BasicMonitorManager extends MonitorManager
{
  private val _monitors = new mutable.HashMap[String, Monitor] with mutable.SynchronizedMap[String, Monitor]

  def monitor(id: String): Monitor =
  {
    // Only the first lookup of an id creates a monitor.
    val monitor = _monitors.getOrElseUpdate(id, new BasicMonitor(id))
    monitor
  }

  /**
   * List order follows the hash map, not ids.
   */
  def monitors() = _monitors.values.toList

  def reset() { monitors foreach (_.reset) }
}

class BasicMonitor(val id: String) extends Monitor
{
  private val counters = new mutable.HashMap[String, Counter] with mutable.SynchronizedMap[String, Counter]
  private val gauges = new mutable.HashMap[String, Gauge] with mutable.SynchronizedMap[String, Gauge]
  private val timers = new mutable.HashMap[String, Timer] with mutable.SynchronizedMap[String, Timer]

  /**
   * Each kind has its own map, so one name can be both a counter and a gauge.
   */
  def counter(name: String): Counter = counters.getOrElseUpdate(name, new Counter(name))

  def gauge(name: String): Gauge = gauges.getOrElseUpdate(name, new Gauge(name))

  def timer(name: String): Timer = timers.getOrElseUpdate(name, new Timer(name))

  def metrics() = (counters.values ++ gauges.values ++ timers.values).toList

  def reset() { metrics foreach (_.reset) }
}
