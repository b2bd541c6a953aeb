/*
 * Renders list cells by delegating to a DefaultListCellRenderer with the text from a supplied
 * function, then setting an icon when an icon function is given. The companion builds the default
 * variant, which takes name and icon from IRenderable values.
 */
package com.alvator.v2.swing

import java.awt.Component

import com.alvator.ui.IRenderable
import javax.swing.{DefaultListCellRenderer, Icon, JLabel, JList, ListCellRenderer}

/**
 * defaultRender that display IRenderable object name and icon
 */
object ElxListCellRenderer {

  def defaultRenderer() = new ElxListCellRenderer[Object](t => getString(t), Some(t => getIcon(t)))

  def getString(obj: Object) = {
    obj match {
      case r: IRenderable => r.getName
      // A non-renderable value shows String.valueOf, so null appears as "null".
      case obj => String.valueOf(obj)
    }
  }

  def getIcon(obj: Object): Icon = {
    obj match {
      case r: IRenderable => r.getIcon
      // Non-renderable values get a null icon, so no icon is drawn.
      case obj => null
    }
  }
}

class ElxListCellRenderer[T](fn: (T) => String, fnIcon: Option[T => Icon] = None) extends ListCellRenderer[Object] {

  val renderer: ListCellRenderer[Object] = new DefaultListCellRenderer

  override def getListCellRendererComponent(list: JList[_ <: Object], value: Object, index: Int, isSelected: Boolean, hasFocus: Boolean): Component = {
    val t = value.asInstanceOf[T]
    // The delegate receives fn's string in place of the raw value, so it displays that text.
    val ret = renderer.getListCellRendererComponent(list, fn(t), index, isSelected, hasFocus)

    fnIcon.foreach {
      fnI =>
        // The cast holds because DefaultListCellRenderer returns itself, a JLabel subclass.
        ret.asInstanceOf[JLabel].setIcon(fnI(t))
    }

    ret
  }
}
