/*
 * Checks that the starting page of AddFileTypeWizard completes only when the RepositoryTree
 * selection is a folder, and that after finishing, the wizard reports that folder as the chosen
 * parent.
 */
package com.alvator.arch.wizard

import com.alvator.arch.repository.{FileType, RepositoryTree}
import com.alvator.repository.BasicRepository
import com.alvator.repository.local.LocalFileSystem
import org.junit.Test
import org.junit.Assert._

class AddFileTypeWizardTest {
  @Test def onlyAFolderCanBeTheParent() {
    val r = new BasicRepository
    val fs = new LocalFileSystem(java.nio.file.Files.createTempDirectory("addtype").toFile)
    r.addFileSystem(fs)
    val folder = fs.getRoot.createFolder("data")
    val file = folder.createData("a.ds")
    val wiz = new AddFileTypeWizard(r, new FileType("DS", "ds", null, null) {})
    val page = wiz.getStartingPage
    // The tree is the first child of the page panel, wrapped in a scroll pane.
    val tree = page.getComponent.asInstanceOf[javax.swing.JPanel].getComponent(0)
      .asInstanceOf[javax.swing.JScrollPane].getViewport.getView.asInstanceOf[RepositoryTree]
    tree.setSelection(file)
    // A file cannot be the parent, so the page stays incomplete.
    assertFalse(page.isPageComplete)
    tree.setSelection(folder)
    assertTrue(page.isPageComplete)
    assertTrue(wiz.performFinish())
    assertSame(folder, wiz.getSelectedParent)
  }
}
