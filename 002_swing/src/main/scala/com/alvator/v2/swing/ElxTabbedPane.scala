/*
 * Tracks the current page of a tabbed pane, calling setCurrent(false) on the tab that loses the
 * selection and setCurrent(true) on the one that gains it; content that isn't a TabItem leaves no
 * current tab.
 */
package com.alvator.v2.swing
import scala.swing._
import scala.swing.event._

class ElxTabbedPane extends TabbedPane {
  import ElxTabbedPane._
  
  private var _currentTab: Option[TabItem] = None
  
  listenTo(selection)
  reactions += {
    case e: SelectionChanged => {
      _currentTab.foreach(_.setCurrent(false))
      try {
        _currentTab = selection.page.content match {
          case item : TabItem => Some(item)
          case _ => None
        }
        _currentTab.foreach(_.setCurrent(true))
      } catch {
        // Any failure while reading the selected page leaves no tab current.
        case e: Exception => _currentTab = None
      }
    }
  }
  
  def addTabs(tabs: List[Component with TabItem]): Unit = {
    val noSel = pages.isEmpty
    pages ++= tabs.map(t => new TabbedPane.Page(t.title, t, t.tip))
    if (noSel && tabs.size > 0) {
      _currentTab = Some(tabs(0))
      tabs(0).setCurrent(true)
    }
  }
  
  def tabCount: Int = pages.size
  
  def removeTabAt(idx: Int): Unit = {
    pages.remove(idx);
  }
  
  def save(): Unit = {
    _currentTab.foreach{t => 
    // Switching off and then on makes the current tab run its setCurrent handling again.
    t.setCurrent(false)
    t.setCurrent(true)
    }
  }
}

object ElxTabbedPane {
  trait TabItem {
    def title(): String
    def tip(): String
    def setCurrent(b: Boolean): Unit
  }
}
