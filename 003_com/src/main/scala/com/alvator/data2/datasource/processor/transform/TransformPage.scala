/*
 * Lets the user build an ordered list of data transforms as one wizard page, shown in an editable
 * table whose rows are the transforms, and stores them as a CompositeTransform in a new
 * TransformNode when the wizard finishes. Each row's input schema is the wizard's input schema
 * passed through every earlier row, which inSchema computes. The can* checks use that schema to
 * enable the delete and move buttons only when every transform would still accept its input. Add
 * and edit open a transform wizard seeded with the schema at that position and write the result
 * back into the model.
 */
package com.alvator.data2.datasource.processor.transform

import com.alvator.arch.{Elixir, ElixirFrame}
import com.alvator.arch.wizard.RelativeLayoutWizardPage
import com.alvator.data.CompositeTransform
import com.alvator.data.Transform
import com.alvator.data.ui.ITransformWizardFactory
import com.alvator.data2.DataSchema
import com.alvator.ensemble.I18N._
import com.alvator.ensemble.wizard.processor.ProcessorWizard
import com.alvator.ui.OrderedEditableTable
import com.alvator.ui.wizard.{IFinishPage, IWizard}
import java.awt.event.{ActionEvent, ActionListener}
import javax.swing.table.AbstractTableModel
import scala.collection.mutable.ListBuffer

class TransformPage extends RelativeLayoutWizardPage("Transform", null) with IFinishPage with ActionListener {

  ENSEMBLE_MAP.injectObject(null, this, "TransformPage")

  val model = new TransformModel

  val table = new OrderedEditableTable(model, true, false) {
    m_Table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS)
    addActionListener(TransformPage.this)

