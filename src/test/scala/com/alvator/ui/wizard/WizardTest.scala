/*
 * Builds a two-page wizard, a then b, and checks page flipping, finish rules and the dialog. The
 * dialog checks need a display: pressing next and finish by button name, and the size of a shown
 * dialog whose page is too wide for the screen.
 */
package com.alvator.ui.wizard

import java.awt.{Dimension, GraphicsEnvironment, Toolkit}
import javax.swing.{JButton, JFrame, JLabel, JPanel, SwingUtilities}
import org.junit.Test
import org.junit.Assert._
import org.junit.Assume.assumeFalse

class WizardTest {
  /**
   * A page whose completeness is fixed at construction; next names the page that follows, and null
   * means none.
   */
  class Page(name: String, next: String, complete: Boolean) extends WizardPage(name, next) {
    override def isPageComplete() = complete
  }

  private def wizard(finishOk: Boolean) = {
    val w = new Wizard("W") { override def performFinish() = finishOk }
    val a = new Page("a", "b", false); val b = new Page("b", null, true)
    // Pages go straight into m_Pages, and each is linked back to the wizard.
    Seq(a, b).foreach { p => w.m_Pages.add(p); p.setWizard(w) }
    (w, a, b)
  }

  @Test def nextFollowsTheNamedPageWithoutRequiringCompletenessAndFinishNeedsEveryPage() {
    val (w, a, b) = wizard(true)
    assertSame(a, w.getStartingPage)
    assertSame(b, a.getNextPage)
    // a is incomplete yet can flip, because it names a next page.
    assertTrue(a.canFlipToNextPage)
    assertFalse(b.canFlipToNextPage)
    // Finishing needs every page complete, and a is not.
    assertFalse(w.canFinish)
  }

  @Test def dialogFinishMarksTheWizardFinishedOnlyWhenPerformFinishSucceeds() {
    assumeFalse(GraphicsEnvironment.isHeadless)
    for (ok <- Seq(true, false)) {
      val (w, a, b) = wizard(ok)
      // updateButtons does nothing here, and finish is then pressed while a is still incomplete;
      // isFinished must equal what performFinish returned.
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

  @Test def theDialogIsShownAtTheSizeItSetsWithinTheScreen() {
    assumeFalse(GraphicsEnvironment.isHeadless)
    // a few openings: the X server used to report the packed size back now and then
    for (i <- 1 to 3) {
      val (w, a, _) = wizard(true)
      // 2000 repetitions make the page far wider than any screen, so the expected width below is
      // the screen's own.
      a.getComponent.asInstanceOf[JPanel].add(new JLabel("wide " * 2000))
      val dlg = new WizardDialog(null.asInstanceOf[JFrame], w)
      // setVisible blocks on a modal dialog, so it is posted to the event thread, and this thread
      // polls until the dialog is showing.
      SwingUtilities.invokeLater(new Runnable { def run() { dlg.setVisible(true) } }) // modal: returns on close
      while (!dlg.isShowing) Thread.sleep(10)
      Toolkit.getDefaultToolkit.sync(); Thread.sleep(300)
      var shown: Dimension = null
      // The size is read and the dialog cancelled on the event thread, where Swing state belongs.
      SwingUtilities.invokeAndWait(new Runnable { def run() { shown = dlg.getSize; dlg.cancel() } })
      assertEquals(new Dimension(dlg.getGraphicsConfiguration.getBounds.width, 460), shown)
    }
  }

  /**
   * Depth-first search for the first JButton with the given name. A container is searched twice,
   * once in the guard and once for the result, and null means no match.
   */
  private def findButton(c: java.awt.Container, name: String): JButton =
    c.getComponents.collectFirst {
      case b: JButton if b.getName == name => b
      case k: java.awt.Container if findButton(k, name) != null => findButton(k, name)
    }.orNull
}
