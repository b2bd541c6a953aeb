/*
 * Exercises glint documents from writing through reading, splitting, indexing, rendering and
 * printing. writeEye builds a three-page Eye file, with or without a table of contents, and page
 * builds a single linked page in memory. The tests feed these through EyeReader, GlintSplitter,
 * GlintIndexer, GlintInput with several sinks, the stream printer, CanvasPrinter14 and the Swing
 * Viewer. Pixel checks rest on 20 glint units per pixel at 100 percent, as the tests' own numbers
 * show. The Viewer tests are skipped when there is no display.
 */
package com.alvator.glint

import java.awt.{Container, Dimension, GraphicsEnvironment}
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.io.{ByteArrayInputStream, ByteArrayOutputStream, File, FileInputStream, FileOutputStream, StringReader, StringWriter}
import java.nio.file.Files
import java.util.Properties
import javax.imageio.ImageIO
import javax.imageio.stream.MemoryCacheImageInputStream
import javax.print.{DocFlavor, MultiDocPrintService, PrintService, PrintServiceLookup, StreamPrintServiceFactory}
import javax.print.attribute.{AttributeSet, HashPrintRequestAttributeSet}
import javax.print.attribute.standard.{JobName, Media, MediaSizeName, OrientationRequested, PageRanges}
import javax.swing.{JComboBox, JPanel, JScrollPane, JTree}
import javax.swing.event.{HyperlinkEvent, HyperlinkListener}
import javax.xml.parsers.DocumentBuilderFactory

import com.alvator.glint.awt.{AWTGlintCanvas, JNavigationPanel}
import com.alvator.glint.g.{GlintGraphics, GraphicsToGlint}
import com.alvator.glint.g2d.{GLListener, GlintGraphics2D}
import com.alvator.glint.midp.GlintIndexer
import com.alvator.glint.print.GlintStreamPrinter
import com.alvator.glint.splitter.GlintSplitter
import com.alvator.glint.xml.GlintOutputXML
import com.alvator.print.CanvasPrinter14
import com.megginson.sax.XMLWriter
import org.xml.sax.InputSource
import org.junit.Test
import org.junit.Assert._
import org.junit.Assume.assumeFalse

class GlintTest {
  /** Three pages, with table-of-contents entries "Intro" at page 1 and "Data" at page 3 when withToc. */
  private def writeEye(file: File, withToc: Boolean) {
    val os = new FileOutputStream(file)
    // Sample is the caption that EyeReader.getCaption and the print job name report later.
    val eye = new EyeWriter("Sample", os, false)
    for (n <- 1 to 3) {
      val g = eye.newPage()
      // 11906 by 16838 units at 20 per pixel give the 595 by 841 pixels the Viewer test expects at
      // 100 percent.
      g.init(11906, 16838, 1)
      val font = g.defineFont(Font.newInstance("Serif", 0, 200))
      g.drawText(font, g.defineColor(Color.BLACK), 10, 20, 1, "Page " + n)
      g.flush()
    }
    if (withToc) {
      // Each entry gets the root in its constructor, which makes the two entries the root's
      // children; 1 and 3 are the pages they point at.
      val root = new TOC()
      new TOC(root, "Intro", 1, 0, 0)
      new TOC(root, "Data", 3, 0, 0)
      eye.setTick(root)
    }
    // The writer is closed before the stream it writes to.
    eye.close()
    os.close()
  }

  /** A bare glint page (A4): its text in the given colour inside a link to page 3. */
  private def page(text: String, c: Color) = {
    val bytes = new ByteArrayOutputStream
    val g = new GlintOutput(bytes)
    g.init(11906, 16838, 1)
    val font = g.defineFont(Font.newInstance("Serif", 0, 480))
    // setURL and resetURL bracket the drawText, so only the text carries the link.
    g.setURL("http://localhost/doc#page3", "Data")
    g.drawText(font, g.defineColor(c), 1000, 3000, 1, text)
    g.resetURL()
    g.flush()
    bytes.toByteArray
  }

  /**
   * Takes the first factory that turns a Pageable into PostScript and binds its service to the
   * buffer; indexing with (0) throws if the JRE offers none.
   */
  private def postScript(out: ByteArrayOutputStream) = StreamPrintServiceFactory
    .lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")(0).getPrintService(out)

