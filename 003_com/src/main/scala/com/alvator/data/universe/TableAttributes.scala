package com.alvator.data.universe

import com.alvator.v2.XMLUtil._
import scala.xml.{Elem, Node}

object TableAttributes {
  def apply(xml: Node): TableAttributes = {
    require(xml.label == "table-attributes")
    new TableAttributes(textOrElse(xml, "@enabled", "true").toBoolean)
  }
}

/**
 * enabled: the table is offered to users of the universe (see Universe.isUseable).
 */
case class TableAttributes(enabled: Boolean = true) {
  def xml(): Elem = <table-attributes enabled={enabled.toString}/>
}
