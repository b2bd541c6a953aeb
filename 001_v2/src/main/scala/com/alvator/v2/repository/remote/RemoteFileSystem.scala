/*
 * Names one remote file system whose root path is the single segment name, resolving lookups
 * through repository.util.
 */
package com.alvator.v2.repository.remote

import com.alvator.arch.Path
import com.alvator.v2.repository._

class RemoteFileSystem(val repository: RemoteRepository, val name: String) extends AbstractFileSystem {

  val path = new Path(List(name))

  def getName() = name

  def getRepository() = repository

  def getRoot(): RemoteFileObject = repository.util.getRoot(this)

  // any failure to resolve the path yields null
  override def find(s: String): FileObject = {
    try {
      // s is appended below the one-segment root path.
      repository.util.getFO(path/s)
    } catch {
      case ex: Throwable =>
        null
    }
  }
}
