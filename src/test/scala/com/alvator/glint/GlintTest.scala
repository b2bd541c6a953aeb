package com.alvator.glint

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, File, FileInputStream, FileOutputStream}
import java.nio.file.Files
import javax.imageio.ImageIO
import javax.imageio.stream.MemoryCacheImageInputStream

import com.alvator.glint.midp.GlintIndexer
import com.alvator.glint.splitter.GlintSplitter
import org.junit.Test
import org.junit.Assert._

class GlintTest {
  /** Three pages, with table-of-contents entries "Intro" at page 1 and "Data" at page 3 when withToc. */
  private def writeEye(file: File, withToc: Boolean) {
    val os = new FileOutputStream(file)
    val eye = new EyeWriter("Sample", os, false)
    for (n <- 1 to 3) {
      val g = eye.newPage()
      g.init(200, 100, 1)
      val font = g.defineFont(Font.newInstance("Serif", 0, 200))
      g.drawText(font, g.defineColor(Color.BLACK), 10, 20, 1, "Page " + n)
      g.flush()
    }
    if (withToc) {
      val root = new TOC()
      new TOC(root, "Intro", 1, 0, 0)
      new TOC(root, "Data", 3, 0, 0)
      eye.setTick(root)
    }
    eye.close()
    os.close()
  }

  private def read(f: File) = { val in = new FileInputStream(f); try new EyeReader(in) finally in.close() }

  @Test def anEyeDocumentIsReadBackWithItsPagesAndTableOfContents() {
    val f = File.createTempFile("sample", ".glint")
    writeEye(f, true)
    val eye = read(f)
    assertEquals(3, eye.getPageCount)
    assertEquals("Sample", EyeReader.getCaption(f))
    assertEquals(2, eye.getTick.getChildCount)
  }

  @Test def theSplitterWritesOneDocumentPerContentsEntryAndNoneWithoutContents() {
    val dir = Files.createTempDirectory("split").toFile
    val f = new File(dir, "report.glint")
    writeEye(f, true)
    val out = new File(dir, "out")
    GlintSplitter.main(Array("-level", "1", "-out", out.getPath, f.getPath))
    val parts = out.listFiles.map(_.getName).sorted // "Data" (page 3) before "Intro" (pages 1-2)
    assertEquals(2, parts.length)
    assertEquals(List(1, 2), parts.toList.map(p => read(new File(out, p)).getPageCount))

    val bare = new File(dir, "bare.glint")
    writeEye(bare, false)
    val out2 = new File(dir, "out2")
    out2.mkdirs()
    GlintSplitter.splitToDir(bare, 1, out2)
    assertEquals(0, out2.listFiles.length)
  }

  @Test def theIndexerWritesAnIndexPageAndImageIOReadsItAsAnImage() {
    val dir = Files.createTempDirectory("index").toFile
    writeEye(new File(dir, "a.glint"), true)
    val index = new File(dir.getParentFile, dir.getName + "-index.glint")
    GlintIndexer.main(Array("http://localhost/reports", dir.getPath, index.getPath))
    assertEquals(1, read(index).getPageCount)
    val image = ImageIO.read(index)
    assertNotNull(image)
    assertTrue(image.getWidth > 0)
  }
}
