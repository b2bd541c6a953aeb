/*
 * Builds zip archives in memory and unpacks them with ZipHelper.unzip into a temporary folder. One
 * test checks that nested entries resolve against the target folder; the other checks that a
 * second unzip replaces what the first left behind.
 */
package com.alvator.v2.util

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, File}
import java.nio.file.Files
import java.util.zip.{ZipEntry, ZipOutputStream}

import org.junit.Test
import org.junit.Assert._

class ZipHelperTest {
  @Test def nestedEntriesUnzipUnderTheTargetNotUnderThePreviousFolder() {
    val bytes = new ByteArrayOutputStream
    val zip = new ZipOutputStream(bytes)
    // The folder entries "a/" and "a/b/" come before the file. If an entry were resolved against
    // the previous folder, "a/" then "a/b/" would create out/a/a, which is what the last assertion
    // checks against.
    for (d <- List("a/", "a/b/")) { zip.putNextEntry(new ZipEntry(d)); zip.closeEntry() }
    zip.putNextEntry(new ZipEntry("a/b/c.txt")); zip.write("c".getBytes("UTF-8")); zip.closeEntry()
    zip.close()
    // The "out" folder does not exist yet, so unzip has to create it.
    val dir = new File(Files.createTempDirectory("unzip").toFile, "out")
    ZipHelper.unzip(new ByteArrayInputStream(bytes.toByteArray), dir)
    assertEquals("c", new String(Files.readAllBytes(new File(dir, "a/b/c.txt").toPath), "UTF-8"))
    assertFalse(new File(dir, "a/a").exists)
  }

  @Test def unzippingAgainLeavesNoFilesOfTheEarlierZip() {
    def zipOf(name: String) = {
      val bytes = new ByteArrayOutputStream
      val zip = new ZipOutputStream(bytes)
      zip.putNextEntry(new ZipEntry(name)); zip.closeEntry(); zip.close()
      new ByteArrayInputStream(bytes.toByteArray)
    }
    val dir = new File(Files.createTempDirectory("unzip").toFile, "out")
    ZipHelper.unzip(zipOf("old.txt"), dir)
    ZipHelper.unzip(zipOf("new.txt"), dir)
    // After the second unzip only its own entry is left, so the folder is replaced rather than
    // merged.
    assertEquals(List("new.txt"), dir.list.toList)
  }
}
