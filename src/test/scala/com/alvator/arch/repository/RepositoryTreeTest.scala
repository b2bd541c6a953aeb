package com.alvator.arch.repository

import com.alvator.v2.repository.mock.{MockFileSystem, MockRepository}
import org.junit.Test
import org.junit.Assert._

class RepositoryTreeTest {
  @Test def multiTypeFilterShowsFoldersAndOnlyTheListedTypes() {
    val r = new MockRepository
    val fs = new MockFileSystem(r, "fs")
    r.addFileSystem(fs)
    val folder = fs.getRoot.createFolder("data")
    val sub = folder.createFolder("sub")
    val html = folder.createData("a.html")
    val png = folder.createData("b.png")
    folder.createData("c.txt")
    def tp(ext: String) = new FileType(ext, ext, null, null) {}
    val tree = new RepositoryTree("t", r, new RepositoryTree.MultiTypeFilter(Array(tp("html"), null, tp("png"))))
    val m = tree.getModel
    val kids = (0 until m.getChildCount(folder)).map(m.getChild(folder, _)).toList
    assertEquals(List(sub, html, png), kids)
    tree.setSelection(png)
    assertSame(png, tree.getSelection)
    tree.setSelection(null)
    assertNull(tree.getSelection)
  }
}
