/*
 * Defines the read-only view of an HTTP request that the servlet-backed and in-memory classes both
 * implement. It adds text and XML body helpers that read through bodyStream.
 */
package com.alvator.v2.http

import com.alvator.arch.Path
import com.alvator.v2.ARM
import java.io.InputStream
import javax.xml.parsers.SAXParserFactory
import scala.xml.XML

trait Request {
  import com.alvator.v2.RichIO._

  def method: String

  def webapp: Path
  def servlet: Path
  def path: Path

  def header(key: String): Option[String]
  def headers(): Map[String, String]

  def cookie(key: String): Option[String]

  def param(key: String): Option[String]
  def params(): Map[String, Seq[String]]

  def characterEncoding: String
  def bodyType(): Option[String]
  def bodyLength(): Int
  def bodyStream(): InputStream

  /**
   * Decodes as UTF-8 whatever characterEncoding reports; the stream is handed to arm.manage.
   */
  def bodyText(): String = ARM.run { 
    arm => arm.manage(bodyStream()).utf8.text()
  }
  /**
   * Parses without namespace awareness, external general or parameter entities, external DTD
   * loading or XInclude.
   */
  def bodyXML(): xml.Elem = ARM.run { 
    arm => {
      val factory = SAXParserFactory.newInstance()
      factory.setNamespaceAware(false)
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
      factory.setXIncludeAware(false)
      XML.withSAXParser(factory.newSAXParser()).load(arm.manage(bodyStream()))
    }
  }

  def descend(idx: Int): Request
}
