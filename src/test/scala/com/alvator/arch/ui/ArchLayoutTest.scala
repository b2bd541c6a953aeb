/*
 * Tests ArchLayout's named-component rules: fields placed to the right of the wider of two labels,
 * stretched to the container's right edge and stacked with a gap, with each label centred on its
 * field, and a component positioned only along an axis that has a rule.
 */
package com.alvator.arch.ui

import javax.swing.{JLabel, JPanel}

import org.junit.Test
import org.junit.Assert._

class ArchLayoutTest {
  @Test def labelledFieldsLineUpRightOfTheWidestLabelAndStretchToTheRightEdge() {
    val layout = new ArchLayout
    val p = new JPanel(layout)
    val name = layout.addLabelledField(p, "name")
    val desc = layout.addField(p, "description", new JLabel("A much longer label:"))
    layout.stickTop("name")
    // The name field's left edge sits 10 pixels past the wider of the two labels, which is the
    // description label.
    layout.putRight("name", "name-label,description-label", 10)
    // The description field starts 5 pixels below the bottom of the name field.
    layout.alignBelow("description", "name", 5)
    val pref = layout.preferredLayoutSize(p)
    p.setSize(400, 200)
    p.doLayout()
    val longLabel = p.getComponents.find(_.getName == "description-label").get
    assertEquals(longLabel.getPreferredSize.width + 10, name.getX)
    assertEquals(name.getX, desc.getX)
    // In a 400-wide panel the field's right edge lands at 400, so the field stretches to the
    // container's edge.
    assertEquals(400, name.getX + name.getWidth)
    assertEquals(name.getY + name.getHeight + 5, desc.getY)
    // The label and field centres agree within 1 pixel.
    assertEquals(desc.getY + desc.getHeight / 2, longLabel.getY + longLabel.getHeight / 2, 1)
    assertTrue(pref.width >= name.getX + name.getPreferredSize.width)
    // The preferred height ends exactly at the bottom of the lowest field.
    assertEquals(desc.getY + desc.getHeight, pref.height)
  }

  @Test def anAxisWithoutARuleStaysAtTheContainerEdgeUntilARulePlacesIt() {
    val layout = new ArchLayout
    val p = new JPanel(layout)
    val label = new JLabel("Right")
    label.setName("r")
    p.add(label)
    layout.stickRight("r", 3)
    p.setSize(200, 100)
    p.doLayout()
    val pref = label.getPreferredSize
    // With only stickRight(3) in a 200-wide panel, x is 197 minus the label width, and y stays at
    // 0.
    assertEquals(new java.awt.Rectangle(197 - pref.width, 0, pref.width, pref.height), label.getBounds())
    layout.stickBottom("r")
    p.doLayout()
    // stickBottom then moves y to 100 minus the label height while x stays the same.
    assertEquals(new java.awt.Rectangle(197 - pref.width, 100 - pref.height, pref.width, pref.height), label.getBounds())
  }
}