  /**
   * Each page of PostScript output opens with a %%Page: comment, so counting these comments counts
   * the printed pages.
   */
  private def pageCount(ps: ByteArrayOutputStream) = "%%Page: ".r.findAllIn(ps.toString("ISO-8859-1")).size

  /**
   * The stream is closed as soon as the EyeReader is built, and the tests query the reader only
   * after that.
   */
  private def read(f: File) = { val in = new FileInputStream(f); try new EyeReader(in) finally in.close() }

  @Test def anEyeDocumentIsReadBackWithItsPagesAndTableOfContents() {
    val f = File.createTempFile("sample", ".glint")
    writeEye(f, true)
    val eye = read(f)
    assertEquals(3, eye.getPageCount)
    assertEquals("Sample", EyeReader.getCaption(f))
    // The two children are the Intro and Data entries that writeEye adds under the root.
    assertEquals(2, eye.getTick.getChildCount)
  }

  @Test def theSplitterWritesOneDocumentPerContentsEntryAndNoneWithoutContents() {
    val dir = Files.createTempDirectory("split").toFile
    val f = new File(dir, "report.glint")
    writeEye(f, true)
    val out = new File(dir, "out")
    // Level 1 splits at the top contents entries, one output file per entry.
    GlintSplitter.main(Array("-level", "1", "-out", out.getPath, f.getPath))
    val parts = out.listFiles.map(_.getName).sorted // "Data" (page 3) before "Intro" (pages 1-2)
    assertEquals(2, parts.length)
    // Page counts of 1 and 2 add up to the source's three pages, so no page is lost or repeated.
    assertEquals(List(1, 2), parts.toList.map(p => read(new File(out, p)).getPageCount))

    val bare = new File(dir, "bare.glint")
    writeEye(bare, false)
    val out2 = new File(dir, "out2")
    out2.mkdirs()
    // A document without contents gives nothing to split on, so out2 stays empty.
    GlintSplitter.splitToDir(bare, 1, out2)
    assertEquals(0, out2.listFiles.length)
  }

  @Test def theIndexerWritesAnIndexPageAndImageIOReadsItAsAnImage() {
    val dir = Files.createTempDirectory("index").toFile
    writeEye(new File(dir, "a.glint"), true)
    // The index goes beside the folder rather than inside it, so the scanned folder holds only
    // a.glint.
    val index = new File(dir.getParentFile, dir.getName + "-index.glint")
    GlintIndexer.main(Array("http://localhost/reports", dir.getPath, index.getPath))
    assertEquals(1, read(index).getPageCount)
    // A non-null image shows that an ImageIO reader accepts the glint index file.
    val image = ImageIO.read(index)
    assertNotNull(image)
    assertTrue(image.getWidth > 0)
  }

  @Test def aClickOnAZoomedPageFollowsTheLinkUnderThePointer() {
    // The 200 draws at double scale, and the URL map built while drawing records where each link
    // lies; the listener tests clicks against that map.
    val g2 = new GlintGraphics2D(new BufferedImage(600, 400, BufferedImage.TYPE_INT_ARGB).createGraphics(), 200)
    GlintInput.read(new ByteArrayInputStream(page("Go to Data", Color.BLUE)), true, g2)
    val listener = new GLListener
    listener.setURLMap(g2.getURLMap)
    var url: String = null
    listener.addHyperlinkListener(new HyperlinkListener {
      def hyperlinkUpdate(e: HyperlinkEvent) { url = e.getURL.toString }
    })
    def click(x: Int, y: Int) {
      // A click is a press followed by a release at the same point, with a throwaway JPanel as the
      // event source.
      listener.mousePressed(new MouseEvent(new JPanel, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false))
      listener.mouseReleased(new MouseEvent(new JPanel, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false))
    }
    // (20,20) lies above and left of the text, so no hyperlink fires and url stays null.
    click(20, 20)
    assertNull(url)
    click(120, 290) // the text starts at 1000/20 * 2 = 100 pixels, its baseline at 300
    assertEquals("http://localhost/doc#page3", url)
  }

