/*
 * Extracts a zip stream either into a directory on disk or into a repository folder obtained from
 * Elixir. Both loops walk the entries in stream order. They create folders for directory entries
 * and copy each file entry from the shared ZipInputStream, which is not closed here.
 */
package com.alvator.v2.util

import java.util.zip.ZipInputStream

import com.alvator.arch.Elixir
import com.alvator.v2.ARM
import com.alvator.v2.LoggingHelper
import com.alvator.v2.RichIO
import com.alvator.v2.repository.FileObject
import com.alvator.v2.repository.Repository
import java.io.{File, FileOutputStream}

object ZipHelper extends LoggingHelper {
  import ARM._
  import RichIO._

  def unzip(is: java.io.InputStream, dir: java.io.File): Unit = {
    // The target is deleted first, so extraction never merges with earlier contents.
    if (dir.exists) org.apache.commons.io.FileUtils.deleteQuietly(dir)
    dir.mkdirs

    val zipIs = new ZipInputStream(is)

    var entry = zipIs.getNextEntry
    var currentDir = dir

    while (entry ne null) {
      if (entry.isDirectory) {
        currentDir = within(dir, new File(dir, entry.getName), entry.getName)
        if (!currentDir.exists) currentDir.mkdirs
      }
      else {
        // Called only for its exception when the entry's canonical path lies outside dir, as with
        // "../x".
        within(dir, new File(dir, entry.getName), entry.getName)
        unzip(zipIs, dir, entry.getName)
      }

      entry = zipIs.getNextEntry
    }
  }

  def unzipToRepository(is: java.io.InputStream, foPath: String): Unit = {
    val r = Elixir.get(classOf[Repository])
    val dir = r.createFolder(foPath)

    val zipIs = new ZipInputStream(is)
    var entry = zipIs.getNextEntry
    var currentDir = dir

    while (entry ne null) {
      if (entry.isDirectory)
        // Each directory name is resolved from the root folder, so "a/b/" yields a, then b under
        // a, creating what is missing.
        currentDir = entry.getName.split("/").filter(_.nonEmpty).foldLeft(dir)(folder)
      else
        unzip(r, zipIs, dir, entry.getName)

      entry = zipIs.getNextEntry
    }
  }

  // the existing child folder, or a new one
  private def folder(parent: FileObject, name: String): FileObject =
    Option(parent.getChild(name)).getOrElse(parent.createFolder(name))

  private def within(base: File, f: File, name: String): File = {
    val basePath = base.getCanonicalPath
    val path = f.getCanonicalPath
    // The separator check stops a sibling such as /tmp/outer from passing for the base /tmp/out.
    if (path != basePath && !path.startsWith(basePath + File.separator))
      throw new java.io.IOException("Zip entry is outside the target directory: " + name)
    f
  }

  private def unzip(zipIs: ZipInputStream, dir: File, s: String): Unit = {
    val f = new File(dir, s)
    val parent = f.getParentFile
    if (!parent.exists) parent.mkdirs

    run { implicit arm =>
      val os = arm.manage(new FileOutputStream(f))
      // The copy stops at the end of the current entry, because ZipInputStream reports end of data
      // per entry.
      zipIs.copyTo(os)
    }
  }

  private def unzip(r: Repository, zipIs: ZipInputStream, dir: FileObject, s: String): Unit = {
    debug("unzip (" + dir.getPath + ")/(" + s + ")")
    try {
      // entry names may contain sub folders, which are created on the way
      val f = if (s.contains("/")) {
        val parts = s.split("/")
        var parent = dir
        parts.dropRight(1).foreach(part => parent = folder(parent, part))
        parent.createData(parts.last)
      } else {
        dir.createData(s)
      }

      run { implicit arm =>
        val lock = arm.manage(f.lock)
        val os = arm.manage(f.getOutputStream(lock))
        zipIs.copyTo(os)
      }
    }
    catch {
      // Logged with the repository path and entry name, then rethrown so the caller's loop stops.
      case t: Throwable  =>
        error("Error while unzipping (" + dir.getPath + ")/(" + s + ")", t)
        throw t
    }
  }
}
