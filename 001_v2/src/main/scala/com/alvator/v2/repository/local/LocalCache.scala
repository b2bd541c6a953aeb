/*
 * Serves remote repository files from a cache under the system temp directory. getFile asks the
 * repository for the object's current modification time, returns the cached file when the recorded
 * time matches, and otherwise downloads a fresh copy. Each download streams into a new temp file
 * and records a Description in the shared map keyed by path, replacing any older entry.
 */
package com.alvator.v2.repository.local

import com.alvator.v2.LoggingHelper
import com.alvator.v2.repository.remote._
import com.alvator.v2.repository.FileObject
import com.alvator.v2.repository.Repository
import com.alvator.v2.ARM
import com.alvator.arch.Elixir._
import com.alvator.v2.RichIO._

import java.io.File

object LocalCache extends LoggingHelper {

	val tmpDir = new File(System.getProperty("java.io.tmpdir"))
	val cacheDir = new File(tmpDir, System.getProperty("procman.name"))
	info("LocalCache established at: " + cacheDir.getCanonicalPath)

	lazy val repository = get(classOf[Repository]).asInstanceOf[RemoteRepository]

	def getFile(fo : FileObject) : File = {

		debug("getFile(" + fo.getPath + ")")

		val rfo = fo.asInstanceOf[RemoteFileObject]
		
		// This must run before the lookup, so the comparison uses the repository's current time.
		rfo.setLastModified(repository.updateLocalState(rfo))

		Description.local.get(rfo.getPath) match {
			case Some(d) if (d.lastModified == rfo.lastModified) => d.cacheFile
			case Some(d) => update(rfo)
			case _ => download(rfo)
		}
	}
	
	def update(fo : RemoteFileObject) : File = download(fo)

	def download(fo : RemoteFileObject) : File = ARM.run { arm =>

		val is = arm manage fo.getInputStream

		cacheDir.mkdirs()
		val tmpFile = File.createTempFile("local-fo-", ".cache", cacheDir)
		tmpFile.deleteOnExit();

		val os = arm manage tmpFile.output()

		is copyTo os

		val desc = new Description(fo.getPath, fo.lastModified, tmpFile)
		Description.local.put(desc.path, desc)
		info("Downloaded " + fo.getPath + " to " + tmpFile.getCanonicalPath)

		tmpFile
	}
}
