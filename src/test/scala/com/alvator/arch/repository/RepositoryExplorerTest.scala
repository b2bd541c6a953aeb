/*
 * Tests RepositoryExplorer: a registered FileType is matched to files by extension, a selection is
 * reported back, and the designer session's explorer tree follows repository changes and opens
 * files through its navigator. A third test drags files out of the explorer tree by exporting its
 * TransferHandler data to a clipboard, then hands the repository path carried in that data to a
 * map plot and a canvas the way their drops would. Each test builds its own repository or session
 * and registers what it needs in Elixir.
 */
package com.alvator.arch.repository

import java.awt.Point
import java.awt.datatransfer.{Clipboard, Transferable}
import java.awt.image.BufferedImage
import javax.swing.{JScrollPane, JTree, SwingUtilities, TransferHandler}
import javax.swing.tree.TreePath

import com.alvator.arch.{DesignerSession, Elixir, UINavigatorPath}
import com.alvator.data2.DataType
import com.alvator.data2.datasource.composite.CompositeDataSource
import com.alvator.ensemble.DataSourceFileType
import com.alvator.ensemble.canvas.{CanvasPanel, DataSourceGO}
import com.alvator.map.panel.{InteractivePlotPanel, MapPanel}
import com.alvator.map.shapefile.{MapDesignerTest, SHPFileType}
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
    // An anonymous FileType named HTML for the html extension, with null for its remaining
    // arguments.
    val html = new FileType("HTML", "html", null, null) {}
    re.addFileType(html)
    // a.HTML matches the html extension despite its case; b.txt has no registered type, so
    // getFileType returns null.
    assertSame(html, re.getFileType(fo))
    assertNull(re.getFileType(other))
    re.select(fo)
    // The selection holds exactly the one selected file object.
    assertEquals(List(fo), re.getSelection.asScala.toList)
  }

  /** The designer's explorer over a mounted folder, expanded: the folder's own order, no backups,
   * and a file made through the repository shows without a refresh; the navigator opens a file in
   * a view. */
  @Test def theDesignersExplorerFollowsTheRepositoryAndOpensFiles() {
    val s = new DesignerSession
    // The explorer's component is a scroll pane whose view is the JTree that is read below.
    val tree = s.explorer.getComponent.asInstanceOf[JScrollPane].getViewport.getView.asInstanceOf[JTree]
    s.write("b.csv", "a\n1\n".getBytes("UTF-8"))
    // A backup copy next to b.csv; the row check below shows the tree hides it.
    s.write("b.csv.bak", "a\n1\n".getBytes("UTF-8"))
    s.folder.createFolder("sub")
    // Runs the block on the Swing event thread and waits for it, so the expansion and the row
    // reads see a settled tree.
    def onEdt(f: => Unit) = SwingUtilities.invokeAndWait(new Runnable { def run() { f } })
    // The TreeNode adapter of a repository file, which is the object the tree uses for its rows.
    def node(fo: AnyRef) = fo.asInstanceOf[ERFileObject].getAdapter(classOf[TreeNode])
    // The path runs from the repository's node through the /repo mount to the data folder, opening
    // that folder's children as rows.
    onEdt(tree.expandPath(new TreePath(Array[AnyRef](s.repository.getAdapter(classOf[TreeNode]),
      node(s.repository.getFile("/repo")), node(s.folder)))))
    // Made after the expansion and with no refresh, so its row showing below proves the tree
    // follows the repository.
    s.folder.createData("c.ds")
    var rows = List[String]()
    onEdt(rows = (0 until tree.getRowCount).map(tree.getPathForRow(_).getLastPathComponent.asInstanceOf[TreeNode].getName).toList)
    // The mount, the data folder and its children in the folder's own order; b.csv.bak is absent
    // even though the next line shows the folder still holds it.
    assertEquals(List("repo", "data", "b.csv", "c.ds", "sub"), rows)
    assertEquals(List("b.csv", "b.csv.bak", "c.ds", "sub"), s.folder.getChildren.map(_.getName).toList)
    // Opening /repo/data/c.ds through the navigator must open exactly that file, the same object
    // that s.get returns.
    s.explorer.showUINavigator(new UINavigatorPath("/repo/data/c.ds"))
    assertEquals(List(s.get("c.ds")), s.opened.toList)
  }

  /** A drag from the explorer carries the selected file's repository path under FILE_FLAVOR and
   * its type's flavour; given that path as their drop targets read it, a map takes the .ds as its
   * data and colours its shapes, and a canvas adds a data source node. */
  @Test def aDraggedDataSourceColoursAMapAndBecomesACanvasNode() {
    val s = new DesignerSession
    s.write("world.shp", MapDesignerTest.shp((0, 0, 10), (10, 0, 10)))
    s.write("world.dbf", MapDesignerTest.dbf("REGION", "North", "South"))
    // A sales data source with a string region column and a long amount column, giving sales.csv
    // and sales.ds.
    s.csvDataSource("sales", "region,amount\nNorth,10\nSouth,20\n", DataType.STRING, DataType.LONG)
    val tree = s.explorer.getComponent.asInstanceOf[JScrollPane].getViewport.getView.asInstanceOf[JTree]
    // Selects the named file and exports the tree's transfer data for that selection into a
    // private clipboard, giving what a drag would carry without any mouse events.
    def drag(name: String): Transferable = {
      s.explorer.select(s.get(name))
      val clip = new Clipboard("drag")
      tree.getTransferHandler.exportToClipboard(tree, clip, TransferHandler.COPY)
      clip.getContents(null)
    }
    // The csv file offers only FILE_FLAVOR, while the .ds file below also offers
    // DATASOURCE_FLAVOR.
    assertEquals(List(RepositoryExplorer.FILE_FLAVOR), drag("sales.csv").getTransferDataFlavors.toList)
    val t = drag("sales.ds")
    assertEquals(List(RepositoryExplorer.FILE_FLAVOR, DataSourceFileType.DATASOURCE_FLAVOR), t.getTransferDataFlavors.toList)
    // Both flavours carry a repository path string, which the repository resolves back to the
    // file.
    def dropped(flavor: java.awt.datatransfer.DataFlavor) = s.repository.getFile(t.getTransferData(flavor).asInstanceOf[String])

    // Defines a map from the shapefile, which produces the world.map file opened below.
    new SHPFileType.DefineMap(s.get("world.shp")).actionPerformed(null)
    // Depth-first search of a component tree for the first InteractivePlotPanel, or null when
    // there is none.
    def plotIn(c: java.awt.Component): InteractivePlotPanel = c match {
      case p: InteractivePlotPanel => p
      case k: java.awt.Container => k.getComponents.iterator.map(plotIn).find(_ != null).orNull
      case _ => null
    }
    val plot = plotIn(new MapPanel(s.get("world.map")).getComponent)
    // Drops the sales.ds file reached through FILE_FLAVOR, so the plot takes it as its data.
    plot.drop(dropped(RepositoryExplorer.FILE_FLAVOR), new Point(5, 5))
    plot.setSize(400, 300)
    val img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB)
    // The plot is sized to match the image before painting, so the sampled pixels below fall
    // inside it.
    plot.paint(img.createGraphics)
    // The left and right halves sample the two shapes, expected red and blue, showing that the
    // dropped data gave them different colours.
    assertEquals(0xFF0000, img.getRGB(100, 150) & 0xFFFFFF)
    assertEquals(0x0000FF, img.getRGB(300, 150) & 0xFFFFFF)

    val flow = new CompositeDataSource
    flow.setName("flow"); flow.setDescription("")
    // The anonymous subclass body calls dropDataSource from inside the canvas, as it would be
    // called on a drop at that point.
    new CanvasPanel(flow) { dropDataSource(dropped(DataSourceFileType.DATASOURCE_FLAVOR), new Point(50, 50)) }
    // Each DataSourceGO stores its source's repository path in the DataSource user property, so
    // exactly one node for sales.ds is expected.
    assertEquals(List("/repo/data/sales.ds"),
      flow.getDiagram.getChildGOs.asScala.collect { case g: DataSourceGO => g.getUserProperty("DataSource") }.toList)
    // Nothing in the test may have reported an error through the session.
    assertEquals(Nil, s.errors.toList)
  }
}
