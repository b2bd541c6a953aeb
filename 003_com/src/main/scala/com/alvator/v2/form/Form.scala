package com.alvator.v2.form

import scala.xml.{Node, NodeSeq}

/** A form as XML: the content of the element it was built from (a map's header or footer). */
case class Form(content: NodeSeq) {
  def xml(): NodeSeq = content
}

object Form {
  def build(n: Node): Form = Form(n.child)
}
