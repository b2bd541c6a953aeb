package com.alvator.adhoc.map.model

import com.alvator.arch._

import scala.xml.Node

case class Control(name: String, properties: Map[String, String]) {
	
	def xml(): Node =
    <control name={name}>
      {properties.map(p => <property name={p._1}>{p._2}</property>)}
    </control>
}

object Control {
	def apply(n: Node): Control = {
		val name = n ^ "@name"

		val properties = (n \ "property").map(p => {val k: String = p ^ "@name"; k} -> p.text).toMap

		Control(name, properties)
	}
}
