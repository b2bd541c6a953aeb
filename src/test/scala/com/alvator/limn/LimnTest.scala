package com.alvator.limn

import java.awt.Color
import java.awt.image.BufferedImage

import com.alvator.limn.chart.{ChartWorld, NumberAxisValues, StringAxisValues}
import com.alvator.limn.chart.values.ColumnValues
import com.alvator.util.Point3d
import org.junit.Test
import org.junit.Assert._

class LimnTest {
  @Test def aColumnChartWorldIsPaintedThroughTheCanvas() {
    val heights = Array[Number](60.0, 140.0, 100.0)
    val world = new ChartWorld(new NumberAxisValues(heights, true, true), null,
      new StringAxisValues(Array[String]("a", "b", "c"), false, true), null)
    world.build()
    new ColumnValues("col", world, heights, 50, 100, 50, new ShadedColor(Color.BLUE)) // its columns join the world
    val canvas = new LimnCanvas(world)
    canvas.setSize(320, 240)
    canvas.setCameraPos(new Point3d(100, 100, 500))
    val image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.setColor(Color.WHITE); g.fillRect(0, 0, 320, 240)
    canvas.paint(g)
    g.dispose()
    val painted = for (x <- 0 until 320; y <- 0 until 240; c = new Color(image.getRGB(x, y)) if c.getBlue > c.getRed + 40) yield 1
    assertTrue("the blue columns are painted", painted.size > 50)
  }

  @Test def theGridLinesOnTheWallsAreNotHiddenBehindThem() {
    val heights = Array[Number](60.0, 140.0, 100.0)
    val world = new ChartWorld(new NumberAxisValues(heights, true, true), null,
      new StringAxisValues(Array[String]("a", "b", "c"), false, true), null)
    world.build()
    val canvas = new LimnCanvas(world)
    canvas.setSize(320, 240)
    canvas.setCameraPos(new Point3d(100, 100, 500))
    val image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    canvas.paint(g)
    g.dispose()
    val grid = for (x <- 0 until 320; y <- 0 until 240 if (image.getRGB(x, y) & 0xffffff) == 0x808080) yield 1
    assertTrue("grid pixels: " + grid.size, grid.size > 60)
  }

  @Test def eachTickIsListedOnceAndStaysSoAfterANewFormat() {
    val axis = new NumberAxisValues(Array[Number](60.0, 140.0, 100.0), true, true)
    def labels = (0 until axis.getPositionCount).map(axis.getPosition(_).label)
    assertEquals(Seq("0", "50", "100", "150", "200"), labels)
    axis.setFormat(java.text.NumberFormat.getIntegerInstance)
    assertEquals(Seq("0", "50", "100", "150", "200"), labels)
  }
}
