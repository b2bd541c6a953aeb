/*
 * Describes a cached copy of a remote file, with a shared path-keyed registry.
 */
package com.alvator.v2.repository.local

import scala.collection.mutable.HashMap

import java.io.File

object Description {

	val local = new HashMap[String, Description]

}

class Description(val path : String, val lastModified : Long, val cacheFile : File)
