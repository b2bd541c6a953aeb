/*
 * Starts a RepositoryServer over a temporary folder on a free port and points clients at it
 * through node values holding URLs. Through RemoteRepository it checks listing, creating, writing,
 * renaming and version counts. It also checks that LocalCache downloads again after a remote
 * change, and that sign-in against a users file fails on a wrong password and ends on logoff.
 */
package com.alvator.v2.repository.remote

import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import javax.security.auth.Subject

import org.junit.Test
import org.junit.Assert._

import com.alvator.arch.Elixir
import com.alvator.ambience.Users
import com.alvator.arch.security.{BasicSubjectHolder, TokenPrincipal, UserPrincipal}
import com.alvator.v2.identity.IdentityHelper
import com.alvator.v2.repository.Repository
import com.alvator.v2.repository.local.LocalCache
import com.alvator.v2.repository.server.RepositoryServer
import com.alvator.v2.zook.{ConnectionInfo, DomainKeeper, TokenHelper, ZKTestServer, ZookHelper}
import com.typesafe.config.ConfigFactory

class RemoteRepositoryTest {
  // Started in the constructor, so before each test.
  ZKTestServer.start()

  private def text(f: File) = new String(Files.readAllBytes(f.toPath), "UTF-8")

  @Test def filesAreListedWrittenRenamedReadAndCachedOverHttp() {
    // A free port is found by opening a socket on port 0 and closing it again.
    val port = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }
    val root = Files.createTempDirectory("repo").toFile
    // root/fs becomes the file system whose name is checked below.
    new File(root, "fs/docs").mkdirs()
    Files.write(new File(root, "fs/docs/a.txt").toPath, "alpha".getBytes("UTF-8"))
    val server = RepositoryServer.start(port, root)
    try {
      val dk = ZookHelper.forDomain("test9").dk
      // The client takes the repository's URL from this node.
      dk.createIfNotExists("/url/repository/content", s"http://localhost:$port/repository", DomainKeeper.Persistent)
      val holder = new BasicSubjectHolder
      val subject = new Subject
      // The token principal carries domain test9 and a token, in the domain:token form.
      subject.getPrincipals.add(new TokenPrincipal("test9:someone"))
      holder.setSubject(subject)
      val repo = new RemoteRepository(new RepositoryHttpClient(dk, holder))

      assertEquals("fs", repo.getFileSystems.get(0).getName)
      val docs = repo.getFile("/fs/docs")
      val created = docs.createData("b.txt")
      // One lock covers both the write and the rename, and it is released only after both.
      val lock = created.lock()
      val out = created.getOutputStream(lock)
      out.write("beta".getBytes("UTF-8")); out.close()
      created.rename(lock, "c.txt")
      lock.releaseLock()
      // The server's disk holds the renamed file with the written bytes.
      assertEquals("beta", text(new File(root, "fs/docs/c.txt")))
      // Sorted, since the listing order is not part of the check.
      assertEquals(List("a.txt", "c.txt"), docs.getChildren.map(_.getName).sorted.toList)
      assertEquals(1, repo.getVersions(repo.getFile("/fs/docs/a.txt").asInstanceOf[RemoteFileObject]).size)

      // LocalCache downloads again once the remote file has changed
      java.lang.System.setProperty("procman.name", "/procs/p1")
      // repo is registered as the Repository instance before LocalCache is used.
      Elixir.registerInstance(classOf[Repository], repo)
      val a = repo.getFile("/fs/docs/a.txt")
      assertEquals("alpha", text(LocalCache.getFile(a)))
      val remote = new File(root, "fs/docs/a.txt")
      Files.write(remote.toPath, "changed".getBytes("UTF-8"))
      // Moving the timestamp 5000 ms ahead makes it differ from the cached copy, even when the
      // write fell within the file system's timestamp resolution.
      remote.setLastModified(remote.lastModified + 5000)
      // A second getFile must fetch again and return the new content.
      assertEquals("changed", text(LocalCache.getFile(a)))
    } finally server.stop(0)
  }

  @Test def signsInWithThePasswordOfTheUsersFile() {
    val users = Files.createTempFile("users", ".properties").toFile
    // Each users-file line holds name=sha1 of the password, then an address and the groups.
    Files.write(users.toPath, ("ann=" + Users.sha1("pw") + ",ann@example.com,users\n").getBytes("UTF-8"))
    java.lang.System.setProperty("elixir.ambience.users-file", users.getPath)
    // Typesafe Config caches system properties, so the cache is cleared for the new users-file
    // setting to be read.
    ConfigFactory.invalidateCaches()
    val port = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }
    val root = Files.createTempDirectory("repo").toFile
    val server = RepositoryServer.start(port, root)
    try {
      val dk = ZookHelper.forDomain("test9").dk
      dk.createIfNotExists("/url/id/login", s"http://localhost:$port/id/login", DomainKeeper.Persistent)
      dk.createIfNotExists("/url/id/logout", s"http://localhost:$port/id/logout", DomainKeeper.Persistent)
      // A wrong password gives None rather than an exception.
      assertEquals(None, IdentityHelper.forDomain("test9").login("ann", "wrong"))
      val subject = IdentityHelper.forDomain("test9").login("ann", "pw").get
      assertEquals("ann", subject.getPrincipals(classOf[UserPrincipal]).iterator.next.getName)

      // ConnectionInfo signals a wrong password with IllegalStateException instead.
      try { new ConnectionInfo("test9", "ann", "wrong"); fail("signed in with a wrong password") }
      catch { case e: IllegalStateException => }
      val info = new ConnectionInfo("test9", "ann", "pw")
      assertEquals("ann", info.subject.getPrincipals(classOf[UserPrincipal]).iterator.next.getName)
      info.logoff()
      // After logoff the token no longer builds a subject.
      assertEquals(None, TokenHelper.buildSubject(info.token))
      info.chain.close
    } finally {
      server.stop(0)
      users.delete(); root.delete()
      java.lang.System.clearProperty("elixir.ambience.users-file")
      // Cleared again, so later tests read the configuration without this users file.
      ConfigFactory.invalidateCaches()
    }
  }
}
