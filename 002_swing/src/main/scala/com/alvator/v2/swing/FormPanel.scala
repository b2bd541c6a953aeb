/*
 * Builds a two-column grid bag form, one row per add call: a right-aligned label goes in column 0
 * and its field in column 1. addButtons puts a button row spanning both columns.
 */
package com.alvator.v2.swing

import scala.swing._
import java.awt.Insets;


class FormPanel extends GridBagPanel {
	border = Swing.EmptyBorder(10,10,2,10)
	val c = new Constraints
	import GridBagPanel.Fill
	private var row: Int = 0
	c.fill = Fill.Horizontal
	c.insets = new Insets(0,3,3,0)
	
	def add(label: String,field: Component) : Unit = {
		c.grid = (0,row)
		c.gridwidth = 1
		layout(buildLabel(label)) = c
		c.grid = (1,row)
		layout(field) = c
		row += 1
	}
	
	def addButtons(buttons: Component*) : Unit = {
		c.grid = (0,row)
		c.gridwidth = 2
		layout(new FlowPanel() { 
			buttons.foreach { b =>
				contents.append(b)
			}}) = c
		row += 1
		c.gridwidth = 1
	}
	
	private def buildLabel(s: String) : Label = {
		val ret = new Label(s)
		ret.horizontalAlignment = Alignment.Right
		ret
	}
	
}
