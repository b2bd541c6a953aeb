/*
 * Checks two repository behaviours. A local folder mounted in a BasicRepository is reachable under
 * its own name through plain, rooted and scheme-prefixed paths. Deleting a folder in a
 * database-backed file system removes the files inside it.
 */
package com.alvator.repository

import java.io.File
import java.nio.file.Files

import com.alvator.repository.db.{DBFS, DbFileSystem}
import com.alvator.repository.local.LocalFileSystem
import org.junit.Assert._
import org.junit.Test

class BasicRepositoryTest {
  @Test def aFolderMountsUnderItsNameAndItsFilesAreFoundInEveryPathForm() {
    // The mounted folder is named "sales", which is the prefix every lookup below must use; a path
    // under another prefix finds nothing.
    val root = new File(Files.createTempDirectory("rep").toFile, "sales")
    new File(root, "dir").mkdirs()
    Files.write(new File(root, "dir/x.ds").toPath, "<x/>".getBytes)
    val r = new BasicRepository
    r.addFileSystem(new LocalFileSystem(root))
    for (path <- Seq("sales/dir/x.ds", "/sales/dir/x.ds", "repository:/sales/dir/x.ds")) {
      val fo = r.getFile(path)
      assertNotNull(path, fo)
      assertEquals("x.ds", fo.getName)
    }
    assertNull(r.getFile("other/dir/x.ds"))
  }

  @Test def deletingADatabaseFolderDeletesEveryFileInIt() {
    // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive between connections, so the table
    // filled below is still there when DBFS is queried.
    System.setProperty("elixir.dbfs.url", "jdbc:h2:mem:dbfs;DB_CLOSE_DELAY=-1")
    val fs = new DbFileSystem
    fs.setTable("docs")
    val dir = fs.getRoot.createFolder("dir")
    for (n <- Seq("a.ds", "b.ds", "c.ds")) dir.createData(n)
    dir.delete(dir.lock())
    // A count of zero means no id is left in the table at all, including the folder's own.
    assertEquals(0, DBFS.getIds("docs").size)
  }
}
