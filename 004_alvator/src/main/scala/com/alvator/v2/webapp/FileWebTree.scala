/*
 * Serves file bytes from under a root directory, reading each file through an in-memory cache
 * keyed by absolute path that is refreshed whenever the file's last-modified time changes.
 * Name-based lookups pass through safeName before resolving against root. Only optData checks
 * existence first, returning None for missing or non-regular files.
 */
package com.alvator.v2.webapp

import java.io._
import java.util.concurrent.ConcurrentHashMap

import com.alvator.v2.webapp.FileWebTree.Cache

import scala.collection.JavaConverters._
import com.alvator.arch._
import com.alvator.v2.RichIO._

import scala.collection.concurrent

object FileWebTree {
  case class Cache (ts: Long, bytes: Array[Byte])
}

class FileWebTree(root: File) extends WebTree {
  WebTree.info(() => "Using FileWebTree")

  private val cache: concurrent.Map[String, Cache] = new ConcurrentHashMap[String, Cache].asScala

  def optData (name: String): Option[Array[Byte]] = {
    val file = new File(root, safeName(name))
    if (file.exists && file.isFile) Some(bytes(file)) else None
  }

  def inputStream (name: String): InputStream = new ByteArrayInputStream(bytes(new File(root, safeName(name))))

  def reader (name: String): BufferedReader = inputStream(name).utf8.buffered

  def reader (path: Path): BufferedReader = inputStream(path.toRelativeString).utf8.buffered

  def text (name: String): String = new String(bytes(new File(root, safeName(name))), "UTF-8")

  def data (name: String): Array[Byte] = bytes(new File(root, safeName(name)))

  def exists(name: String): Boolean = new File(root, safeName(name)).exists

  def exists(path: Path): Boolean = new File(root, path.toRelativeString).exists

  private def bytes (file: File): Array[Byte] = {
    // The timestamp is taken before reading, so a file changed mid-read is stored with the older
    // time and reloaded on the next call.
    val lm = file.lastModified
    val path: String = file.getAbsolutePath()
    cache.get(path) match {
      // For example, an entry stored at 1000 is reused while lastModified stays 1000, and replaced
      // once it reads 2000.
      case Some(c) if c.ts == lm => c.bytes
      case _ =>
        val data = file.data
        cache.put(path, Cache(lm, data))
        data
    }
  }

  // strips a leading slash and removes ".." and ">" sequences
  private def safeName (s: String): String = {
    val noSlash = if (s.startsWith ("/")) s.substring (1) else s
    // For example, "/a/../b>c" becomes "a//bc".
    noSlash.replace (">", "").replace ("..", "")
  }
}
