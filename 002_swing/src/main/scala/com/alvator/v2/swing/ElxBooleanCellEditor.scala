/*
 * Edits boolean table cells with a centered check box whose colors follow the table: selection
 * colors when the cell is selected, otherwise the table foreground and a striped background.
 */
package com.alvator.v2.swing

import javax.swing.{DefaultCellEditor, JCheckBox, JComponent, JTable, UIManager}
import java.awt.{Color, Component}

class ElxBooleanCellEditor extends DefaultCellEditor(new JCheckBox()){
    val checkBox = getComponent.asInstanceOf[JCheckBox]
    checkBox.setHorizontalAlignment(javax.swing.SwingConstants.CENTER)
    
    override def getTableCellEditorComponent( table: JTable, value: Object, isSelected : Boolean, row: Int, column: Int): Component = {
      val c = super.getTableCellEditorComponent(table, value, isSelected, row, column).asInstanceOf[JComponent]
      c.setOpaque(true)
      if (isSelected) {
        c.setForeground(table.getSelectionForeground)
        c.setBackground(table.getSelectionBackground)
      } else {
        c.setForeground(table.getForeground)
        // Even rows use the look-and-feel's alternate row color and odd rows the table background;
        // if that color is null, the previous background stays.
        val bg = if (row % 2 == 0) UIManager.getColor("Table.alternateRowColor") else table.getBackground
        if (bg != null) {
          // Rebuilding from RGB alone gives an opaque color.
          c.setBackground(new Color(bg.getRed, bg.getGreen, bg.getBlue))
        }
      }
        
      c
    }

}
