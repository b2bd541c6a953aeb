/*
 * Pairs a combo box with a CardLayout panel, one entry and one card per content, both in label
 * order. Picking an entry makes TypesListener show the card keyed by that content's id. setValue
 * routes a value to the content whose id matches it and selects that content, and getValue reads
 * back from whichever content is selected.
 */
package com.alvator.v2.swing

import java.awt.{BorderLayout, CardLayout, FlowLayout}
import java.awt.event.{ItemEvent, ItemListener}
import javax.swing._

import com.alvator.v2.LoggingHelper
import com.alvator.v2.swing.ComboPanelContent.MyObject

object ComboPanelContent {
  /**
   * This is a structural type: any value with an id() method fits, and Scala calls that method by
   * reflection.
   */
  type MyObject = { def id(): String }
}
trait ComboPanelContent[T <: MyObject] extends Ordered[ComboPanelContent[T]] {
  def id: String
  def label: String
  def panel: JPanel

  def setValue(t: T): Unit
  def getValue(): T

  def setEnabled(b: Boolean): Unit

  /**
   * Ordering by label sets the order of both the combo entries and the cards.
   */
  def compare(other: ComboPanelContent[T]): Int = label.compareTo(other.label)

  override def toString(): String = label
}

/** display a panel (label, drop down box) and one panel (card layout)
 * acording to the value of the box. Warning: the box combine all the contents render method
 *
 * @param contents list of ComboPanelContent to aggregated
 */
class ComboPanel[T <: MyObject](val contents: List[ComboPanelContent[T]]) extends LoggingHelper {

  val sortedContents = contents.sorted

  val panel = new JPanel(new BorderLayout())

  // north
  val north = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1))
  north.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5))

  val label = new JLabel()

  val model = buildComboModel()
  val combo = new JComboBox(model)
  combo.addItemListener(TypesListener)

  north.add(label)
  north.add(combo)

  panel.add(north, BorderLayout.NORTH)

  // center

  val cardLayout = new CardLayout()
  val center = new JPanel(cardLayout)
  center.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5))
  buildCards()
  panel.add(center, BorderLayout.CENTER)

  def setValue(t: T): Unit = {
    // The first content whose id equals the value's id wins; when none matches, only a warning is
    // logged.
    sortedContents.find(_.id == t.id) match {
      case Some(content) =>
        content.setValue(t)
        combo.setSelectedItem(content)
        // Showing the card here also covers reselecting the current item, where no item event
        // reaches the listener.
        cardLayout.show(center, content.id)

      case None => warn("No value for id " + t.id)
    }
  }

  def getValue(): T = {
    // Every combo element is a content, so the cast holds; with no contents the selection is null.
    val content = combo.getSelectedItem.asInstanceOf[ComboPanelContent[T]]
    content.getValue()
  }

  def setEnabled(b: Boolean): Unit = {
    sortedContents.foreach(_.setEnabled(b))
  }

  private def buildComboModel(): ComboBoxModel[Object] = {
    val m = new DefaultComboBoxModel[Object]()
    sortedContents.foreach(c => m.addElement(c))
    m
  }

  private def buildCards() {
    // Cards are keyed by id, the same key that setValue and TypesListener pass to show.
    sortedContents.foreach(c => center.add(c.id, c.panel))
  }

  object TypesListener extends ItemListener {
    /**
     * The listener runs for deselection and for selection alike, but both times it shows the card
     * of the current selection.
     */
    def itemStateChanged(ev: ItemEvent) = {
      val content = combo.getSelectedItem.asInstanceOf[ComboPanelContent[T]]
      cardLayout.show(center, content.id)
    }
  }
}
