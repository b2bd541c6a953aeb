package com.alvator.v2.webapp.imageserver

import com.alvator.arch.LogMessage
import com.alvator.v2.LoggingHelper
import com.alvator.arch.util.LRUMap
import org.joda.time.{DateTime, Period => JPeriod}

/** Caches image bytes */
object ImageByteCache extends LoggingHelper {

  /** Returned type from getImageBytes */
  type MaybeBytes = Either[LogMessage, Array[Byte]]

  /** No. of entries in the LRU map */
  val CacheSize: Int = 50

  /**
   * Caches bytes for an image
   *
   * Uses an LRU map to cache image bytes. Only the successful reads of image bytes
   * are cached. Errors are not cached.
   *
   * @param imageInfo the image info used to retrieve image bytes
   * @param invalidateCachePeriod period after which cache should be invalidated
   * @param fn  a function to invoke if the cache does not contain the imageInfo entry
   *            or the cache should be invalidated
   * @return bytes for the image with respect to the ImageInfo
   */
  def getImageBytes(
                     imageInfo: ImageInfo,
                     invalidateCachePeriod: String,
                     fn: => MaybeBytes): MaybeBytes = {
    // The lock covers only the lookup and the store, not fn, so two callers missing the same key
    // may both run fn, and the later store wins.
    cache.synchronized(cache.get(imageInfo)) match {
      // The period string is parsed on every hit. An expired entry is not removed here; the miss
      // branch overwrites it.
      case Some(imageCache: ImageCache) if ( ! invalidateCache(imageCache.timestamp, Period(invalidateCachePeriod)) ) =>
        info(s"cache hit: $imageInfo")
        Right(imageCache.bytes)
      case _ =>
        fn match {
          // The same array is both stored and returned, and hits return that stored array, so
          // callers must not modify it.
          case r @ Right(bytes) =>
            info(s"cache miss: $imageInfo")
            // The timestamp is taken after fn returns, so the time to live counts from when the
            // read finished.
            cache.synchronized(cache(imageInfo) = ImageCache(new DateTime, bytes))
            r
          // Errors pass through uncached, so the next call runs fn again.
          case error => error
        }
      }
  }

  /**
   * Checks if the time to live for the cache entry has expired
   *
   * @param timeStamp creation time of the cache entry
   * @param period time to live period
   * @return true if the cache should be invalidated
   */
  def invalidateCache(timeStamp: DateTime, period: Period): Boolean = {
    // Periods built through apply always carry a listed type. A Period built directly with another
    // type throws a MatchError.
    period match {
      case Period(v, "s") =>
        val periodEnd = timeStamp.plus(JPeriod.seconds(v))
        // With "24:h", an entry stored at 10:00 stays valid until just after 10:00 the next day.
        // "0:s" makes every entry stale at once.
        periodEnd isBeforeNow
      case Period(v, "m") =>
        val periodEnd = timeStamp.plus(JPeriod.minutes(v))
        periodEnd isBeforeNow
      case Period(v, "h") =>
        val periodEnd = timeStamp.plus(JPeriod.hours(v))
        periodEnd isBeforeNow
      case Period(v, "d") =>
        val periodEnd = timeStamp.plus(JPeriod.days(v))
        periodEnd isBeforeNow
      case Period(v, "y") =>
        val periodEnd = timeStamp.plus(JPeriod.years(v))
        periodEnd isBeforeNow
    }
  }

  /**
   * Caches bytes for an image where each entry has an expiry period
   */
  val cache: LRUMap[ImageInfo, ImageCache] = new LRUMap[ImageInfo, ImageCache](CacheSize)
}

/** Companion object for the Period class */
object Period extends LoggingHelper {

  /** Regular expression for digits */
  val IntRegEx = "(\\d+)".r

  /** Permissible period types */
  val periodTypes = Array("s", "m", "h", "d", "y")

  /**
   * Extracts a period from the given string
   *
   * The method expects the given string to be composed of a numeric part and a period
   * part. The 2 parts are delimited by the : character e.g. the given string could be
   * 24:h which would mean a period of hours and the value 24.
   * If the given string does not meet the above criteria then a period of 30 mins is returned.
   *
   * @param period the period
   * @return period
   */
  def apply(period: String): Period = {
    // Trailing empty parts are dropped, so "24:" gives one part and falls back to 30 minutes.
    // "24:h:x" also falls back.
    val split = period.split(":")
    if (split.size == 2) {
      // Each part falls back on its own: "abc:h" gives Period(30, "h") and "5:w" gives Period(5,
      // "m").
      Period(getValue(split(0)), getPeriodType(split(1)))
    } else {
      info(s"Bad cache period: $period")
      Period(30, "m")           // Default to 30 mins if the given period is invalid
    }
  }

  /**
   * Gets the numeric part of the period
   *
   * @param s string expected to contain digits
   * @return the digits as integer or 30 if the string cannot be parsed
   */
  def getValue(s: String): Int = {
    s match {
      // The whole string must be digits, so "-5" and " 5" give 30. Digits beyond the Int range
      // make toInt throw.
      case IntRegEx(num) => num.toInt
      case _ =>
        info(s"Bad cache period value: $s")
        30
    }
  }

  /**
   * Checks if the given string matches one of the defined period types
   *
   * This method compares the given string against a list of valid period types
   * and if there is a match then the period type is returned otherwise m is
   * returned.
   *
   * @param s string expected to contain one of the valid period types
   * @return the period type or m if the string is not valid
   */
  def getPeriodType(s: String): String = {
    // The match is case-sensitive, so "H" gives "m".
    if ( periodTypes.contains(s) ) {
      s
    } else {
      info(s"Bad cache period type: $s")
      "m"
    }
  }
}

/**
 * Represents a time period
 *
 * @param value e.g. 24,
 * @param periodType e.g. h (hours)
 */
case class Period(value: Int, periodType: String)

/**
 * Cache entry for an image
 *
 * @param timestamp when the entry was created
 * @param bytes the images bytes
 */
case class ImageCache(timestamp: DateTime, bytes: Array[Byte])

/**
 * Information required to retrieve an image
 */
case class ImageInfo(user: String, domain: String, url: String, width: String, height: String, icp: String)
