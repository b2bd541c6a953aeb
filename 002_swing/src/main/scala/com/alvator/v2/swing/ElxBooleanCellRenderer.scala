package com.alvator.v2.swing

import java.awt.{Color, Component}
import javax.swing.border.EmptyBorder
import javax.swing.plaf.UIResource
import javax.swing.table.TableCellRenderer
import javax.swing.{JCheckBox, JTable, SwingConstants, UIManager}

/**
 * A check box renderer for boolean table cells.
 *
 */
class ElxBooleanCellRenderer extends JCheckBox with TableCellRenderer with UIResource {
  import ElxBooleanCellRenderer._

  {
    setHorizontalAlignment(SwingConstants.CENTER)
    setBorderPainted(true)
    setOpaque(true)
  }
  /**
   * {@inheritDoc}
   */
  def getTableCellRendererComponent(
    table: JTable,
    value: AnyRef,
    isSelected: Boolean,
    hasFocus: Boolean,
    row: Int,
    column: Int
  ): Component = {
    if (isSelected) {
      setForeground(table.getSelectionForeground)
      setBackground(table.getSelectionBackground)
    } else {
      setForeground(table.getForeground)
      // Even rows take the look-and-feel alternate color; when that is null, the table
      // background is used.
      val bg = Option(if (row % 2 == 0) UIManager.getColor("Table.alternateRowColor") else null).getOrElse(table.getBackground())
      if (bg != null) setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue()))
    }

    // A null value renders unchecked.
    setSelected(value != null && value.asInstanceOf[Boolean])

    if (hasFocus) setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"))
    else setBorder(noFocusBorder)

    // The same instance renders every cell, so each call must reset the colors, the check state
    // and the border.
    this
  }
}

/**
 * Shared state for the <code>ElxBooleanCellRenderer</code>.
 *
 */
object ElxBooleanCellRenderer {
  val noFocusBorder = new EmptyBorder(1, 1, 1, 1)
}
