/*
 * Checks that SelectableCellEditor.select adds or removes a node together with every node beneath
 * it in the shared selection set, using a small in-memory TreeNode.
 */
package com.alvator.arch.repository

import com.alvator.repository.TreeNode
import org.junit.Test
import org.junit.Assert._

class SelectableCellEditorTest {
  /**
   * Test node whose children come from the varargs; it has no parent and returns null for every
   * adapter.
   */
  class Node(name: String, kids: Node*) extends TreeNode {
    def getName = name
    def getChildCount = kids.size
    def getChild(i: Int): TreeNode = kids(i)
    def getParent: TreeNode = null
    def isLeaf = kids.isEmpty
    def isHidden = false
    def getAdapter[T](c: Class[T]): T = null.asInstanceOf[T]
  }

  @Test def tickingAFolderTicksEverythingUnderItAndUntickingClearsIt() {
    val file = new Node("a.txt")
    val sub = new Node("sub", file)
    val other = new Node("b.txt")
    val root = new Node("fs", sub, other)
    val sel = new java.util.HashSet[TreeNode]()
    val ed = new SelectableCellEditor(new javax.swing.JTree(), new javax.swing.tree.DefaultTreeCellRenderer, sel)
    ed.select(sub, true)
    // Ticking sub adds sub and its child a.txt but neither the root nor b.txt.
    assertEquals(Set(sub, file), scala.collection.JavaConverters.asScalaSetConverter(sel).asScala.toSet)
    ed.select(root, false)
    // Unticking the root removes sub and a.txt by walking down from it, and b.txt was never
    // ticked, so the set ends empty.
    assertTrue(sel.isEmpty)
  }
}
