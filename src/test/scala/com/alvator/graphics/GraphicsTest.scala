package com.alvator.graphics

import java.awt.{Color, Font, Rectangle, RenderingHints}
import java.awt.font.FontRenderContext
import java.awt.image.BufferedImage

import com.alvator.graphics.text.TextBuilder
import org.junit.Test
import org.junit.Assert._

class GraphicsTest {
  private def canvas(w: Int, h: Int) = {
    val img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics()
    g.setColor(Color.WHITE); g.fillRect(0, 0, w, h)
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF)
    (img, g)
  }
  private def rgb(img: BufferedImage, x: Int, y: Int) = img.getRGB(x, y) & 0xffffff

  @Test def boxPaintsBackgroundInsideAndBorderOnTheEdge() {
    val (img, g) = canvas(100, 100)
    val box = new GRectangle(new Rectangle(10, 10, 80, 60))
    box.setBackground(Color.YELLOW)
    box.setBorder(BorderStyle.get("Solid"), 4, Color.BLUE, GRectangle.ALL)
    box.draw(g)
    assertEquals(0xffff00, rgb(img, 50, 40))
    assertEquals(0x0000ff, rgb(img, 11, 40))
    assertEquals(0xffffff, rgb(img, 5, 5))
    assertEquals(new Rectangle(14, 14, 72, 52), box.getChildRect)
  }

  @Test def textIsWrappedIntoLinesNoWiderThanTheBox() {
    val tb = new TextBuilder
    val s = "The quick brown fox jumps over the lazy dog and keeps running far away"
    tb.setDimension(100, 1000)
    tb.setText(s, new Font("Dialog", Font.PLAIN, 12))
    tb.buildLayouts(new FontRenderContext(null, true, true), 0)
    assertTrue(tb.getLineCount > 2)
    var next = 0
    for (i <- 0 until tb.getLineCount) {
      val line = tb.getTextLine(i)
      assertEquals(next, line.beginIndex)
      assertTrue(line.layout.getVisibleAdvance <= 100)
      next = line.endIndex
    }
    assertEquals(s.length, next)
  }

  @Test def clearedTextLaysOutNoLines() {
    val tb = new TextBuilder
    tb.setDimension(100, 100)
    tb.setText("", new Font("Dialog", Font.PLAIN, 12))
    tb.render(canvas(10, 10)._2, 0, 0, 0, false)
    assertEquals(0, tb.getLineCount)
  }

  private def arrowLine(g: java.awt.Graphics2D) = {
    val line = new GLine
    line.setLineStyle(BorderStyle.get("Solid")); line.setLineWidth(2)
    line.setLine(40, 50, 160, 50)
    line.setArrowStyle1(GLine.ARROW); line.setArrowStyle2(GLine.ARROW)
    line.setArrowWidth1(10); line.setArrowWidth2(10)
    line.setArrow1Color(Color.RED); line.setArrow2Color(Color.GREEN)
    line.draw(new GraphicsLineDrawable(g))
  }

  @Test def eachArrowTakesItsOwnColour() {
    val (img, g) = canvas(200, 100)
    arrowLine(g)
    assertEquals(0xff0000, rgb(img, 45, 50))
    assertEquals(0x00ff00, rgb(img, 155, 50))
  }

  @Test def arrowheadsEndOnTheLineEnds() {
    val (img, g) = canvas(200, 100)
    arrowLine(g)
    for (x <- (0 until 38) ++ (163 until 200); y <- 0 until 100) assertEquals(s"$x,$y", 0xffffff, rgb(img, x, y))
  }

  @Test def fullTurnIsAngleZero() {
    assertSame(Orientation.ANGLE_0, Orientation.get(360))
    assertSame(Orientation.ANGLE_90, Orientation.get(450))
  }
}
