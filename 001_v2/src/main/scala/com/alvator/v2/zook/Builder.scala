package com.alvator.v2.zook

import java.io.File

import scala.xml._

import com.alvator.v2.RichBoolean._
import com.alvator.v2.zook.DomainHelper._

class Builder(val dk: DomainKeeper, parent: File, pathToExternal: List[String] = Nil) {

  def build(name: String, path: Option[String] = None): Option[Elem] = {
    val p = path getOrElse "/" + name
    dk.isPersistent(p) optTrue (() => node(name, p))
  }

  def node(name: String, path: String): Elem = {
    <dom:node name={name}>
      {dataNode(name, path).toList ::: dk.getChildren(path).flatMap(childName => build(childName, Some(path + "/" + childName)))}
    </dom:node>
  }

  def dataNode(name: String, path: String): Option[Node] =
    dk.isPersistent(path) toOptTrue (() => for {
      data <- dk getData path
      xml <- dataType(name, data).xml
    } yield xml)

}
