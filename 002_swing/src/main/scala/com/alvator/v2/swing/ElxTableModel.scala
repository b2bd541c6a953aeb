/*
 * Shows a mutable list of row objects as a Swing table. Each column has a getter and, if editable,
 * a setter that returns an updated or new row. With a sort function, every bulk load, insert or
 * replace re-sorts the list and fires events at the row's new index.
 */
package com.alvator.v2.swing

import javax.swing.table._
import scala.collection.mutable.ListBuffer

object ElxTableModel {
	/**
	 * put is Some only for editable columns; isCellEditable and setValueAt both decide on it.
	 */
	trait ColModel[T <: AnyRef] { def name: String ; def get: (T) => AnyRef ; def put: Option[(T,AnyRef)=>T] }
	case class Column[T<:AnyRef](val name: String, val get: T => AnyRef) extends ColModel[T] { val put = None }
	case class EditableColumn[T <: AnyRef](val name: String, val get: T=>AnyRef, val set: (T,AnyRef)=>T) extends ColModel[T] { val put = Some(set) }
}

class ElxTableModel[T <: AnyRef](columns : List[ElxTableModel.ColModel[T]],sort: Option[(T,T)=>Boolean] = None) extends AbstractTableModel {
	private var entries = new ListBuffer[T]
	def entry(idx: Int) = entries(idx)
	def values[Q](fn: T=>Q) : List[Q] = entries.map(fn).toList
	def indexOf(t: T) = entries.indexOf(t)
	def getRows() = entries.toList
	def setRows(rows:Seq[T]) {
		entries.clear()
		entries ++= rows
		// sortWith builds a new buffer, so entries is reassigned rather than sorted in place.
		sort.foreach(fn => entries = entries.sortWith(fn))
		fireTableDataChanged()
	}
	def addRow(row : T) {
		entries += row
		sort.foreach(fn => entries = entries.sortWith(fn))
		// indexOf matches by equality, so with equal duplicate rows the event names the first
		// match.
		val idx = entries.indexOf(row)
		fireTableRowsInserted(idx,idx)		
	}
	/**
	 * With a sort the row may move, so it is reported as a delete at idx and then an insert at its
	 * sorted position; without one it is updated in place.
	 */
	def setRow(idx : Int, row: T) {
		sort match {
			case Some(s) =>
				entries.remove(idx)
				fireTableRowsDeleted(idx,idx)
				entries += row
				entries = entries.sortWith(s)
				val newIdx = entries.indexOf(row)
				fireTableRowsInserted(newIdx,newIdx)
			case None =>
				entries(idx) = row
				fireTableRowsUpdated(idx,idx)						
		}
	}
	def removeRow(idx : Int) = {
		val t = entries.remove(idx)
		fireTableRowsDeleted(idx,idx)
		t
	}
	def removeRows(idxs : Seq[Int]) {
		// Removing the highest index first keeps the rest valid: for indices 1 and 3, row 3 goes
		// first, so index 1 still names the same row.
		idxs.sorted.reverse.foreach { idx =>
			entries.remove(idx)
			fireTableRowsDeleted(idx,idx)
		}
	}
	// TableModel interfaces
	def getRowCount() = entries.size
	def getValueAt(rowIdx : Int, colIdx : Int) : AnyRef = {
		val row = entries(rowIdx)
		columns(colIdx).get(row)
	}
	def getColumnCount() : Int = columns.size
	override def getColumnName(colIdx : Int) : String = columns(colIdx).name
	override def isCellEditable(rowIdx : Int,colIdx : Int) : Boolean = columns(colIdx).put.isDefined
	override def setValueAt(value : AnyRef,rowIdx : Int,colIdx : Int) {
		// get the existing row object
		val row = entries(rowIdx)		
		columns(colIdx).put match {
			case Some(set) =>
				// update the row, using the column functions
				val row2 = set(row,value)
				// replace the row with the new object
				if(row2 eq row) {
					// nothing more to do
					fireTableRowsUpdated(rowIdx,rowIdx)
				} else {
					// A new object goes through setRow so that a sorted model can move it.
					setRow(rowIdx,row2)
				}
			case None => 
		}
	}
}
