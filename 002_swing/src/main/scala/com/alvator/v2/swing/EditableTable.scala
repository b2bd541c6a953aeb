/*
 * A border panel shows a single-selection table in a scroll pane, with a vertical column of add,
 * edit and delete icon buttons on its west side. It listens to the table and its selection, and
 * reruns checkEnabled after a row is selected or removed. Edit and delete are enabled only while
 * the table is enabled and a row is selected. Helpers expose the model, selection, column widths
 * and cell editing.
 */
package com.alvator.v2.swing

import scala.swing._
import scala.swing.BorderPanel.Position._
import scala.swing.Orientation._
import scala.swing.event._

import javax.swing.table.TableColumn

import com.alvator.v2.swing.icons.Icon

class EditableTable extends BorderPanel {

	val table = new Table
	table.peer.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION)
	// Ends an in-progress cell edit when the table loses focus.
	table.peer.putClientProperty("terminateEditOnFocusLost", true)

	table.peer.setDefaultRenderer(classOf[java.lang.Boolean], new ElxBooleanCellRenderer)
	table.peer.setDefaultEditor(classOf[java.lang.Boolean], new ElxBooleanCellEditor)

	// buttons
	val add = new Button {
		icon = Icon.add
	}
	val edit = new Button {
		icon = Icon.properties
		enabled = false
	}
	val delete = new Button {
		icon = Icon.delete
		enabled = false
	}

	val buttonBox = new BoxPanel(Vertical) {
		// add, edit and delete are initialised above this line, so the list holds no nulls here.
		buttons.foreach(contents += _)
	}

	layout(new ScrollPane(table)) = Center
	layout(buttonBox) = West

	listenTo(table)
	listenTo(table.selection)
	reactions += {
		case TableRowsSelected(t, _, _) if (table == t) => checkEnabled
		case TableRowsRemoved(t, _) if (table == t)     => checkEnabled
	}

	def model = table.model
	def model_=(m: javax.swing.table.TableModel) = table.model = m
	def buttons = List(add, edit, delete)

	def hideEdit(): Unit = {
		// This only removes the button from view; checkEnabled still toggles edit's enabled state.
		buttonBox.contents -= edit
	}

	override def enabled_=(b: Boolean) = {
		super.enabled = b
		table.enabled = b
		checkEnabled
	}

	def checkEnabled() = {
		val isEnabled = table.enabled
		selectedRow
		// getSelectedRow returns -1 with no selection, so an empty table keeps edit and delete
		// disabled.
		val hasSelection = selectedRow >= 0
		add.enabled = isEnabled
		edit.enabled = isEnabled && hasSelection
		delete.enabled = isEnabled && hasSelection
	}

	def selectedRow(): Int = table.peer.getSelectedRow
	def selectedRows(): Array[Int] = table.peer.getSelectedRows
	def select(idx: Int) = table.peer.getSelectionModel.setSelectionInterval(idx, idx)

	def column(idx: Int): TableColumn = table.peer.getColumnModel.getColumn(idx)
	def columnSize(idx: Int, min: Option[Int], max: Option[Int]) = {
		val col = table.peer.getColumnModel.getColumn(idx)
		min.foreach(col.setMinWidth(_))
		max.foreach(col.setMaxWidth(_))
	}

	def editCellAt(row: Int, col: Int) = {
		table.peer.editCellAt(row, col)
		// The focus request is queued on the EDT so it runs after editCellAt has installed the
		// editor. Option skips the request when editing did not start and the editor is null.
		Swing.onEDT(
			Option(table.peer.getEditorComponent).foreach(_.requestFocusInWindow)
		)
	}

	def defaultAdd = true
	def defaultEdit = true

	def disposeEditor() {
		val editor = table.peer.getCellEditor
		if (editor != null) {
			// Commits the edited value before the editor is detached.
			editor.stopCellEditing
			table.peer.removeEditor
		}
	}
}
