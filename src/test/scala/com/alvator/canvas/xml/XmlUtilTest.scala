/*
 * Saves a diagram that holds one box to a JDOM element and loads it back, checking the name, the
 * size and the box's rectangle. It also checks that a graph element with no version is refused
 * with an IOException. Box and BoxPolicy are the smallest diagram parts the round trip needs.
 */
package com.alvator.canvas.xml

import java.awt.Dimension

import com.alvator.canvas.corego.{Diagram, GO, RectGO}
import com.alvator.canvas.diagram.IPolicy
import com.alvator.canvas.geometry.RectangleEx
import com.alvator.canvas.graph.{Node, RelType}
import com.alvator.canvas.toolbox.IChoice
import org.junit.Test
import org.junit.Assert._

class Box extends RectGO

/**
 * Allows every parent and child, offers no connectors and no toolbox choices, and fixes the
 * diagram at 800 by 600 with an 8 by 8 grid.
 */
class BoxPolicy extends IPolicy {
  def isValidParent(p: Class[_ <: Node], c: Class[_ <: GO]) = true
  def getConnectors(s: Class[_ <: GO], t: Class[_ <: GO]) = new Array[GO](0)
  def getBackgroundIcon(d: Diagram) = null
  def getDiagramSize(d: Diagram) = new Dimension(800, 600)
  def getGridSize(d: Diagram) = new Dimension(8, 8)
  def getToolboxChoices = new Array[IChoice](0)
}

class XmlUtilTest {
  @Test def aDiagramSurvivesTheXmlRoundTrip() {
    val d = new Diagram("flow", new BoxPolicy)
    val box = new Box
    box.setRect(new RectangleEx(10, 20, 110, 70))
    // Owns makes the box a child of the diagram, and getChildArray returns it after loading.
    d.connectTo(box, RelType.Owns)

    // An empty map is passed as the second argument of the load.
    val back = XmlUtil.loadDiagramFromJDOM(XmlUtil.saveDiagramToJDOM(d), new java.util.HashMap[String, String]())

    assertEquals("flow", back.getName)
    assertEquals(new Dimension(800, 600), back.getDiagramSize)
    val kids = back.getChildArray
    assertEquals(1, kids.length)
    val r = kids(0).asInstanceOf[Box].getRect
    assertEquals((10, 20, 110, 70), (r.left, r.top, r.right, r.bottom))
  }

  @Test(expected = classOf[java.io.IOException]) def aGraphWithoutAVersionIsRefusedAsAnUnsupportedFormat() {
    XmlUtil.loadDiagramFromJDOM(new org.jdom2.Element("graph"), new java.util.HashMap[String, String]())
  }
}
