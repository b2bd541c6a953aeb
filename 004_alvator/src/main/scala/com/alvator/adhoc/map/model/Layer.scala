package com.alvator.adhoc.map.model

import com.alvator.arch.node2Rich

import scala.xml._

case class Layer (name: String, visible: Boolean, properties: Map[String, String]) {
  def xml(): Node = <layer name={name} visible={visible.toString}>
      {properties.map { case (k, v) =>
        <property name={k}>{v}</property>
      }}
    </layer>
}

object Layer {
  def apply(n: Node): Layer = Layer((n ^ "@name"), Some("true") == (n ^? "@visible"), {
      val props = n \ "property" map (p => ((p ^ "@name") -> p.text))
      props.toMap
    }
  )
}
