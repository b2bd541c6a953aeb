package com.alvator.ui.wizard

import java.awt.GraphicsEnvironment
import javax.swing.{JButton, JFrame, JLabel, JPanel}
import org.junit.Test
import org.junit.Assert._
import org.junit.Assume.assumeFalse

class WizardTest {
  class Page(name: String, next: String, complete: Boolean) extends WizardPage(name, next) {
    override def isPageComplete() = complete
  }

  private def wizard(finishOk: Boolean) = {
    val w = new Wizard("W") { override def performFinish() = finishOk }
    val a = new Page("a", "b", false); val b = new Page("b", null, true)
    Seq(a, b).foreach { p => w.m_Pages.add(p); p.setWizard(w) }
    (w, a, b)
  }

  @Test def nextFollowsTheNamedPageWithoutRequiringCompletenessAndFinishNeedsEveryPage() {
    val (w, a, b) = wizard(true)
    assertSame(a, w.getStartingPage)
    assertSame(b, a.getNextPage)
    assertTrue(a.canFlipToNextPage)
    assertFalse(b.canFlipToNextPage)
    assertFalse(w.canFinish)
  }

  @Test def dialogFinishMarksTheWizardFinishedOnlyWhenPerformFinishSucceeds() {
    assumeFalse(GraphicsEnvironment.isHeadless)
    for (ok <- Seq(true, false)) {
      val (w, a, b) = wizard(ok)
      val dlg = new WizardDialog(null.asInstanceOf[JFrame], w) { override def updateButtons() {} }
      dlg.getContentPane.getComponents // built
      def press(n: String) = findButton(dlg.getContentPane, n).doClick()
      press("next")
      assertSame(b, dlg.getCurrentPage)
      assertSame(a, b.getPreviousPage)
      press("finish")
      assertEquals(ok, w.isFinished)
      dlg.dispose()
    }
  }

  @Test def theDialogStaysWithinTheScreen() {
    assumeFalse(GraphicsEnvironment.isHeadless)
    val (w, a, _) = wizard(true)
    a.getComponent.asInstanceOf[JPanel].add(new JLabel("wide " * 2000))
    // the size the dialog sets (the X server may still report the packed size back a moment later)
    val asked = new java.awt.Dimension
    val dlg = new WizardDialog(null.asInstanceOf[JFrame], w) {
      override def setSize(width: Int, height: Int) { asked.setSize(width, height); super.setSize(width, height) }
    }
    val screen = dlg.getGraphicsConfiguration.getBounds
    assertTrue(asked.toString, asked.width <= screen.width && asked.height <= screen.height)
    dlg.dispose()
  }

  private def findButton(c: java.awt.Container, name: String): JButton =
    c.getComponents.collectFirst {
      case b: JButton if b.getName == name => b
      case k: java.awt.Container if findButton(k, name) != null => findButton(k, name)
    }.orNull
}
