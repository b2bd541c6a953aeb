package com.alvator.adhoc.map.model

import scala.xml._

case class Script (text: String) {
  def xml(): Node = <script>{text}</script>
}

object Script {
  def apply(n: Node): Script = Script(n.text)
}
