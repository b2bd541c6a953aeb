package com.alvator.arch.repository

import javax.swing.{JScrollPane, JTree, SwingUtilities}
import javax.swing.tree.TreePath

import com.alvator.arch.{DesignerSession, Elixir, UINavigatorPath}
import com.alvator.repository.{BasicRepository, ERFileObject, TreeNode}
import com.alvator.repository.local.LocalFileSystem
import com.alvator.v2.repository.Repository
import org.junit.Test
import org.junit.Assert._

import scala.collection.JavaConverters._

class RepositoryExplorerTest {
  @Test def filesGetTheirTypeByExtensionAndCanBeSelected() {
    val r = new BasicRepository
    val fs = new LocalFileSystem(java.nio.file.Files.createTempDirectory("explorer").toFile)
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

  /** The designer's explorer over a mounted folder, expanded: the folder's own order, no backups,
   * and a file made through the repository shows without a refresh; the navigator opens a file in
   * a view. */
  @Test def theDesignersExplorerFollowsTheRepositoryAndOpensFiles() {
    val s = new DesignerSession
    val tree = s.explorer.getComponent.asInstanceOf[JScrollPane].getViewport.getView.asInstanceOf[JTree]
    s.write("b.csv", "a\n1\n".getBytes("UTF-8"))
    s.write("b.csv.bak", "a\n1\n".getBytes("UTF-8"))
    s.folder.createFolder("sub")
    def onEdt(f: => Unit) = SwingUtilities.invokeAndWait(new Runnable { def run() { f } })
    def node(fo: AnyRef) = fo.asInstanceOf[ERFileObject].getAdapter(classOf[TreeNode])
    onEdt(tree.expandPath(new TreePath(Array[AnyRef](s.repository.getAdapter(classOf[TreeNode]),
      node(s.repository.getFile("/repo")), node(s.folder)))))
    s.folder.createData("c.ds")
    var rows = List[String]()
    onEdt(rows = (0 until tree.getRowCount).map(tree.getPathForRow(_).getLastPathComponent.asInstanceOf[TreeNode].getName).toList)
    assertEquals(List("repo", "data", "b.csv", "c.ds", "sub"), rows)
    assertEquals(List("b.csv", "b.csv.bak", "c.ds", "sub"), s.folder.getChildren.map(_.getName).toList)
    s.explorer.showUINavigator(new UINavigatorPath("/repo/data/c.ds"))
    assertEquals(List(s.get("c.ds")), s.opened.toList)
  }
}
