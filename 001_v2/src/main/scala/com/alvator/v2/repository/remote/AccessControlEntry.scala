package com.alvator.v2.repository.remote

import com.alvator.v2.XMLUtil._

import scala.xml._

class EffectiveAces(val aces : List[AccessControlEntry], val path: String) {}

class AccessControlEntry(val access : String, val id : String) extends Ordered[AccessControlEntry] {
	
	def xml = access match {
		case "r" => <r id={id}/>
		case "w" => <w id={id}/>
	}

	def compare(other : AccessControlEntry) : Int = { id.compareTo(other.id) }
}

object AccessControlEntry {

	def toAces(xml : Node) : List[AccessControlEntry] = {
		childElements(xml).map { e =>
			val id = textOrFail(e, "@id")
			new AccessControlEntry(e.label, id)
		}.toList
	}

	def toEffectiveAces(xml : Elem) : EffectiveAces = {
		require(xml.label == "effective-acl")
		val path = textOrFail(xml, "@path")
		val aces = toAces(childOrFail(xml, "acl"))
		new EffectiveAces(aces, path)
	}

	def isCellEditable(rowIndex : Int, columnIndex : Int) : Boolean = {
		if (columnIndex == 1 || columnIndex == 2) true else false
	}

	def toXML(aces : List[AccessControlEntry]) = <acl>
		{aces.map(_.xml)}
		</acl>

}
