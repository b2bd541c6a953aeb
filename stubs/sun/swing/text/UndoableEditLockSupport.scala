/*
 * Compile-time shim, never used at run time. Scala 2.11.12 does not see the JDK 17 package
 * sun.swing.text (module java.desktop), yet the Swing text classes name this interface among the
 * parents of AbstractDocument's undoable edit wrapper, so Zinc's dependency pass fails on the
 * missing class when Scala code extends a text component or document. This declares the same
 * interface for scalac alone: at run time java.desktop owns the package, so the JVM loads the
 * JDK's own interface and never this class file.
 */
package sun.swing.text

trait UndoableEditLockSupport extends javax.swing.undo.UndoableEdit {
  def lockEdit(): Unit
  def unlockEdit(): Unit
}
