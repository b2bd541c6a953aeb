package com.alvator.v2.webapp.portal

import java.io._

import scala.concurrent.Future
import scala.xml._

import akka.actor._

import org.json4s._
import org.json4s.native.JsonParser

import com.alvator.api._
import com.alvator.arch._
import com.alvator.v2.ARM
import com.alvator.v2.zook.TokenHelper
import com.alvator.v2.RichIO._
import com.alvator.v2.ARM._
import com.alvator.arch.security._
import com.alvator.ask._
import com.alvator.http.server._
import com.alvator.json._
import com.alvator.v2.repository._
import com.alvator.v2.repository.FileUtil._
import com.alvator.v2.repository.remote._
import com.alvator.v2.webapp._
import com.alvator.v2.webapp.domain._

import com.alvator.api.UserGroupAPI._
import com.alvator.api.VivaceSettings._

case class Message(
  id:         Long,
  title:      String,
  from:       String,
  directLink: Option[String]
)

case class NewsItem(
  title:      String,
  link:       String
)

object SearchItem {
  def apply(xml: scala.xml.Node): Option[SearchItem] = {
    for {
      title      <- xml ^? "@title"
      searchType <- xml ^? "@type"
    } yield (
      SearchItem(
        title:      String,
        searchType: String,
        searchText = xml.text
      )
    )
  }
}

case class SearchItem(
  title:      String,
  searchType: String,
  searchText: String
) {
  def xml(): Node = {
    <search-item title={title} type={searchType}>{searchText}</search-item>
  }
}

case class Info(
  token:        Token,
  basePath:     String,
  username:     String,
  groups:       List[String],
  domain:       Domain,
  root:         String,
  isAdmin:      Boolean,
  elxVersion:   String,
  elxBuild:     String,
  elxCopyright: String
)

