/*
 * Checks that after Handler.init, a repository: URL resolves its path against the Repository
 * registered in Elixir and streams back the bytes written to that file.
 */
package com.alvator.arch.repository

import java.net.URL

import com.alvator.arch.Elixir
import com.alvator.v2.repository.Repository
import com.alvator.v2.repository.mock.{MockFileSystem, MockRepository}
import org.junit.Test
import org.junit.Assert._

class HandlerTest {
  @Test def repositoryUrlsReadRepositoryFilesOnceInitHasRun() {
    val r = new MockRepository
    val fs = new MockFileSystem(r, "fs")
    r.addFileSystem(fs)
    val fo = fs.getRoot.createData("a.txt")
    val lock = fo.lock()
    val os = fo.getOutputStream(lock)
    os.write("hello".getBytes("UTF-8")); os.close(); lock.releaseLock()
    Elixir.registerInstance(classOf[Repository], r)
    // Runs before any repository: URL is constructed, as the test name requires.
    Handler.init()
    val in = new URL("repository:/fs/a.txt").openStream()
    try assertEquals("hello", scala.io.Source.fromInputStream(in, "UTF-8").mkString)
    finally in.close()
    fs.getRoot.createData("b%41.txt")   // an encoded percent is decoded once
    // %25 decodes to a literal percent, giving b%41.txt, so opening without an exception shows the
    // name is not decoded a second time into bA.txt.
    new URL("repository:/fs/b%2541.txt").openStream().close()
  }
}
