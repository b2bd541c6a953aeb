/*
 * Serves an editor page for the single file named by the file request parameter. The GET handler
 * first resolves that parameter to a file object. It then rejects folders and files longer than
 * MaxFileSize, and derives an editor MIME type from the file extension. On success, substitute
 * fills the editor.html template with escaped file names, the editor mode and the static route
 * lookup for the caller's credentials. Failures come back as Left responses built by getFile and
 * checkContents.
 */
package com.alvator.v2.webapp.editor

import akka.actor._
import com.alvator.api.ServiceSettings
import com.alvator.api.ShutdownHandler
import com.alvator.arch._
import com.alvator.v2.ARM
import com.alvator.v2.RichIO.enrichFile
import com.alvator.v2.param.Template
import com.alvator.arch.security.Authentication
import com.alvator.http.server._
import com.alvator.v2.repository.FileObject
import com.alvator.v2.repository.remote.DaCapoRepository
import com.alvator.v2.webapp.domain.DomainController

import scala.concurrent.Future

class EditorService extends Actor
                    with AsyncService
                    with FileHelper
                    with AsyncStepMethodHandler
                    with ShutdownHandler
                    with LoggingHelper2 {
  /**
   * A length of exactly 5000000 is still accepted, because checkContents only rejects lengths
   * strictly greater.
   */
  val MaxFileSize = 5000000

  implicit val exeCxt = context.dispatcher
  lazy val staticRoute = ServiceSettings.getStaticRoute

  def getRepository () = new DaCapoRepository

  /**
   * A missing file parameter yields a not-found response. Otherwise toFo resolves the given value.
   */
  def getFile () = params.get("file") match {
    case Some (file) => toFo (file)
    case None => Left (NotFoundResponse ())
  }

  /**
   * Folders yield a bad request, and oversized files yield a text message with the limit and the
   * actual length, both as Left. Any other file yields Right with the fixed-up MIME type and its
   * path string.
   */
  def checkContents (fo: FileObject): Either[Response, Content] =
    if (fo.isFolder) {
      log.warn ("file is a directory: " + fo.getPath)
      Left (BadRequestResponse ())
    } else if (fo.getLength > MaxFileSize) {
      val msg = "Editing disallowed as file length exceeds " +
                MaxFileSize + ": " + fo.getLength
      log.warn (msg)
      Left (TextResponse (msg))
    } else {
      // map mime types onto the ones the editor understands
      def fixup (mt: MimeType): MimeType = mt match {
        // For example, application/javascript from a .js extension becomes text/javascript, while
        // unmatched types pass through unchanged.
        case MimeType ("application/javascript") => MimeType ("text/javascript")
        case MimeType ("application/xml") => MimeType ("text/xml")
        case m => m
      }
      ARM.run { implicit arm =>
        val mimeType = fixup (MimeInfo.mimeType (fo.getExtension))
        Right (Content (mimeType, fo.getPathString))
      }
    }

  get ("/") {
    // made here, where params, request and the credentials are bound
    Future.successful {
      val either = getFile --> checkContents
      val credentials = Authentication.credentials
      // substitute is curried, so substitute (credentials) leaves the Content => Response function
      // applied on the Right side.
      mergeLR (either -|> substitute (credentials))
    }
  }

  /**
   * Values taken from the file parameter go through safe before being placed in the template.
   * staticRoute.lookup receives these local values together with the credentials.
   */
  def substitute (creds: Credentials) (content: Content): Response = {
    val localLookup = Map (
      "resources" -> request.webapp.toString,
      "filename" -> safe (params.get("file") map (name) getOrElse ("")),
      "file" -> safe (params.get("file") getOrElse ("")),
      "modename" -> modename (content.mimeType),
      "mode" -> content.mimeType.value
    )
    val lookup = staticRoute.lookup (creds, localLookup)
    // The template is read from disk on every request, so changes to editor.html are picked up
    // without reloading the service.
    val html = enrichFile (realFile ("/ed/editor.html")).text
    StringResponse ("text/html", Template (html).substitute (lookup))
  }

  /**
   * "&" must be replaced first. Otherwise the entities added later get escaped again, and "<"
   * would become "&amp;lt;".
   */
  def safe (s: String) = s.replace ("&", "&amp;")
                          .replace ("<", "&lt;")
                          .replace (">", "&gt;")
                          .replace ("\"", "&quot;")
                          .replace ("'", "&apos;")

  /**
   * Returns the text after the last slash, so "a/b/c.js" gives "c.js". A path without a slash
   * comes back whole, and a trailing slash gives an empty string.
   */
  def name (path: String) = {
    val idx = path.lastIndexOf ("/")
    if (idx >= 0) path.substring (idx + 1)
    else path
  }

  /**
   * For example, text/x-coffeescript gives coffeescript and text/html gives htmlmixed. Any type
   * not listed gives plain.
   */
  def modename (mt: MimeType) = mt match {
    case MimeType ("application/javascript") => "javascript"
    case MimeType ("text/javascript") => "javascript"
    case MimeType ("text/x-coffeescript") => "coffeescript"
    case MimeType ("application/xml") => "xml"
    case MimeType ("text/xml") => "xml"
    case MimeType ("text/css") => "css"
    case MimeType ("text/html") => "htmlmixed"
    case m => "plain"
  }

  /**
   * Resolves a webapp-relative name such as "/ed/editor.html" to a file on disk through
   * DomainController.getRealPath.
   */
  def realFile (name: String) =
    new java.io.File (DomainController.getRealPath (name))
}
