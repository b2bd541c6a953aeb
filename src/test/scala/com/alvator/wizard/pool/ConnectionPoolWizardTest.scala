package com.alvator.wizard.pool

import java.awt.{Component, Container}
import javax.swing.JTextField

import com.alvator.arch.DesignerSession
import org.junit.Test
import org.junit.Assert._

class ConnectionPoolWizardTest {
  /** Every pool setting must be a whole number before Finish, which parses them all; the expiry is a long. */
  @Test def theSettingsPageIsCompleteOnlyWithEveryFieldANumber() {
    val page = new ConnectionPoolWizard(new DesignerSession().folder).getPage(ConnectionPoolPage.PAGE_NAME)
    def field(c: Component, name: String): JTextField = c match {
      case t: JTextField if t.getName == name => t
      case k: Container => k.getComponents.iterator.map(field(_, name)).find(_ != null).orNull
      case _ => null
    }
    field(page.getComponent, "expiry").setText("3000000000")
    assertTrue(page.isPageComplete)
    field(page.getComponent, "maxstatement").setText("")
    assertFalse(page.isPageComplete)
  }
}
