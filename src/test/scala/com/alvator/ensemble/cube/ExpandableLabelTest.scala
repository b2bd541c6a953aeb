/*
 * Builds an expanded ExpandableLabel and counts its change events. The test checks that
 * setExpanded sets the state to its argument and notifies once for each of the two changes.
 */
package com.alvator.ensemble.cube

import java.awt.{Color, Font}

import org.junit.Test
import org.junit.Assert._

class ExpandableLabelTest {
  @Test def setExpandedFollowsItsArgumentAndNotifies() {
    val label = new ExpandableLabel(new Font("Dialog", Font.PLAIN, 12), Color.black, true, "2026")
    var changes = 0
    label.addChangeListener(new javax.swing.event.ChangeListener {
      def stateChanged(e: javax.swing.event.ChangeEvent) { changes += 1 }
    })
    assertTrue(label.isExpanded)
    label.setExpanded(false)
    assertFalse(label.isExpanded)
    label.setExpanded(true)
    assertTrue(label.isExpanded)
    assertEquals(2, changes)
  }
}
