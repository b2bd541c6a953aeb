/*
 * Checks four Swing helpers against small instances built in the test: the default list renderer,
 * the folder a new file chooser opens in, the row FormPanel gives a field added after its buttons,
 * and a boolean table renderer that must not carry one cell's selection colour into the next.
 */
package com.alvator.v2.swing

import java.io.File
import javax.swing.{Icon, JLabel, JList}

import com.alvator.ui.IRenderable
import org.junit.Test
import org.junit.Assert._

class ElxSwingTest {
  @Test def defaultRendererShowsTheNameAndIconOfARenderable() {
    val icon = new javax.swing.ImageIcon(new java.awt.image.BufferedImage(4, 4, 2))
    val item = new IRenderable { def getName = "sales"; def getIcon: Icon = icon }
    // Row 0 is asked for, neither selected nor focused; the cast holds only because the default
    // renderer hands back a JLabel.
    val label = ElxListCellRenderer.defaultRenderer()
      .getListCellRendererComponent(new JList[Object](), item, 0, false, false).asInstanceOf[JLabel]
    assertEquals("sales", label.getText)
    assertSame(icon, label.getIcon)
  }

  @Test def aNewChooserOpensInTheRememberedFolderItself() {
    // Both sides are made canonical so that "." and the absolute path of the same folder compare
    // equal.
    assertEquals(new File(".").getCanonicalFile, new ElxFileChooser().peer.getCurrentDirectory.getCanonicalFile)
  }

  @Test def aFieldAddedAfterTheButtonsTakesTheNextRow() {
    val form = new FormPanel
    form.addButtons(new scala.swing.Button("OK"))
    val field = new scala.swing.TextField
    form.add("Name:", field)
    // The buttons take row 0, so the field must land on gridy 1 instead of sharing the buttons'
    // row.
    assertEquals(1, form.layout(field).gridy)
  }

  @Test def anUnselectedCellAfterASelectedOneTakesTheTableBackground() {
    val table = new javax.swing.JTable(3, 1)
    val renderer = new ElxBooleanCellRenderer
    // Rendering a selected cell first sets the selection background on the reused component; the
    // unselected call below must replace it with the table's own background.
    renderer.getTableCellRendererComponent(table, java.lang.Boolean.TRUE, true, false, 0, 0)
    renderer.getTableCellRendererComponent(table, java.lang.Boolean.TRUE, false, false, 2, 0)
    assertEquals(table.getBackground, renderer.getBackground)
  }
}
