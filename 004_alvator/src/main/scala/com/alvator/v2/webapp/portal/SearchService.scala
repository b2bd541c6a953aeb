/*
 * Serves a plain-text root reply and three GET search endpoints, which search by tags, by filename
 * glob and by content query. Each endpoint reads one required parameter and asks the DaCapo client
 * for matches using the caller's credentials. Results come back as a Future, so the route
 * completes asynchronously. Each route passes the returned metadata through augment, which builds
 * SearchResult rows that are sent back as JSON.
 */
package com.alvator.v2.webapp.portal

  import scala.concurrent.Future
  import akka.actor._
  import com.alvator.ask._
  import com.alvator.api.DaCapoAPI._
  import com.alvator.api._
  import com.alvator.arch._
  import com.alvator.arch.security._
  import com.alvator.http.server._
  import com.alvator.json._
  import org.joda.time.format._
  import com.alvator.v2.webapp.portal.SearchService._

object SearchService {
  case class SearchResult (
    name: String,
    path: String,
    hidden: Boolean,
    mimeType: String,
    fileType: String,
    lastModified: String
  )

  /**
   * One Joda formatter shared by every request; its output joins the date and the time with a
   * hyphen and carries no time zone.
   */
  val formatter = DateTimeFormat.forPattern("yyyy-MM-dd-HH:mm:ss")
}

class SearchService extends Actor with AsyncService
                                  with AsyncStepMethodHandler
                                  with ShutdownHandler
                                  with LoggingHelper2 {
  import MimeTypes._

  implicit val exeCxt = context.dispatcher

  /**
   * Being a def, the client is looked up again on each call, using whatever Authentication.domain
   * holds at that moment.
   */
  def dacapo = DaCapoSettings.getDaCapoClient(Authentication.domain)

  /**
   * A missing parameter aborts the request by throwing an ExceptionResponse with status 400 that
   * names the parameter.
   */
  def getParam(s: String): String = params.get(s)
                                          .getOrElse(throw new ExceptionResponse(400, Some(s"Missing parameter $s")))

  get ("/", Future { TextResponse("Search Interface") })

  get ("/tag", {
    val domain = Authentication.domain

    import VivaceSettings.DefaultTimeout

    // The split is on single spaces, so "a  b" also yields an empty tag; toSet removes repeats, so
    // "x y x" becomes {x, y}.
    val tags = getParam("tags").split(" ").toSet

    // DaCapo
    dacapo.?[TagResults](GetTaggedFiles(Authentication.credentials, tags))
      .map { results =>
        val req = s"Tags: ${tags.mkString(" ")}"
        log.info(s"$req got ${results.files.size} results")
        val srs = augment(domain, results.files.toSeq)
        JSONResponse(JsonFormatter.build(srs))
      }
  })

  get ("/filename", {
    val domain = Authentication.domain

    import VivaceSettings.DefaultTimeout

    val glob = getParam("glob") 

    // DaCapo
    dacapo.?[GlobResults](GetGlobMatch(Authentication.credentials, glob))
      .map { results =>
        log.debug(s"Glob: $glob got ${results.matches.size} results")
        val srs  = augment(domain, results.matches.toSeq)
        JSONResponse(JsonFormatter.build(srs))
      }
  })

  get ("/content", {
    val domain = Authentication.domain

    import VivaceSettings.DefaultTimeout

    val query = getParam("query")

    // DaCapo
    dacapo.?[SearchResults](Search(Authentication.credentials, query))
      .map { results =>
        log.debug(s"Query: $query got ${results.found.size} results")
        val srs  = augment(domain, results.found.toSeq)
        JSONResponse(JsonFormatter.build(srs))
      }
  })

  /**
   * Looks up MimeInfo once per call and reuses it for every row, so all rows are typed against the
   * same domain's mime table.
   */
  private def augment(domain: Domain, seq: Seq[Metadata]): Seq[SearchResult] = {
    val mi = MimeInfo.getInstance(domain)
    // The row keeps the entry's own name and its parent's path separately; an empty (root) path
    // has no parent, so "/" is used instead.
    seq map { md =>
      SearchResult(
        md.path.name,
        if (md.path.isEmpty) "/" else md.path.parent.toString,
        md.hidden,
        mimeType(mi, md),
        fileType(mi, md),
        lastModified(md)
      )
    }
  }

  /**
   * Files are typed by extension, and a file without one is looked up with ""; folders and links
   * get fixed labels.
   */
  private def mimeType(mi: MimeInfo, md: Metadata): String =
    md match {
      case fmd: FileMetadata   => mi.getMimeType(md.path.extension.getOrElse(""))
      case fmd: FolderMetadata => "Folder"
      case lmd: LinkMetadata   => "Link"
    }

  /**
   * Runs the same extension lookup as mimeType, then turns the mime string into a readable label.
   */
  private def fileType(mi: MimeInfo, md: Metadata): String =
    md match {
      case fmd: FileMetadata => {
        val ext = md.path.extension.getOrElse("")
        describe(mi.getMimeType(ext))
      }
      case fmd: FolderMetadata => "Folder"
      case lmd: LinkMetadata   => "Link"
    }

  /**
   * Only files carry a timestamp; folders and links get an empty string.
   */
  private def lastModified(md: Metadata): String =
    md match {
      case fmd: FileMetadata   => formatter.print(fmd.lastAccess)
      case fmd: FolderMetadata => ""
      case lmd: LinkMetadata   => ""
    }

  /**
   * Each case compares against a constant's value by equality; any mime string without a label is
   * returned unchanged.
   */
  private def describe(mimeType: String): String =
    mimeType match {
      case CONNECTION_POOL.value => "Connection Pool"
      case CSV.value             => "CSV"
      case CUBE.value            => "Adhoc Cube"
      case DASHBOARD.value       => "Adhoc Dashboard"
      case DOCX.value            => "Microsoft Docx"
      case DS.value              => "Datasource"
      case EXCEL.value           => "Microsoft Excel"
      case GIF.value             => "GIF"
      case GLINT.value           => "Glint"
      case HTML.value            => "HTML"
      case JOB.value             => "JOB"
      case JPEG.value            => "JPEG"
      case JSON.value            => "JSON"
      case LPT.value             => "LPT"
      case PCL.value             => "PCL"
      case PDF.value             => "PDF"
      case PML.value             => "Perspective"
      case PNG.value             => "PNG"
      case REPORT.value          => "Adhoc Report"
      case RML.value             => "Report Template"
      case SAFE.value            => "Safe"
      case SVG.value             => "SVG"
      case TEXT.value            => "Text"
      case XML.value             => "XML"
      case ZIP.value             => "ZIP"
      case _                     => mimeType
    }
}