  @Test def mergedPagesKeepTheirColoursAndTheXmlDumpDefinesThemInTheGlintNamespace() {
    val merged = new ByteArrayOutputStream
    val out = new GlintOutput(merged)
    out.init(11906, 16838, 1)
    // Both pages are read into one GlintOutput through the merger. Each source page defines its
    // own colour, so the check goes from each text's colour id to its RGB rather than comparing
    // ids.
    val merger = new GlintMerger(out)
    GlintInput.read(new ByteArrayInputStream(page("one", Color.BLUE)), true, merger)
    GlintInput.read(new ByteArrayInputStream(page("two", Color.GREEN)), true, merger)

    val xml = new StringWriter
    val dump = new GlintOutputXML(new XMLWriter(xml))
    // The merged bytes are replayed into the XML dump, which is closed before its string is
    // parsed.
    GlintInput.read(new ByteArrayInputStream(merged.toByteArray), true, dump)
    dump.close()
    val factory = DocumentBuilderFactory.newInstance
    // Namespace awareness is needed for getElementsByTagNameNS to match elements in the
    // GlintOutputXML.GLINT namespace.
    factory.setNamespaceAware(true)
    val doc = factory.newDocumentBuilder.parse(new InputSource(new StringReader(xml.toString)))
    def elements(name: String) = {
      val nodes = doc.getElementsByTagNameNS(GlintOutputXML.GLINT, name)
      (0 until nodes.getLength).map(i => nodes.item(i).asInstanceOf[org.w3c.dom.Element])
    }
    // Only color elements with an id are definitions. The id-to-rgb map then resolves each text's
    // color attribute, and an id that is not in the map throws.
    val rgb = elements("color").filter(_.hasAttribute("id")).map(e => e.getAttribute("id") -> e.getAttribute("rgb").toInt).toMap
    val texts = elements("text").map(e => e.getTextContent -> rgb(e.getAttribute("color"))).toMap
    assertEquals(Map("one" -> Color.BLUE.getRGB, "two" -> Color.GREEN.getRGB), texts)
  }

  @Test def theStreamPrinterPrintsEveryPageOnThePaperOfTheDocument() {
    val f = File.createTempFile("print", ".glint")
    writeEye(f, false)
    val ps = new ByteArrayOutputStream
    // The attribute set starts empty and the printer fills it, so the asserts read what it chose
    // from the document: A4, portrait, pages 1 to 3, and the caption as job name.
    val attrs = new HashPrintRequestAttributeSet
    val in = new FileInputStream(f)
    try new GlintStreamPrinter().printNonInteractive(postScript(ps), in, attrs, null) finally in.close()
    assertEquals(3, pageCount(ps))
    assertEquals(MediaSizeName.ISO_A4, attrs.get(classOf[Media]))
    assertEquals(OrientationRequested.PORTRAIT, attrs.get(classOf[OrientationRequested]))
    assertEquals(new PageRanges(1, 3), attrs.get(classOf[PageRanges]))
    assertEquals("Sample", attrs.get(classOf[JobName]).asInstanceOf[JobName].getValue)
  }

  /** The AWT viewer's Print: its canvas goes to the named printer through CanvasPrinter14. */
  @Test def theAwtCanvasPrintsItsDocumentThroughTheCanvasPrinter() {
    val f = File.createTempFile("canvas", ".glint")
    writeEye(f, false)
    val canvas = new AWTGlintCanvas
    canvas.read(f)
    val ps = new ByteArrayOutputStream
    val service = postScript(ps)
    // The registered lookup offers only the stream service, so the printer named in PRINTER_NAME
    // can be found among the services.
    PrintServiceLookup.registerServiceProvider(new PrintServiceLookup {
      def getPrintServices(flavor: DocFlavor, attrs: AttributeSet) = Array[PrintService](service)
      def getPrintServices() = Array[PrintService](service)
      def getMultiDocPrintServices(flavors: Array[DocFlavor], attrs: AttributeSet) = Array[MultiDocPrintService]()
      def getDefaultPrintService() = null
    })
    val props = new Properties
    props.setProperty(CanvasPrinter14.PRINTER_NAME, service.getName)
    props.setProperty(CanvasPrinter14.SHOW_RANGE_DIALOG, "No")
    assertTrue(new CanvasPrinter14().print(canvas, props, null))
    assertEquals(3, pageCount(ps))
  }

