/*
 * Checks TabbedWizardPage: selecting a tab makes that tab's message the page message and fires
 * exit and enter on the tabs, and finishing the page finishes each tab in the order they were
 * added.
 */
package com.alvator.arch.wizard

import com.alvator.ui.TabComponent
import org.junit.Test
import org.junit.Assert._

import scala.collection.mutable.ListBuffer

class TabbedWizardPageTest {
  class Tab(name: String, log: ListBuffer[String]) extends TabComponent {
    override def getName = name
    def getMessage = name + " message"
    def performFinish() { log += "finish " + name }
    override def entered() { log += "enter " + name }
    override def exited() { log += "exit " + name }
  }

  @Test def finishingThePageFinishesEveryTabAndSwitchingMovesTheMessage() {
    val log = ListBuffer[String]()
    val page = new TabbedWizardPage("p", null)
    page.addTab(new Tab("a", log))
    page.addTab(new Tab("b", log))
    val tabs = page.getComponent.asInstanceOf[javax.swing.JPanel].getComponent(0).asInstanceOf[javax.swing.JTabbedPane]
    // Selects tab b, which exits a and enters b.
    tabs.setSelectedIndex(1)
    assertEquals("b message", page.getMessage)
    assertTrue(page.performFinish())
    // a is entered before any switch, exited when b is selected, and then finishing runs a before
    // b.
    assertEquals(List("enter a", "exit a", "enter b", "finish a", "finish b"), log.toList)
  }
}
