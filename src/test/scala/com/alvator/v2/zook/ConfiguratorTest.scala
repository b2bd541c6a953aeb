/*
 * Runs the Configurator command line, with load, display, install and delete, against the shared
 * test ZooKeeper, capturing what it prints. It reads the results back through the domain's
 * DomainKeeper and round-trips a domain through backup into another domain.
 */
package com.alvator.v2.zook

import java.io.{ByteArrayOutputStream, File}
import java.nio.file.{Files, StandardCopyOption}

import org.junit.Test
import org.junit.Assert._

class ConfiguratorTest {
  // JUnit makes a new instance for each test method, so this runs before every test.
  ZKTestServer.start()

  private def exampleFile(): File = {
    val f = new File(Files.createTempDirectory("domain").toFile, "example.domain")
    // The resource sits beside this class. Each call copies it into a new temporary folder, so the
    // backup written beside it stays with that copy.
    Files.copy(getClass.getResourceAsStream("example.domain"), f.toPath, StandardCopyOption.REPLACE_EXISTING)
    f
  }

  private def run(args: String*): String = {
    val out = new ByteArrayOutputStream
    // Console.withOut redirects only what goes through Scala's Console, not writes made straight
    // to System.out.
    Console.withOut(out) { Configurator.main(args.toArray) }
    out.toString("UTF-8")
  }

  @Test def loadThenDisplayShowsTheExampleDomain() {
    run("load", "test1", exampleFile().getPath)
    val tree = run("display", "test1")
    assertTrue(tree, tree.contains("/config/owner"))
    assertTrue(tree, tree.contains("/url/repository/content"))
    val dk = ZookHelper.forDomain("test1").dk
    assertEquals(Some("nobody of test1"), dk.getText("/config/owner"))
    assertEquals(Some("http://localhost:8080/repository"), dk.getText("/url/repository/content"))
    // The binary data of the node must come back byte for byte.
    assertArrayEquals(Array[Byte](0, 1, 2, 3), dk.getData("/config/[key]").get)
  }

  @Test def installRunsOnceThenBackupRestoresIntoAnotherDomain() {
    val file = exampleFile()
    assertTrue(run("install", "test2", file.getPath).contains("Installing example"))
    // A second install reports the domain as installed instead of loading it again.
    assertTrue(run("install", "test2", file.getPath).contains("already installed"))
    val backup = new File(file.getParentFile, "backup.test2.domain")
    // test2 is written to a file and loaded into test3, so the check below covers both backup and
    // load.
    new DomainHelper(ZookHelper.forDomain("test2").dk).backup(backup)
    run("load", "test3", backup.getPath)
    val dk = ZookHelper.forDomain("test3").dk
    assertEquals(Some("<page title=\"Example\"/>"), dk.getText("/config/page"))
    assertArrayEquals(Array[Byte](0, 1, 2, 3), dk.getData("/config/[key]").get)
    run("delete", "test3")
    // dk still names test3, whose domain is gone after delete.
    assertFalse(dk.domainExists())
  }
}