  @Test def anAwtPolygonDrawnThroughAGlintKeepsOnlyItsOwnPoints() {
    val image = new BufferedImage(100, 60, BufferedImage.TYPE_INT_ARGB)
    val g = new GraphicsToGlint(new GlintGraphics2D(image.createGraphics()), new java.awt.Rectangle(0, 0, 100, 60))
    g.setColor(java.awt.Color.RED)
    val triangle = new java.awt.Polygon // its arrays have room for four points
    // Only three points are added, so npoints is 3 while the arrays keep a spare slot. Filling a
    // spare (0,0) as well would widen the shape over (40,10).
    Seq((50, 0), (100, 0), (100, 50)).foreach { case (x, y) => triangle.addPoint(x, y) }
    g.fillPolygon(triangle)
    assertEquals(java.awt.Color.RED.getRGB, image.getRGB(90, 10))
    assertEquals(0, image.getRGB(40, 10))
  }

  @Test def aCopyPaintsInItsParentsColourAtTheSumOfTheirOffsets() {
    val image = new BufferedImage(100, 60, BufferedImage.TYPE_INT_ARGB)
    val g = new GraphicsToGlint(new GlintGraphics2D(image.createGraphics()), new java.awt.Rectangle(0, 0, 100, 60))
    g.setColor(java.awt.Color.RED)
    // The offsets add up, 20+30 by 10+20, which puts the child's origin at (50,30).
    g.translate(20, 10)
    val child = g.create()
    child.translate(30, 20)
    child.fillRect(0, 0, 10, 10) // pixels 50-60, 30-40
    child.dispose()
    assertEquals(java.awt.Color.RED.getRGB, image.getRGB(55, 35))
    // (35,25) lies in the square that the child's offset alone would give, 30-40 by 20-30, so it
    // stays blank only if the parent's offset was added too.
    assertEquals(0, image.getRGB(35, 25))
  }

  @Test def aTextWhoseStringIsEmptyLeavesTheRestOfThePageAtItsSize() {
    val image = new BufferedImage(100, 60, BufferedImage.TYPE_INT_ARGB)
    val g = new GlintGraphics2D(image.createGraphics())
    val red = g.defineColor(Color.RED)
    g.defineString()
    g.drawText(g.defineFont(Font.newInstance("Serif", 0, 240)), red, 200, 200, 1, "\uE000") // a string never set
    // A rectangle 400 units wide covers 20 pixels, so red at (10,10) and blank at (30,30) show
    // that the unset text left the scale unchanged.
    g.drawRect(g.definePen(Pen.NONE), red, 0, 0, 400, 400) // pixels 0-20
    assertEquals(List(java.awt.Color.RED.getRGB, 0), List(image.getRGB(10, 10), image.getRGB(30, 30)))
  }

  /** The components of a kind in the Viewer's frame. */
  private def find[T](c: Container, k: Class[T]): Seq[T] = c.getComponents.toSeq.flatMap { x =>
    (if (k.isInstance(x)) Seq(k.cast(x)) else Seq()) ++ (x match { case cc: Container => find(cc, k); case _ => Seq() })
  }

  /** The Viewer tests need a display (xvfb-run -a), as WizardTest does. */
  @Test def theViewerOpensAndPagesASplitPartWithoutContents() {
    // The test is skipped, not failed, when there is no display.
    assumeFalse(GraphicsEnvironment.isHeadless)
    val dir = Files.createTempDirectory("viewer").toFile
    val f = new File(dir, "report.glint")
    writeEye(f, true)
    // Splitting into the same folder names each part after the source and its entry.
    GlintSplitter.splitToDir(f, 1, dir)
    val viewer = new Viewer
    try {
      viewer.loadFile(new File(dir, "report-Intro.glint")) // pages 1-2, no table of contents
      val nav = find(viewer.getFrame, classOf[JNavigationPanel]).head.getNavigation
      assertEquals(2, nav.getPageCount)
      // next() returns true when it moves on, here from page 1 to page 2.
      assertTrue(nav.next())
      assertEquals(2, nav.getPageNo)
      assertNull(find(viewer.getFrame, classOf[JTree]).head.getModel)
    } finally { viewer.getFrame.dispose(); dir.listFiles.foreach(_.delete()); dir.delete() }
  }

