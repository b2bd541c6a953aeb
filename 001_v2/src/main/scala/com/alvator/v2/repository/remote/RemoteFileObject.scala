/*
 * Represents one remote file or folder by its parent path and name, caching length, modification
 * time and a lazily created attribute map locally while repository.util does streaming, listing,
 * creation, locking, renaming and deletion. Rename and delete first ask repository.util to
 * validate the FileLock that lock() hands out.
 */
package com.alvator.v2.repository.remote

import com.alvator.arch.Path
import com.alvator.v2.repository._
import java.io._
import java.util.{Collections, HashMap, Map => JavaMap}

class RemoteFileObject(val repository: RemoteRepository, val parentPath: Path, var _name: String, val isData: Boolean, val access: String) extends AbstractFileObject {

  /**
   * Stays None until the first setAttribute call creates the map, so readers must treat None as
   * having no attributes.
   */
  private var _attributes: Option[JavaMap[String, Object]] = None
  private var _lastModified: Long = 0
  private var _length: Long = 0
  private var _etag: Option[String] = None

  // access is a string like "rw": leading 'r' allows reading, trailing 'w' allows writing
  val canRead: Boolean = access.startsWith("r")
  val canWrite: Boolean = access.endsWith("w")

  def getName() = _name

  override def getPath() = (parentPath/_name).toString

  def path() = parentPath / _name

  override def getTags() = repository.getTags(this)

  @Override
  override def copy(targetFolder: FileObject, name: String): FileObject = super.copy(targetFolder, name)

  @Override
  override def move(lock: FileLock, targetFolder: FileObject, name: String): FileObject = super.move(lock, targetFolder, name)

  /**
   * Gives None when no map exists or the key is absent, and turns any stored object into text with
   * toString.
   */
  def etag(): Option[String] = _attributes.flatMap(a => Option(a.get("etag"))).map(o => o.toString)
  def etag_=(e: Option[String]) {
    e match {
      case Some(x) => setAttribute("etag", x)
      case None    => _attributes foreach (_.remove("etag"))
    }
  }
  def refresh() {}

  /**
   * Only write permission is checked, so a read-only object fails before repository.util is asked
   * for a lock.
   */
  def lock(): FileLock =
    if (canWrite)
      repository.util.lock(this)
    else
      throw new IOException("File cannot be locked, it is read-only")

  /**
   * _name changes only after repository.util.rename returns, so if that call throws, the object
   * keeps its old name and path.
   */
  def rename(lock: FileLock, name: String) {
    if (repository.util.isValidLock(this, lock)) {
      repository.util.rename(this, name)
      _name = name
    }
    else
      throw new IOException("Lock not valid")
  }

  def getFileSystem() = repository.util.getFileSystem(repository, this)

  def getParent() = repository.util.getFO(parentPath)

  def isFolder() = !isData

  /**
   * Length and modification time are plain cached values, 0 until a setter runs; nothing here
   * fetches them from the server.
   */
  def setLastModified(lm: Long) = _lastModified = lm

  def setLength(len: Long) = _length = len

  def lastModified() = _lastModified

  def length() = _length

  def getLength() = _length

  def delete(lock: FileLock) =
    if (repository.util.isValidLock(this, lock))
      repository.util.delete(this)
    else
      throw new IOException("Lock not valid")

  def deletePermanently(lock: FileLock) =
    if (repository.util.isValidLock(this, lock))
      repository.util.deletePermanently(this)
    else
      throw new IOException("Lock not valid")

  def setAttribute(name: String, attribute: Object) {
    _attributes match {
      case Some(m) =>
        m.put(name, attribute)
      case None =>
        val a = new HashMap[String, Object]
        a.put(name, attribute)
        _attributes = Some(a)
    }
  }

  /**
   * Yields null both when no attributes exist and when the key is missing.
   */
  def getAttribute(name: String) = _attributes.map (a => a.get(name)).getOrElse(null)

  /**
   * The unmodifiable wrapper is a live view, so later setAttribute calls on an existing map show
   * through it.
   */
  def getAttributes(): JavaMap[String, Object] = _attributes match {
    case Some(m) =>
      Collections.unmodifiableMap(m)
    case None =>
      Collections.emptyMap[String, Object]()
  }

  def getInputStream(): InputStream = repository.util.getInputStream(this)

  def getOutputStream(lock: FileLock, append: Boolean): OutputStream = repository.util.getOutputStream(this, append)

  def getChildren(): Array[FileObject] = repository.util.getChildren(this)

  def createFolder(name: String): FileObject = repository.util.createFolder(this, name)

  def createData(name: String): RemoteFileObject = repository.util.createData(this, name)

  protected[repository] def isValidLock(lock: FileLock) = repository.util.isValidLock(this, lock)
}
