package com.peltanor.rss

import java.awt.Color
import java.awt.image.BufferedImage

import com.google.zxing.{BinaryBitmap, RGBLuminanceSource}
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.oned.rss.expanded.RSSExpandedReader
import org.junit.Test
import org.junit.Assert._

class RSSExpandedTest {
  private def paint(bar: RSSExpanded) = {
    val img = new BufferedImage(700, 200, BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics()
    g.setColor(Color.WHITE); g.fillRect(0, 0, 700, 200); g.translate(20, 10)
    val size = bar.paintBarcode(g)
    g.dispose()
    (img, size)
  }

  @Test def paintsASymbolThatReadsBackWithItsCheckCharacter() {
    val bar = new RSSExpanded
    bar.X = 2
    bar.setCode("(01)98898765432106(3202)012345(15)991231")
    val (img, size) = paint(bar)
    // 34 digits in 17 numeric pairs take 5 + 119 bits: 11 data characters and the check
    // character, six pairs of 49 modules between the two 2-module guards; bars 34 modules high.
    assertEquals((6 * 49 + 4) * 2, size.width)
    assertEquals(34 * 2, size.height)
    val px = img.getRGB(0, 0, 700, 200, null, 0, 700)
    val read = new RSSExpandedReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(new RGBLuminanceSource(700, 200, px))))
    assertEquals("(01)98898765432106(3202)012345(15)991231", read.getText)

    val stacked = new RSSExpanded(RSS.FORMAT_EXPANDED_STACKED)
    stacked.setCode("(01)98898765432106(3202)012345(15)991231")
    val (simg, ssize) = paint(stacked)
    // two pairs a row: three bar rows with two 3-module separators between them
    assertEquals(2 * 49 + 4, ssize.width)
    assertEquals(3 * 34 + 2 * 3, ssize.height)
    assertTrue((0 until ssize.width).exists(x => (simg.getRGB(20 + x, 10 + 34 + 34 / 2 + 3) & 0xffffff) == 0))
  }
}
