package com.alvator.v2.repository.remote

import com.alvator.v2.XMLUtil._

import scala.xml._

case class Property(name : String, value : String, propertyType : String) {

	def xml() : Node = <p name={name} type={propertyType}>{value}</p>
}

object Property {

	def apply(xml : Node) : Property = {
		require(xml.label == "p")
		val name = textOrFail(xml, "@name")
		val propertyType = textOrFail(xml, "@type")
		val value = xml.text
		new Property(name, value, propertyType)
	}
}
