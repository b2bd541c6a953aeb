package com.alvator.v2.repository.remote

import java.io.FileNotFoundException

import scala.concurrent.{ExecutionContext, Future}

import com.alvator.arch.{Domain, Path}
import com.alvator.arch.security.{Authentication, BasicSubjectHolder}
import com.alvator.v2.repository.FileObject
import com.alvator.v2.zook.TokenHelper

/**
 * The DaCapo repository of a domain as the current user sees it: the RemoteRepository at the
 * domain's /url/repository/content, reached with the token of the user signed in when it is made
 * (so it can be used on other threads). A path with no file gives None.
 */
class DaCapoRepository(val domain: Domain) {
  def this() = this(Authentication.domain)

  private val holder = new BasicSubjectHolder
  holder.setSubject(Authentication.subject)

  lazy val remote = new RemoteRepository(new RepositoryHttpClient(TokenHelper.forDomain(domain.name).dk, holder))

  def getFile(path: String): Option[FileObject] = Option(remote.getFile(path))

  def getAsyncFile(path: Path)(implicit ec: ExecutionContext): Future[Option[FileObject]] = Future(getFile(path.toString))

  /** A new data file at path, in its folder; missing folders below the file system are made. */
  def createData(path: String): FileObject = {
    val p = Path(path)
    folder(p.parent).createData(p.name)
  }

  private def folder(p: Path): FileObject = getFile(p.toString) getOrElse {
    if (p.parts.size < 2) throw new FileNotFoundException("No file system " + p)
    folder(p.parent).createFolder(p.name)
  }
}

object DaCapoRepository {
  implicit def toRemoteRepository(r: DaCapoRepository): RemoteRepository = r.remote
}