    // The superclass decides the base enabled state first; these checks can only turn buttons off,
    // never on, so the schema rules narrow what the table already allows.
    override def checkEnabled() = {
      super.checkEnabled()

      val idx = getSelectedRow
      m_Minus.setEnabled(m_Minus.isEnabled() && canDelete(idx))
      m_MoveUp.setEnabled(m_MoveUp.isEnabled() && canMoveUp(idx))
      m_MoveDown.setEnabled(m_MoveDown.isEnabled() && canMoveDown(idx))
    }
  }

  /**
   * The table is added here rather than in the constructor because the layout needs the wizard to
   * be set; rows are loaded only when the current processor node is a TransformNode, otherwise the
   * model is left as it was.
   */
  override def setWizard(wizard: IWizard): Unit = {
    super.setWizard(wizard)

    m_Component.add("table", table)
    positionComponents()

    wizard.asInstanceOf[ProcessorWizard].getProcessorNode() match {
      case node: TransformNode => {
        model.items.clear()
        // A node without a transform yields an empty table.
        model.items ++= node.getTransform().map(_.seq) getOrElse Nil
      }
      case _ =>
    }

    ENSEMBLE_MAP.injectComponents("TransformPage.", m_Component)
  }

  private def positionComponents() = {
    stickTop("table")
    stickLeft("table")
    stickRight("table")
    stickBottom("table")
  }

  def actionPerformed(ev: ActionEvent) = ev.getActionCommand() match {
    case "plus" => addTransform()
    case "edit" => editTransform()
    case "minus" => deleteTransform()
    case "up" => upTransform()
    case "down" => downTransform()
    case _ =>
  }

  override def isPageComplete() = true

  /**
   * Builds a fresh node from the rows in table order, so reordering the rows changes the order in
   * which the transforms are applied.
   */
  def doFinish() = {
    val node = new TransformNode
    node.setTransform(buildCompositeTransform())
    m_Wizard.asInstanceOf[ProcessorWizard].setProcessorNode(node)
  }

  /**
   * Removing row idx is allowed only if all later rows still work on the schema that row idx
   * received. For example, with three rows and idx 0, rows 1 and 2 must accept the raw input
   * schema.
   */
  private def canDelete(idx: Int): Boolean = {
    if (idx < 0) false
    else {
      val start = inSchema(idx)
      val test = model.items.toList.drop(idx + 1)
      val ct = new CompositeTransform(test)
      ct.canWorkWith(start)
    }
  }

  /**
   * Only checks that the selected row accepts the schema feeding the row above it; the row above
   * is not checked against its new position.
   */
  private def canMoveUp(idx: Int): Boolean = {
    if (idx < 1) false
    else {
      val start = inSchema(idx - 1)
      model.items(idx).canWorkWith(start)
    }
  }

  private def canMoveDown(idx: Int): Boolean = {
    // The last row, or no selection, cannot move down.
    if (idx < 0 || idx >= model.items.size - 1) false
    else {
      val start = inSchema(idx)
      model.items(idx + 1).canWorkWith(start)
    }
  }

  private def addTransform(): Unit = {
    val f = Elixir.get(classOf[ElixirFrame])
    val wizFactory = Elixir.get(classOf[ITransformWizardFactory])

    // The new transform is appended, so it sees the schema after every existing row.
    val schema = inSchema(model.items.size)
    val wiz = wizFactory.newWizard(schema, None)

    f.showWizard(wiz)

    if (wiz.isFinished()) wiz.getTransform().foreach { tf =>
      val idx = model.items.size
      model.items += tf
      model.fireTableRowsInserted(idx, idx)
    }
  }

  private def editTransform(): Unit = {
    val f = Elixir.get(classOf[ElixirFrame])
    val wizFactory = Elixir.get(classOf[ITransformWizardFactory])

    // Relies on the edit button being enabled only when a row is selected, since idx -1 would fail
    // in items(idx).
    val idx = table.getSelectedRow
    val schema = inSchema(idx)
    val tf = model.items(idx)
    val wiz = wizFactory.newWizard(schema, Some(tf))

    f.showWizard(wiz)

    if (wiz.isFinished()) wiz.getTransform().foreach { tf =>
      model.items.update(idx, tf)
      model.fireTableRowsUpdated(idx, idx)
    }
  }

  private def deleteTransform(): Unit = {
    val idx = table.getSelectedRow
    model.items.remove(idx)
    model.fireTableRowsDeleted(idx, idx)
  }

  /**
   * Remove and insert each fire their own event so the table view stays in step with the buffer;
   * the moved row is then reselected.
   */
  private def upTransform(): Unit = {
    val idx = table.getSelectedRow
    val item = model.items.remove(idx)
    model.fireTableRowsDeleted(idx, idx)

    val dstIdx = idx - 1
    model.items.insert(dstIdx, item)
    model.fireTableRowsInserted(dstIdx, dstIdx)

    table.getTable.getSelectionModel.setSelectionInterval(dstIdx, dstIdx)
  }

  private def downTransform(): Unit = {
    val idx = table.getSelectedRow
    val item = model.items.remove(idx)
    model.fireTableRowsDeleted(idx, idx)

    val dstIdx = idx + 1
    model.items.insert(dstIdx, item)
    model.fireTableRowsInserted(dstIdx, dstIdx)

    table.getTable.getSelectionModel.setSelectionInterval(dstIdx, dstIdx)
  }

  /**
   * Folds the wizard input schema through the first idx transforms. For example, idx 0 returns the
   * input schema unchanged, and idx 2 returns items(1).schema(items(0).schema(input)).
   */
  private def inSchema(idx: Int): DataSchema = {
    val schema = m_Wizard.asInstanceOf[ProcessorWizard].getInputSchema()
    val prior = model.items.take(idx)
    prior.foldLeft(schema) { (s, t) => t.schema(s) }
  }

  private def buildCompositeTransform(): CompositeTransform = new CompositeTransform(model.items.toList)

  object TransformModel {
    /**
     * Header texts are looked up as localized strings under "TransformModel." keys.
     */
    val Columns = Array("Field", "Transform", "Details", "Destination")
      .map(s => ENSEMBLE.getString("TransformModel." + s))
  }
  class TransformModel extends AbstractTableModel {
    val items = new ListBuffer[Transform]

    def getColumnCount() = TransformModel.Columns.length
    override def getColumnName(idx: Int) = TransformModel.Columns(idx)

    /**
     * Any column beyond the four known ones shows an empty string.
     */
    def getValueAt(rowIdx: Int, colIdx: Int): Object = colIdx match {
      case 0 => items(rowIdx).field
      case 1 => items(rowIdx).label
      case 2 => items(rowIdx).description
      case 3 => items(rowIdx).destination
      case _ => ""
    }

    def getRowCount() = items.size
  }

}
