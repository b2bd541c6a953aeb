/*
 * Checks that a RepositoryTree with a MultiTypeFilter shows, under a folder, only subfolders and
 * files of the listed types, and that setSelection and getSelection round-trip both a file and
 * null.
 */
package com.alvator.arch.repository

import javax.swing.SwingUtilities

import com.alvator.repository.{BasicRepository, ERFileObject, TreeNode}
import com.alvator.repository.local.LocalFileSystem
import org.junit.Test
import org.junit.Assert._

class RepositoryTreeTest {
  @Test def multiTypeFilterShowsFoldersAndOnlyTheListedTypes() {
    val r = new BasicRepository
    val fs = new LocalFileSystem(java.nio.file.Files.createTempDirectory("tree").toFile)
    r.addFileSystem(fs)
    val folder = fs.getRoot.createFolder("data")
    val sub = folder.createFolder("sub")
    val html = folder.createData("a.html")
    val png = folder.createData("b.png")
    folder.createData("c.txt")
    // Contains png but ends in .bak, so it must not pass the filter.
    folder.createData("d.png.bak")
    def tp(ext: String) = new FileType(ext, ext, null, null) {}
    // The type array includes a null entry, which the filter accepts alongside the two real types.
    val tree = new RepositoryTree("t", r, new RepositoryTree.MultiTypeFilter(Array(tp("html"), null, tp("png"))))
    val m = tree.getModel
    var kids = List[AnyRef]()
    // The model is read on the Swing event thread, and the children are copied out through kids.
    SwingUtilities.invokeAndWait(new Runnable { def run() {
      val node = folder.asInstanceOf[ERFileObject].getAdapter(classOf[TreeNode])
      kids = (0 until m.getChildCount(node)).map(m.getChild(node, _)).toList
    }})
    // Expected in the order a.html, b.png, sub; c.txt and d.png.bak are left out.
    assertEquals(List(html, png, sub).map(_.asInstanceOf[ERFileObject].getAdapter(classOf[TreeNode])), kids)
    tree.setSelection(png)
    assertSame(png, tree.getSelection)
    tree.setSelection(null)
    assertNull(tree.getSelection)
    tree.dispose()
  }
}
