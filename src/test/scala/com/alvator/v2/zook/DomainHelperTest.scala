/*
 * Feeds DomainHelper files that are not well-formed XML and checks how importNode and restore
 * fail, on domain test8 of the shared test ZooKeeper.
 */
package com.alvator.v2.zook

import java.io.File
import java.nio.file.Files

import org.junit.Test
import org.junit.Assert._

class DomainHelperTest {
  // Runs before every test method, since JUnit makes one instance per test.
  ZKTestServer.start()

  @Test def importNodeReportsAFileItCannotRead() {
    val dk = ZookHelper.forDomain("test8").dk
    dk.createIfNotExists("/target", DomainKeeper.Persistent)
    val bad = new File(Files.createTempDirectory("import").toFile, "bad.node")
    Files.write(bad.toPath, "<not-closed".getBytes("UTF-8"))
    val result = new DomainHelper(dk).importNode(bad, "/target")
    // importNode returns a collection of Either results, and at least one must be a Left.
    assertTrue(result.toString, result.exists(_.isLeft))
  }

  @Test def aRestoreFromAFileItCannotReadLeavesTheDomain() {
    val dk = ZookHelper.forDomain("test8").dk
    dk.createIfNotExists("/kept", "still here", DomainKeeper.Persistent)
    val bad = new File(Files.createTempDirectory("restore").toFile, "bad.domain")
    Files.write(bad.toPath, "<not-closed".getBytes("UTF-8"))
    assertTrue(new DomainHelper(dk).restore(bad).isLeft)
    // A failed restore leaves the node that existed before it.
    assertEquals(Some("still here"), dk.getText("/kept"))
  }
}
