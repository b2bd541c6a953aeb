/*
 * Checks that FileSystemElement accepts a path whose last segments are separated by backslashes
 * and opens a file system named after the innermost folder, b.
 */
package com.alvator.ensemble.ant

import java.io.File
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

class FileSystemElementTest {
  @Test def aPathWithBackslashesOpensTheFolderItNames() {
    val root = Files.createTempDirectory("fse").toFile
    new File(root, "a/b").mkdirs()
    val e = new FileSystemElement
    e.setPath(root.getPath + "\\a\\b")
    val fs = e.getFileSystem
    assertNotNull(fs)
    assertEquals("b", fs.getName)
  }
}
