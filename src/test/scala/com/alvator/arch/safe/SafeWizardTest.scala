/*
 * Tests SafeWizard end to end: adding a safe under a folder, with the page completing only once
 * both password fields match, then opening the new safe in a SafePanel through a proxied
 * IViewModel and saving text into it. A second wizard over the saved file takes the old password,
 * renames the file and sets a new password, and the renamed file is then unlocked with the new
 * password to read the saved property. The helpers find text fields by component name and fill
 * them on the wizard's starting page.
 */
package com.alvator.arch.safe

import java.awt.{Component, Container}
import java.lang.reflect.{InvocationHandler, Method, Proxy}
import javax.swing.text.JTextComponent

import com.alvator.arch.{Elixir, IViewModel}
import com.alvator.arch.repository.RepositoryExplorer
import com.alvator.ui.wizard.{IWizardContainer, IWizardPage}
import com.alvator.v2.repository.{FileObject, FileUtil, Repository}
import com.alvator.repository.BasicRepository
import com.alvator.repository.local.LocalFileSystem
import org.junit.Test
import org.junit.Assert._

class SafeWizardTest {
  /**
   * Depth-first search for the first text component with the given name, or null when none is
   * found.
   */
  def field(c: Component, name: String): JTextComponent = c match {
    case t: JTextComponent if t.getName == name => t
    case p: Container => p.getComponents.iterator.map(field(_, name)).find(_ != null).orNull
    case _ => null
  }

  /**
   * Gives the wizard a container whose current page is the starting page and whose updates do
   * nothing, then fills each named field.
   */
  def fill(wiz: SafeWizard, values: (String, String)*): IWizardPage = {
    val page = wiz.getStartingPage
    wiz.setContainer(new IWizardContainer {
      def getCurrentPage = page; def updateButtons() {}; def updateMessage() {}
    })
    for ((n, v) <- values) field(page.getComponent, n).setText(v)
    page
  }

  @Test def aSafeIsAddedOpenedSavedThenRenamedUnderANewPassword() {
    val r = new BasicRepository
    val fs = new LocalFileSystem(java.nio.file.Files.createTempDirectory("safe").toFile)
    r.addFileSystem(fs)
    val folder = fs.getRoot.createFolder("secrets")
    var opened: SafePanel = null
    // A dynamic proxy returns null for every IViewModel call, but on openFile it also builds the
    // SafePanel view for the file so the test can reach it.
    val vm = Proxy.newProxyInstance(getClass.getClassLoader, Array(classOf[IViewModel]), new InvocationHandler {
      def invoke(p: Object, m: Method, args: Array[Object]) = {
        if (m.getName == "openFile") opened = new SafeFileType().createView(args(0).asInstanceOf[FileObject]).asInstanceOf[SafePanel]
        null
      }
    }).asInstanceOf[IViewModel]
    Elixir.registerInstance(classOf[Repository], r)
    Elixir.registerInstance(classOf[RepositoryExplorer], new RepositoryExplorer)
    Elixir.registerInstance(classOf[IViewModel], vm)
    try {
      val add = new SafeWizard(folder)
      // pass2 is one character short of pass, so the page must stay incomplete until the next
      // fix-up of that field.
      val page = fill(add, "name" -> "keys", "pass" -> "s3cret", "pass2" -> "s3cre")
      assertFalse(page.isPageComplete)
      field(page.getComponent, "pass2").setText("s3cret")
      assertTrue(page.isPageComplete)
      assertTrue(add.performFinish())
      val safe = folder.getChild("keys.safe")
      val text = opened.getComponent.asInstanceOf[javax.swing.JScrollPane].getViewport.getView.asInstanceOf[JTextComponent]
      assertEquals("", text.getText)
      // Text in properties form, so after saving, the property db reads as pw.
      text.setText("db=pw")
      opened.save()

      // The second wizard is built over the existing file, so it also asks for the old password.
      val edit = fill(new SafeWizard(safe), "name" -> "vault", "old" -> "s3cret", "pass" -> "n3w", "pass2" -> "n3w")
      assertTrue(edit.isPageComplete)
      edit.getWizard.performFinish()
      // keys.safe must no longer exist after the rename.
      assertNull(folder.getChild("keys.safe"))
      // A fresh Safe built from the raw file bytes, so unlocking it with n3w proves the content
      // was rewritten under the new password.
      val locked = new Safe(FileUtil.getBytes(folder.getChild("vault.safe")))
      locked.unlock("n3w")
      assertEquals("pw", locked.getProperties.getProperty("db"))
    } finally {
      Elixir.registerInstance(classOf[IViewModel], null)
      Elixir.registerInstance(classOf[RepositoryExplorer], null)
    }
  }
}
