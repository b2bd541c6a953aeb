/*
 * Helpers for the map service: parse map XML into a GeoMap with failures turned into 400
 * responses, write a map back to the current domain's repository, and render files, the map's
 * universe and the map itself as responses or JSON.
 */
package com.alvator.adhoc.map

import com.alvator.adhoc.map.model._
import com.alvator.arch.{LogMessage, MimeInfo}
import com.alvator.arch.security.Authentication
import com.alvator.http.server._
import com.alvator.json.JsonFormatter
import com.alvator.v2.repository.FileObject
import com.alvator.v2.repository.remote.DaCapoRepository

import scala.xml.Node

/**
 * Reading, writing and showing GeoMap files (map XML, version 2) of the user's repository.
 */
object MapUtil {
  def getMap(n: Node): Either[Response, GeoMap] =
    // Both a Left message from GeoMap and an exception thrown while reading the node become a 400
    // ErrorResponse.
    try GeoMap(n).left.map(msg => ErrorResponse(400, Some(msg)))
    catch { case e: Exception => Left(ErrorResponse(400, Some(s"Invalid map: ${e.getMessage}"))) }

  /**
   * Badly formed text fails with 400 before GeoMap ever sees a node.
   */
  def getMap(text: String): Either[Response, GeoMap] =
    (try Right(scala.xml.XML.loadString(text)) catch {
      case e: Exception => Left(ErrorResponse(400, Some(s"Invalid map XML: ${e.getMessage}")))
    }).right.flatMap(getMap(_: Node))

  def toXML(map: GeoMap): Either[Response, Node] = Right(map.xml)

  def saveXML(path: String)(n: Node): Either[Response, FileObject] = {
    val r = new DaCapoRepository(Authentication.domain)
    // An existing file at path is overwritten; otherwise a new data file is created there.
    val fo = r.getFile(path).getOrElse(r.createData(path))
    val os = fo.getOutputStream(null)
    // The map text is written as UTF-8 and the stream is closed even when the write fails.
    try os.write(n.toString.getBytes("UTF-8")) finally os.close()
    Right(fo)
  }

  def okResponse(fo: FileObject): Response = OkResponse()

  def sendResource(fo: FileObject): Response =
    // A folder has no content to send, so it answers 404.
    if (fo.isFolder) NotFoundResponse()
    else {
      val is = fo.getInputStream
      // The MIME type comes from the file extension through the domain's MimeInfo, which falls
      // back to a default type for unknown extensions.
      try ByteArrayResponse(MimeInfo.mimeType(fo.getExtension).value, org.apache.commons.io.IOUtils.toByteArray(is))
      finally is.close()
    }

  /** the universe the map shows: its repository path and name */
  def universeJson(map: GeoMap): Either[LogMessage, String] =
    new DaCapoRepository(Authentication.domain).getFile(map.universe) match {
      case Some(fo) => Right(JsonFormatter.build(Map("path" -> fo.getPath, "name" -> fo.getName)))
      case None => Left(LogMessage.Error(s"Universe not found: ${map.universe}"))
    }

  /**
   * Header and footer go out as serialised XML text and the script as its plain text.
   */
  def mapToJson(map: GeoMap): String = JsonFormatter.build(Map(
    "title" -> map.title,
    "universe" -> map.universe,
    "position" -> map.position,
    "layers" -> map.layers,
    "controls" -> map.controls,
    "header" -> map.header.map(_.xml.toString),
    "footer" -> map.footer.map(_.xml.toString),
    "script" -> map.script.map(_.text)))

  /** text for a template value inside an HTML attribute */
  def escape(s: String): String =
    // & is replaced first so that the entities added after it are not escaped again; e.g. a<b
    // becomes a&lt;b, not a&amp;lt;b.
    s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;")
}