class PortalService extends Actor
  with AsyncService
  with AsyncStepMethodHandler
  with ShutdownHandler
  with LoggingHelper2 {

  lazy val staticRoute = ServiceSettings.getStaticRoute

  implicit val exeCxt = context.dispatcher
  val i18n = java.util.ResourceBundle.getBundle("i18n/web")
  val anonymousPath = Path("/session/anonymous")

  private def getLandingPage(domain: Domain) = DomainController.getConfigPage(domain, "landing").getOrElse("/po/index.html")

  private def buildInfo(creds: Credentials) = {
    val domain = creds.token.domain
    Info(
      token =        creds.token,
      basePath =     DomainController.domainRoot(domain).toString,
      username =     creds.username,
      groups =       creds.groups.toList.sorted,
      domain =       domain,
      root =         DomainController.webapp.toString,
      isAdmin =      creds.isAdmin,
      elxVersion =   WebConfiguration.elxVersion,
      elxBuild =     WebConfiguration.elxBuild,
      elxCopyright = WebConfiguration.elxCopyright
    )
  }

  private def staticFile(r: Request, creds: Credentials, path: Path) = {
    val newRequest = r.copy(path = Path("po") / r.path)
    staticRoute.service(creds, newRequest, Map())
  }

  private def anonymousAllowed(domain: Domain) = {
    val dk = TokenHelper.forDomain(domain).dk
    dk.exists(anonymousPath)
  }

  def sendHtml(creds: Credentials, name: String, path: Path) = {
    val domain = creds.token.domain
    ARM.run{ arm =>
      PortalViewContext(
        new DaCapoRepository(domain),
        path
      )
      val email = getEmailAddress(creds)
      val custom = Map(
        "portal-data"  -> buildPortalData,
        "email"        -> email,
        "avatarUrl"    -> DomainController.avatarUrl(email),
        "landingPage"  -> getLandingPage(domain)
      )
      val lookup = staticRoute.lookup(creds, custom)
      val w = new StringWriter
      Reply.sendHtml(WebTree.reader(name), w, lookup)
      HttpHelper.nocache(StringResponse("text/html", w.toString))
    }
  }

  def buildPortalData() = {
    val mainMenuItems = List("overview", "create", "repository", "search", "schedule", "logs").map(s => (
      MainMenuItem(
        id    = "mm-" + s,
        label = i18n.getString("MainMenu." + s)
      )
    ))
    val data = PortalData(mainMenuItems)
    JsonFormatter.build(data)
  }

  def getEmailAddress(creds: Credentials) = {
    if (creds.isAnon) ""
    else {
      val usergroup = UserGroupSettings.getUserGroupClient(creds.token.domain)
      val user = waitFor[User](usergroup.?(GetUser(creds.username)))
      user.email
    }
  }

  def getSavedSearches(creds: Credentials) = {
    val r = new DaCapoRepository()
    r.getFile(savedSearchesFilename(creds)).map{fo =>
      val xml = ARM.run{ arm =>
        // parse without DOCTYPE declarations so no external entities are resolved
        val factory = javax.xml.parsers.SAXParserFactory.newInstance()
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        scala.xml.XML.withSAXParser(factory.newSAXParser()).load(arm.manage(fo.getInputStream()))
      }
      (xml \ "search-item").flatMap(xml => SearchItem(xml)).toList
    }.getOrElse(Nil)
  }

  def setSavedSearches(creds: Credentials, sis: List[SearchItem]) = {
    val r = new DaCapoRepository()
    val fo = r.getFile(savedSearchesFilename(creds)).getOrElse(r.createData(savedSearchesFilename(creds)))
    val xml = <search-items>
      {sis.map(_.xml)}
      </search-items>
    val data = xml.toString.getBytes("UTF-8")

    ARM.run{ arm =>
      val is: InputStream = new ByteArrayInputStream(data)
      val os: OutputStream = arm.manage(fo.getOutputStream())
      is.copyTo(os)
    }
  }

  def savedSearchesFilename(creds: Credentials) = {
    s"/User/${creds.username}/config/saved-searches.xml"
  }

  def getNewMessages = {
    List(
      Message(1, "Welcome", "admin", None),
      Message(2, "Weekly Sales Report", "sam", Some("/ElixirSamples/Report/SubReport/Customer Orders.rml")),
      Message(3, "Re: Request help", "support", None)
    )
  }

  get("/*") {
    val path = Path(params(":splat"))
    val creds = Authentication.credentials
    val domain = creds.token.domain
    val r = request

    (path.parts: @unchecked) match {
      case Nil =>
        Future{
          RedirectResponse("index.html")
        }

      case "index.html" :: Nil =>
        log.debug("GET index.html isAnonymous " + creds.isAnon)
        if (creds.isAnon) {
          if (anonymousAllowed(domain)) {
            Future{
              sendHtml(creds, "po/anonymous.html", path)
            }
          }
          else {
            Future{
              RedirectResponse((r.webapp / "id" / creds.token.domain.name).toString)
            }
          }
        }
        else {
          val r = new DaCapoRepository()
          val domainRoot = DomainController.domainRoot(creds.token.domain)
          r.getAsyncFile(Path("/User/" + creds.username + "/desktop-redirect.txt")).map{
            case Some(fo) =>
              val url = (domainRoot / getString(fo).trim).toString
              RedirectResponse(url)
            case None =>
              val landingPage = getLandingPage(domain)
              if (WebTree.exists(landingPage)) {
                sendHtml(creds, getLandingPage(domain), path)
              }
              else {
                RedirectResponse((domainRoot / landingPage).toString)
              }
          }
        }

      case "portal.html" :: Nil =>
        log.debug("GET portal.html isAnonymous " + creds.isAnon)
        if (creds.isAnon) {
          if (anonymousAllowed(domain)) {
            Future{
              sendHtml(creds, "po/anonymous.html", path)
            }
          }
          else {
            Future{
              RedirectResponse((r.webapp / "id" / creds.token.domain.name).toString)
            }
          }
        }
        else {
          Future{
            sendHtml(creds, "/po/index.html", path)
          }
        }

      case "avatar.png" :: Nil =>
        val email = getEmailAddress(creds)
        Future{
          RedirectResponse(DomainController.avatarUrl(email))
        }

      case "info.json" :: Nil =>
        Future{
          JSONResponse(JsonFormatter.build(buildInfo(creds)))
        }

      case "saved-searches.json" :: Nil =>
        val searches = getSavedSearches(creds)
        Future {
          JSONResponse(JsonFormatter.build(searches))
        }

      case "new-messages.json" :: Nil =>
        val messages = getNewMessages
        Future{
          JSONResponse(JsonFormatter.build(messages))
        }

      case "news.json" :: Nil =>
        val news = List(
          NewsItem("Repertoire 8.5.0 Released", "http://news.example/"),
          NewsItem("New Look for Ambience Web Interface", "http://news.example/"),
          NewsItem("Repertoire 9 Preview", "http://news.example/"),
          NewsItem("Vendor Website has RSS feed", "http://news.example/")
        )
        Future{
          JSONResponse(JsonFormatter.build(news))
        }

      case _ =>
        log.debug("GET static file: " + path)
        Future{
          staticFile(r, creds, path)
        }
    }
  }

  put("/saved-searches.json") {
    try {
      implicit val formats = DefaultFormats
      val sis = JsonParser.parse(request.bodyText()).extract[List[SearchItem]]
      setSavedSearches(Authentication.credentials, sis)
      Future{
        OkResponse()
      }
    }
    catch {
      case e: Exception =>
        log.debug(request.bodyText())
        log.error("Can't write saved searches: " + e)
        Future{
          BadRequestResponse()
        }
    }
  }
}
