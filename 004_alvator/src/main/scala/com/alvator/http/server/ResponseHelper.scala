package com.alvator.http.server

import com.alvator.v2.repository.FileObject

import scala.xml.Node

object ResponseHelper {
  /**
   * The XML of a repository file, without resolving DOCTYPEs; unreadable XML is a 400 on the left.
   */
  def loadXML(fo: FileObject): Either[Response, Node] = try {
    val factory = javax.xml.parsers.SAXParserFactory.newInstance()
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
    val is = fo.getInputStream
    try Right(scala.xml.XML.withSAXParser(factory.newSAXParser()).load(is)) finally is.close()
  } catch {
    case e: Exception => Left(ErrorResponse(400, Some(s"Unable to load ${fo.getPath}: $e")))
  }
}
