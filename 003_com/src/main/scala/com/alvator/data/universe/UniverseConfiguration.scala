package com.alvator.data.universe

import com.alvator.v2.XMLUtil._
import scala.xml.{Elem, Node}

object UniverseConfiguration {
  def apply(xml: Node): UniverseConfiguration =
    new UniverseConfiguration(textOrElse(xml, "@readOnly", "false").toBoolean)
}

/**
 * readOnly: the tables come from their source (a database) and are not edited in the universe.
 */
case class UniverseConfiguration(readOnly: Boolean) {
  def xml(): Elem = <config readOnly={readOnly.toString}/>
}
