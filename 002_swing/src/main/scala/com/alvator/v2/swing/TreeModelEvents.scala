/*
 * A mix-in that keeps a list of TreeModelListeners and tells them when tree nodes are inserted,
 * removed or changed, or when the tree structure changes. Each public fire method builds a
 * TreeModelEvent with this object as its source. The event carries either a path plus child
 * indices and children, or only a path. It is passed to a private overload, which calls every
 * listener in registration order. All fire methods require the Swing event dispatch thread.
 */
package com.alvator.v2.swing

import javax.swing.event.{TreeModelEvent, TreeModelListener}
import javax.swing.tree.TreePath
import javax.swing.SwingUtilities
import scala.collection.mutable.ListBuffer

trait TreeModelEvents {
    /**
     * Duplicates are kept, so a listener added twice is notified twice; -= drops only the first
     * matching entry.
     */
    val listeners = new ListBuffer[TreeModelListener]
    
    def addTreeModelListener(tml : TreeModelListener) {
        listeners += tml
    }
    
    def removeTreeModelListener(tml : TreeModelListener) {
        listeners -= tml
    }
    
    def assertSwingThread {
        // require throws IllegalArgumentException when called from any thread other than the event
        // dispatch thread.
        require(SwingUtilities.isEventDispatchThread())
    }

    // Public Methods --------------------------------------------------------------------------------------------------
    
    def fireInsertedEvent(tp : TreePath, cidx : Array[Int], children : Array[Object]) {
        assertSwingThread
        val ev = new TreeModelEvent(this, tp, cidx, children)
        // The argument is a TreeModelEvent, so this call resolves to the private overload below
        // rather than recursing.
        fireInsertedEvent(ev)
    }
    
    def fireRemovedEvent(tp : TreePath, cidx : Array[Int], children : Array[Object]) {
        assertSwingThread
        val ev = new TreeModelEvent(this, tp, cidx, children)
        fireRemovedEvent(ev)
    }
    
    def fireChangedEvent(tp : TreePath, cidx : Array[Int], children : Array[Object]) {
        assertSwingThread
        val ev = new TreeModelEvent(this, tp, cidx, children)
        fireChangedEvent(ev)
    }

    def fireInsertedEvent(tp : TreePath) {
        assertSwingThread
        val ev = new TreeModelEvent(this, tp)
        fireInsertedEvent(ev)
    }
    
    def fireRemovedEvent(tp : TreePath) {
        assertSwingThread
        val ev = new TreeModelEvent(this, tp)
        fireRemovedEvent(ev)
    }
    
    def fireChangedEvent(tp : TreePath) {
        assertSwingThread
        val ev = new TreeModelEvent(this, tp)
        fireChangedEvent(ev)
    }

    def fireStructureChangedEvent(tp : TreePath) {
        assertSwingThread
        val ev = new TreeModelEvent(this, tp)
        fireStructureChangedEvent(ev)
    }
    
    /**
     * Only checks the thread; registered listeners are left in place.
     */
    def dispose() {
        assertSwingThread
    }
    
    // Private Methods -------------------------------------------------------------------------------------------------
    
    private def fireInsertedEvent(event : TreeModelEvent) {
        assertSwingThread
        listeners.foreach(l => l.treeNodesInserted(event))
    }
    
    private def fireRemovedEvent(event : TreeModelEvent) {
        assertSwingThread
        listeners.foreach(l => l.treeNodesRemoved(event))
    }
    
    private def fireChangedEvent(event : TreeModelEvent) {
        assertSwingThread
        listeners.foreach(l => l.treeNodesChanged(event))
    }
    
    private def fireStructureChangedEvent(event : TreeModelEvent) {
        assertSwingThread
        listeners.foreach(l => l.treeStructureChanged(event))
    }
}
