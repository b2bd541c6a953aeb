package com.alvator.data.universe

import scala.xml.Node

/**
 * One <access> entry of a universe, kept as written.
 */
case class Access(xml: Node) {
  require(xml.label == "access")
}