  @Test def theViewerScrollsOverTheWholeA4PageOnceItIsPaintedAt100And200Percent() {
    assumeFalse(GraphicsEnvironment.isHeadless)
    val f = File.createTempFile("page", ".glint")
    writeEye(f, true)
    val viewer = new Viewer
    try {
      viewer.loadFile(f)
      // The page canvas is the scroll pane view that is not the contents tree.
      val canvas = find(viewer.getFrame, classOf[JScrollPane]).map(_.getViewport.getView).filterNot(_.isInstanceOf[JTree]).head
      // The canvas is painted once into a scratch image before its preferred size is read.
      canvas.paint(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).createGraphics())
      assertEquals(new Dimension(595, 841), canvas.getPreferredSize) // 11906 x 16838 twentieths
      // At 200% both sides double: 1190 by 1682 against 595 by 841.
      find(viewer.getFrame, classOf[JComboBox[_]]).head.setSelectedIndex(4) // 200%
      assertEquals(new Dimension(1190, 1682), canvas.getPreferredSize)
    } finally { viewer.getFrame.dispose(); f.delete() }
  }

  /** The Viewer with Graphics2D unticked reads its page onto a GlintGraphics. */
  @Test def thePlainRendererDrawsRoundedShapesPolygonsJustifiedAndRotatedTextAndRtf() {
    val bytes = new ByteArrayOutputStream
    val g = new GlintOutput(bytes)
    g.init(11906, 16838, 1)
    val font = g.defineFont(Font.newInstance("Serif", 0, 240))
    val (red, black, none) = (g.defineColor(Color.RED), g.defineColor(Color.BLACK), g.definePen(Pen.NONE))
    g.drawRoundRect(none, red, 0, 0, 2000, 2000, 400, 400) // pixels 0-100
    g.drawEllipse(none, red, 2000, 0, 2000, 2000) // 100-200
    g.drawPolygon(g.definePen(Pen.newInstance(Color.BLACK, 20)), red, Array(4000, 6000, 6000), Array(0, 0, 2000))
    g.drawJustifiedText(font, black, 0, 3000, 6000, "a b") // "b" ends at 300
    g.drawRotatedText(font, black, 7000, 3000, 1, 90, "upward text") // up from (350,150)
    g.drawRTF(0, 4000, 6000, 2000, "{\\rtf1 Some text}") // from (0,200)
    g.flush()
    val image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB)
    // GlintGraphics is the plain renderer, drawing at 20 units per pixel into a 400 by 300 image.
    GlintInput.read(new ByteArrayInputStream(bytes.toByteArray), true, new GlintGraphics(image.createGraphics()))
    // A box counts as inked when any of its pixels differs from 0, the image's starting
    // transparent value.
    def inked(x0: Int, y0: Int, x1: Int, y1: Int) = (for (x <- x0 until x1; y <- y0 until y1) yield image.getRGB(x, y)).exists(_ != 0)
    val rgb = java.awt.Color.RED.getRGB
    // The points come in pairs: the rounded rectangle's inside and its cut-off corner, the
    // ellipse's inside and a point just within its bounding-box corner, and the triangle's filled
    // half and its empty half.
    assertEquals(List(rgb, 0, rgb, 0, rgb, 0), List((50, 50), (1, 1), (150, 50), (103, 3), (290, 10), (210, 90)).map(p => image.getRGB(p._1, p._2)))
    assertTrue(inked(280, 130, 300, 150))
    // Justification pushes "a" to the left edge and "b" to the right, so the middle band stays
    // empty.
    assertFalse(inked(30, 130, 270, 150))
    // The rotated text rises from (350,150), so its ink lies above that point.
    assertTrue(inked(330, 70, 370, 120))
    // The RTF text lies inside its box from (0,200).
    assertTrue(inked(0, 200, 300, 240))
  }
}
