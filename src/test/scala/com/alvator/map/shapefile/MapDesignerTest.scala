package com.alvator.map.shapefile

import java.awt.{Component, Container, Dimension}
import java.lang.reflect.{InvocationHandler, Method, Proxy}
import javax.swing.JTextField
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.{ByteBuffer, ByteOrder}

import com.alvator.arch.DesignerSession
import com.alvator.data2.DataType
import com.alvator.map.model.{DSMapSource, Layer}
import com.alvator.map.panel.{MapPanel, MapView}
import com.alvator.map.sax.MapFileLoader
import com.alvator.map.wizard.MapWizard
import com.alvator.ensemble.wizard.result.ResultSchemaPanel
import com.alvator.ui.wizard.IWizardContainer

import com.linuxense.javadbf.{DBFField, DBFWriter}
import org.junit.Test
import org.junit.Assert._

import scala.collection.JavaConverters._

object MapDesignerTest {
  /** A polygon shapefile: each square is given by its lower left corner and side. */
  def shp(squares: (Double, Double, Double)*): Array[Byte] = {
    val recLen = 44 + 4 + 16 * 5
    val b = ByteBuffer.allocate(100 + squares.size * (8 + recLen))
    b.order(ByteOrder.BIG_ENDIAN).putInt(9994).put(new Array[Byte](20)).putInt(b.capacity / 2)
    b.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5)
    b.putDouble(squares.map(_._1).min).putDouble(squares.map(_._2).min)
    b.putDouble(squares.map(s => s._1 + s._3).max).putDouble(squares.map(s => s._2 + s._3).max).put(new Array[Byte](32))
    for (((x, y, d), i) <- squares.zipWithIndex) {
      b.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(recLen / 2)
      b.order(ByteOrder.LITTLE_ENDIAN).putInt(5).putDouble(x).putDouble(y).putDouble(x + d).putDouble(y + d).putInt(1).putInt(5).putInt(0)
      for ((px, py) <- Seq((x, y), (x + d, y), (x + d, y + d), (x, y + d), (x, y))) b.putDouble(px).putDouble(py)
    }
    b.array
  }

  /** A DBF with one character column. */
  def dbf(column: String, values: String*): Array[Byte] = {
    val f = new DBFField
    f.setName(column); f.setDataType(DBFField.FIELD_TYPE_C); f.setFieldLength(10)
    val w = new DBFWriter
    w.setFields(Array(f))
    values.foreach(v => w.addRecord(Array[AnyRef](v)))
    val os = new ByteArrayOutputStream
    w.write(os)
    os.toByteArray
  }

}

class MapDesignerTest {
  import MapDesignerTest._

