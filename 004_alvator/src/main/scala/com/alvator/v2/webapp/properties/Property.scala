/*
 * Builds a json4s tree describing a property sheet: the sheet lists its children under "contents",
 * groups add a label, and each leaf property emits its id, label and type. An I18NContext is
 * passed down every build call and supplies all label text.
 */
package com.alvator.v2.webapp.properties

import org.json4s.JsonAST.{JArray, JField, JObject, JString}
import org.json4s.JValue

case class PropertyId(group: Option[String], id: String) {
  /**
   * Joins group and id with a dot, so PropertyId(Some("net"), "port") gives "net.port" and a
   * missing group gives just "port".
   */
  def fullId: String = group.map(_ + "." + id).getOrElse(id)
}

object PropertyId {
  // "group.id" splits at the first dot; without a dot there is no group
  def apply(s: String): PropertyId = {
    // Only the first dot counts, so "a.b.c" yields group "a" and id "b.c".
    val idx = s.indexOf(".")
    if (idx >= 0)
      PropertyId(Some(s.substring(0, idx)), s.substring(idx + 1))
    else
      PropertyId(None, s)
  }
}
trait I18NContext {
  def getGroupLabel(id: PropertyId): String
  def getLabel(id: PropertyId): String
}

trait Property {
  def id(): PropertyId
  def build(cxt: I18NContext): JValue
}

trait PropertySet extends Property {
  def id(): PropertyId
  def properties(): List[Property]
}

class PropertySheet(val properties: List[Property]) extends PropertySet {
  override def id(): PropertyId = PropertyId(None, "PropertySheet")

  def build(cxt: I18NContext): JValue = {
    // Children are built in list order with the same context.
    val contents = JField("contents", JArray(properties.map(_.build(cxt))))
    JObject(contents :: Nil)
  }
}

case class Group(id: PropertyId, properties: List[Property]) extends
  PropertySet {
  // all properties of a group must share the same group name
  require(properties.map(_.id.group).toSet.size == 1)

  def build(cxt: I18NContext): JValue = {
    // The label is taken from the first child's id because the require makes every child share one
    // group; an empty list already fails that require, since its set has size 0.
    JObject(
      JField("label", JString(cxt.getGroupLabel(properties.head.id)))
        :: JField("contents", JArray(properties.map(_.build(cxt)))) :: Nil)
  }
}

  case class LeafProperty(id: PropertyId, propertyType: String) extends
  Property {
  def build(cxt: I18NContext): JValue = {
    JObject(JField("id", JString(id.fullId)) ::
    JField("label", JString(cxt.getLabel(id))) ::
    JField("type", JString(propertyType)) :: Nil)
  }
}
