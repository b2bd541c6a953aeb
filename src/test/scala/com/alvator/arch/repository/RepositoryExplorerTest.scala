package com.alvator.arch.repository

import com.alvator.arch.Elixir
import com.alvator.v2.repository.Repository
import com.alvator.v2.repository.mock.{MockFileSystem, MockRepository}
import org.junit.Test
import org.junit.Assert._

import scala.collection.JavaConverters._

class RepositoryExplorerTest {
  @Test def filesGetTheirTypeByExtensionAndCanBeSelected() {
    val r = new MockRepository
    val fs = new MockFileSystem(r, "fs")
    r.addFileSystem(fs)
    val folder = fs.getRoot.createFolder("reports")
    val fo = folder.createData("a.HTML")
    val other = folder.createData("b.txt")
    Elixir.registerInstance(classOf[Repository], r)
    val re = new RepositoryExplorer
    val html = new FileType("HTML", "html", null, null) {}
    re.addFileType(html)
    assertSame(html, re.getFileType(fo))
    assertNull(re.getFileType(other))
    re.select(fo)
    assertEquals(List(fo), re.getSelection.asScala.toList)
  }
}
