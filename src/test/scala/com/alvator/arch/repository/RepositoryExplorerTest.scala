package com.alvator.arch.repository

import javax.swing.{JScrollPane, JTree, SwingUtilities}
import javax.swing.tree.TreePath

import com.alvator.arch.{DesignerSession, Elixir, UINavigatorPath}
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

  /** The designer's explorer over a mounted folder, expanded: folders first, no backups, and a
   * file made through the repository shows without a refresh, while the folder keeps its own order;
   * the navigator opens a file in a view. */
  @Test def theDesignersExplorerFollowsTheRepositoryAndOpensFiles() {
    val s = new DesignerSession
    val tree = s.explorer.getComponent.asInstanceOf[JScrollPane].getViewport.getView.asInstanceOf[JTree]
    s.write("b.csv", "a\n1\n".getBytes("UTF-8"))
    s.write("b.csv.bak", "a\n1\n".getBytes("UTF-8"))
    s.folder.createFolder("sub")
    def onEdt(f: => Unit) = SwingUtilities.invokeAndWait(new Runnable { def run() { f } })
    def rows = (0 until tree.getRowCount).map(tree.getPathForRow(_).getLastPathComponent.toString).toList
    onEdt(tree.expandPath(new TreePath(Array[AnyRef](RepositoryExplorer.ROOT, s.repository.getFile("/repo"), s.folder))))
    s.folder.createData("c.ds")
    onEdt(())
    assertEquals(List("repo", "data", "sub", "b.csv", "c.ds").map("FileObject: " + _), rows)
    assertEquals(List("b.csv", "b.csv.bak", "c.ds", "sub"), s.folder.getChildren.map(_.getName).toList)
    s.explorer.showUINavigator(new UINavigatorPath("/repo/data/c.ds"))
    assertEquals(List(s.get("c.ds")), s.opened.toList)
  }
}
