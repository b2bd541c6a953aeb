package com.alvator.v2.monitor

/**
 * A named measurement. values holds "count", "sum", "min", "max" and "mean" once anything has
 * been recorded; metric is the kind ("counter", "gauge", "timer").
 */
abstract class Metric(val name: String, val metric: String)
{
  private var count = 0L
  private var sum = 0.0
  private var min = Double.MaxValue
  private var max = Double.MinValue

  protected def record(d: Double): Unit = synchronized {
    count += 1
    sum += d
    min = min.min(d)
    max = max.max(d)
  }

  def values(): Map[String, Double] = synchronized {
    if (count == 0) Map("count" -> 0.0)
    else Map("count" -> count.toDouble, "sum" -> sum, "min" -> min, "max" -> max, "mean" -> sum / count)
  }

  def reset(): Unit = synchronized {
    count = 0; sum = 0.0; min = Double.MaxValue; max = Double.MinValue
  }
}

/** Counts events; each increment records its amount. */
class Counter(name: String) extends Metric(name, "counter")
{
  def inc(n: Long = 1) = record(n.toDouble)
}

/** Samples of a value. */
class Gauge(name: String) extends Metric(name, "gauge")
{
  def update(d: Double) = record(d)
}

/** Durations in milliseconds. */
class Timer(name: String) extends Metric(name, "timer")
{
  def update(ms: Long) = record(ms.toDouble)

  def time[T](code: => T): T = {
    val start = java.lang.System.currentTimeMillis
    try code finally update(java.lang.System.currentTimeMillis - start)
  }
}

trait MonitorManager
{
  def monitor(id: String): Monitor

  def monitors(): List[Monitor]

  def reset(): Unit
}