  @Test def defineMapFromAShapefileOpensAMapThatPaintsItsShapesInTheDataColours() {
    val s = new DesignerSession
    s.write("world.shp", shp((0, 0, 10), (10, 0, 10)))
    s.write("world.dbf", dbf("REGION", "North", "South"))
    s.csvDataSource("sales", "region,amount\nNorth,10\nSouth,20\n", DataType.STRING, DataType.LONG)
    s.csvDataSource("wells", "POI_ID,POI_NAME,POI_X,POI_Y\n1,Deep,5,5\n", DataType.LONG, DataType.STRING, DataType.DOUBLE, DataType.DOUBLE)

    val define = new SHPFileType.DefineMap(s.get("world.shp"))
    assertTrue(define.isEnabled)
    define.actionPerformed(null)
    val map = s.get("world.map")
    assertEquals(List(map), s.opened.toList)
    assertEquals(Nil, s.errors.toList)
    // the view MapFileType.createView opens once the licence allows it
    assertSame(map, new MapPanel(map).getFileObject)

    val mf = MapFileLoader.readMap(map)
    assertEquals("REGION", mf.getMapKey)
    mf.setDataSource("/repo/data/sales.ds"); mf.setDSKey("amount"); mf.setColoringAlgorithm("gradient2(Red|Blue)")
    // and a layer of points of interest from a data source
    val wells = new Layer
    val poi = new DSMapSource
    poi.setConfig("/repo/data/wells.ds"); wells.setMapSource(poi); wells.setEnabled(true); wells.setFillColor("Black")
    mf.getLayerList.add(wells)
    val view = new MapView(mf)
    view.refresh()
    val img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB)
    view.paint(img.createGraphics, new Dimension(400, 300))
    assertEquals(Nil, s.errors.toList)
    // the square keyed North (amount 10, the lowest) is red, South (20) blue
    assertEquals(0xFF0000, img.getRGB(100, 150) & 0xFFFFFF)
    assertEquals(0x0000FF, img.getRGB(300, 150) & 0xFFFFFF)
    assertEquals(0x000000, img.getRGB(105, 150) & 0xFFFFFF)
  }

  @Test def aNumericDataKeyColoursTheShapesWhoseCodeItHolds() {
    val s = new DesignerSession
    s.write("zones.shp", shp((0, 0, 10), (10, 0, 10)))
    s.write("zones.dbf", dbf("CODE", "7", "8"))
    s.csvDataSource("load", "code,amount\n7,10\n8,20\n", DataType.LONG, DataType.LONG)
    new SHPFileType.DefineMap(s.get("zones.shp")).actionPerformed(null)
    val mf = MapFileLoader.readMap(s.get("zones.map"))
    mf.setDataSource("/repo/data/load.ds"); mf.setDSKey("amount"); mf.setColoringAlgorithm("gradient2(Red|Blue)")
    val view = new MapView(mf)
    view.refresh()
    val img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB)
    view.paint(img.createGraphics, new Dimension(400, 300))
    assertEquals(0xFF0000, img.getRGB(100, 150) & 0xFFFFFF)
    assertEquals(0x0000FF, img.getRGB(300, 150) & 0xFFFFFF)
  }

  @Test def theAddMapWizardWritesTheMapKeyedOnTheChosenColumnAndOpensIt() {
    val s = new DesignerSession
    s.write("world.shp", shp((0, 0, 10), (10, 0, 10)))
    s.write("world.dbf", dbf("REGION", "North", "South"))
    val wiz = new MapWizard(s.folder)
    wiz.setContainer(Proxy.newProxyInstance(getClass.getClassLoader, Array[Class[_]](classOf[IWizardContainer]),
      new InvocationHandler { def invoke(p: AnyRef, m: Method, a: Array[AnyRef]): AnyRef = null }).asInstanceOf[IWizardContainer])
    def all(c: Container): Seq[Component] = c.getComponents.toSeq.flatMap(k => k +: (k match { case k: Container => all(k); case _ => Nil }))
    val page = all(wiz.getStartingPage.getComponent.asInstanceOf[Container])
    def field(name: String) = page.collectFirst { case f: JTextField if f.getName == name => f }.get
    field("name").setText("atlas")
    field("map").setText("repository:/repo/data/world.shp")
    page.collectFirst { case p: ResultSchemaPanel => p }.get.setSelectedName("REGION")
    assertTrue(wiz.canFinish)
    wiz.performFinish()
    val map = s.get("atlas.map")
    assertEquals(List(map), s.opened.toList)
    assertEquals("REGION", MapFileLoader.readMap(map).getMapKey)
  }

  @Test def editingAMapUnderANewNameWritesTheEditsToTheRenamedFile() {
    val s = new DesignerSession
    s.write("world.shp", shp((0, 0, 10), (10, 0, 10)))
    s.write("world.dbf", dbf("REGION", "North", "South"))
    new SHPFileType.DefineMap(s.get("world.shp")).actionPerformed(null)
    val wiz = new MapWizard(s.get("world.map"))
    wiz.setContainer(Proxy.newProxyInstance(getClass.getClassLoader, Array[Class[_]](classOf[IWizardContainer]),
      new InvocationHandler { def invoke(p: AnyRef, m: Method, a: Array[AnyRef]): AnyRef = null }).asInstanceOf[IWizardContainer])
    def all(c: Container): Seq[Component] = c.getComponents.toSeq.flatMap(k => k +: (k match { case k: Container => all(k); case _ => Nil }))
    def field(page: AnyRef, name: String) = all(page.asInstanceOf[Container]).collectFirst { case f: JTextField if f.getName == name => f }.get
    field(wiz.getPage("Config").getComponent, "text").setText("Sales by region")
    field(wiz.getStartingPage.getComponent, "name").setText("atlas")
    assertTrue(wiz.canFinish)
    wiz.performFinish()
    val map = s.get("atlas.map")
    MapFileLoader.clearCache(map)
    assertEquals("Sales by region", MapFileLoader.readMap(map).getTitle.getText)
  }

  @Test def aShapefileLayerWhoseDbfHasFewerRowsStillYieldsEveryShape() {
    val s = new DesignerSession
    s.write("roads.shp", shp((0, 0, 10), (10, 0, 10)))
    s.write("roads.dbf", dbf("NAME", "One"))
    val src = new com.alvator.map.model.Shapefile
    src.setSHP("repository:/repo/data/roads.shp")
    val it = MapFileLoader.loadShapeIterator(src)
    assertEquals("One", it.next.getAttribute("NAME"))
    assertNull(it.next.getAttribute("NAME"))
    assertFalse(it.hasNext)
    it.close()
  }

  @Test def aPolylineIsHitOnItsSegmentsAndNotInsideItsBend() {
    def line(pts: (Double, Double)*) = new SHPPolyline("1", new java.awt.geom.Rectangle2D.Double(0, 0, 20, 10), Array(0),
      pts.map(p => new java.awt.geom.Point2D.Double(p._1, p._2)).toArray[java.awt.geom.Point2D])
    val pt = new java.awt.geom.Point2D.Double(_: Double, _: Double)
    assertTrue(line((0, 5), (20, 5)).isHit(pt(10, 5)))
    assertFalse(line((0, 0), (10, 10), (20, 0)).isHit(pt(10, 5)))
  }
}
