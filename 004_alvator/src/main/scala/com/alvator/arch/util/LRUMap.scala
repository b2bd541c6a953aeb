package com.alvator.arch.util

/**
 * A map that keeps at most maxSize entries, dropping the least recently used; safe across threads.
 */
class LRUMap[K, V](maxSize: Int) {
  private val map = new java.util.LinkedHashMap[K, V](16, 0.75f, true) {
    override def removeEldestEntry(e: java.util.Map.Entry[K, V]): Boolean = size > maxSize
  }

  def get(key: K): Option[V] = map.synchronized(Option(map.get(key)))

  def update(key: K, value: V): Unit = map.synchronized(map.put(key, value))
}
