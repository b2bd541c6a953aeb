package com.alvator.ambience

// Stand-in for the platform's DaCapo repository server (not in this tree): the repository of a
// domain is the folder <repository>/<domain>; a file's tags are the words of <file>.tags. Its
// content is served over HTTP by the repository server stand-in on <repository-port>, so a
// domain's /url/repository/content is http://localhost:<repository-port>/repository/<domain>.

import java.io.File
import java.nio.file.{FileSystems, Files}

import akka.actor.Actor
import com.alvator.api.DaCapoAPI._
import com.alvator.arch.{Credentials, Path}
import com.alvator.v2.repository.server.RepositoryServer
import com.typesafe.config.Config

class DaCapoService(config: Config) extends Actor {
  val repository = new File(config.getString("repository"))
  val server = RepositoryServer.start(config.getInt("repository-port"), repository)

  override def postStop(): Unit = server.stop(0)

  def root(creds: Credentials) = new File(repository, creds.token.domain.name)

  def files(dir: File): Seq[File] = Option(dir.listFiles).toSeq.flatten.flatMap(f => if (f.isDirectory) f +: files(f) else Seq(f))
    .filterNot(_.getName.endsWith(".tags"))

  def metadata(root: File, f: File): Metadata = {
    val path = Path(root.toPath.relativize(f.toPath).toString.replace(File.separatorChar, '/'))
    val hidden = f.getName.startsWith(".")
    if (f.isDirectory) FolderMetadata(path, hidden) else FileMetadata(path, hidden, f.lastModified)
  }

  def receive = {
    case EnsureRepositoryRootsExist(creds) => new File(root(creds), "User/" + creds.username).mkdirs()
    case GetTaggedFiles(creds, tags) =>
      val r = root(creds)
      sender() ! TagResults(files(r).filter { f =>
        val t = new File(f.getPath + ".tags")
        t.isFile && new String(Files.readAllBytes(t.toPath), "UTF-8").split("\\s+").toSet.intersect(tags).nonEmpty
      }.map(metadata(r, _)).toSet)
    case GetGlobMatch(creds, glob) =>
      val r = root(creds)
      val matcher = FileSystems.getDefault.getPathMatcher("glob:" + glob)
      sender() ! GlobResults(files(r).filter(f => matcher.matches(f.toPath.getFileName)).map(metadata(r, _)))
    case Search(creds, query) =>
      val r = root(creds)
      sender() ! SearchResults(files(r).filter(f => f.isFile && new String(Files.readAllBytes(f.toPath), "UTF-8").contains(query)).map(metadata(r, _)))
  }
}
