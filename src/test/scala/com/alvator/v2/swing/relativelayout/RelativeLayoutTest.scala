/*
 * Lays out a label and a text field with RelativeLayout constraints and checks the resulting
 * bounds and preferred size. It also checks that a pair of constraints depending on each other
 * makes layout fail.
 */
package com.alvator.v2.swing.relativelayout

import javax.swing.{JLabel, JPanel, JTextField}

import org.junit.Test
import org.junit.Assert._

import AttributeType._
import RelativeLayout.{Container => Parent}

class RelativeLayoutTest {
  @Test def aFieldGoesRightOfItsLabelAndStretchesToTheRightEdge() {
    val layout = new RelativeLayout
    val p = new JPanel(layout)
    val label = new JLabel("Name:")
    val field = new JTextField(10)
    p.add("label", label)
    p.add("field", field)
    // The constraints below place the label at x 0 and vertically centred on the field. The
    // field's left edge is set 10 past the label's right edge, its right edge is stretched to the
    // parent's right edge, and its top sits at 5.
    layout.addConstraint("label", Left, new AttributeConstraint(Parent, Left))
    layout.addConstraint("label", VerticalCenter, new AttributeConstraint("field", VerticalCenter))
    layout.addConstraint("field", Left, new AttributeConstraint("label", Right, 10))
    layout.addConstraint("field", Right, new AttributeConstraint(Parent, Right))
    layout.addConstraint("field", Top, new AttributeConstraint(Parent, Top, 5))
    // The preferred size is computed before the panel has any size, so it depends only on the
    // children's preferred sizes.
    val pref = layout.preferredLayoutSize(p)
    p.setSize(300, 100)
    p.doLayout()
    val lw = label.getPreferredSize.width
    // With a width of 300 and label width lw, the field starts at lw + 10 and is 300 - lw - 10
    // wide. Its height is its preferred height.
    assertEquals(new java.awt.Rectangle(lw + 10, 5, 300 - lw - 10, field.getPreferredSize.height), field.getBounds())
    assertEquals(0, label.getX)
    // Centring uses integer halves: label y = field y + field height / 2 - label height / 2.
    assertEquals(field.getY + field.getHeight / 2 - label.getHeight / 2, label.getY)
    // The preferred width adds the label, the gap of 10 and the field's preferred width; the
    // height adds the top offset of 5 to the field's height.
    assertEquals(new java.awt.Dimension(lw + 10 + field.getPreferredSize.width, 5 + field.getPreferredSize.height), pref)
  }

  @Test(expected = classOf[IllegalStateException]) def aCycleOfConstraintsIsAnError() {
    val layout = new RelativeLayout
    val p = new JPanel(layout)
    p.add("a", new JLabel("a"))
    p.add("b", new JLabel("b"))
    // The left edge of "a" hangs on the right edge of "b" and the other way round; the tops are
    // tied to the parent, so only the horizontal chain loops.
    for ((n, other) <- Seq("a" -> "b", "b" -> "a")) {
      layout.addConstraint(n, Left, new AttributeConstraint(other, Right))
      layout.addConstraint(n, Top, new AttributeConstraint(Parent, Top))
    }
    p.setSize(100, 100)
    // The exception is expected from laying out, not from adding the constraints.
    p.doLayout()
  }
}
