/*
 * Front controller for per-domain web requests. service redirects to the configured canonical
 * hostname; otherwise dispatch parses the path into a DomainPath, checks that the domain is
 * reachable and licensed, and builds credentials. With credentials it forwards an
 * AuthenticatedRequest to one shared router actor; without them it answers 401 or redirects to the
 * logon page. The companion object holds state shared by all servlet instances: the context path
 * and file root written by init, configuration, the router actor, and memoized per-domain data
 * fetched from Vivace by blocking asks. Template lookup partial functions resolve names such as
 * "root", "user:…" and "zk:…".
 */
package com.alvator.v2.webapp.domain

import java.io.File
import java.net.{URL, URLEncoder}
import java.security.MessageDigest
import java.util.concurrent.{ConcurrentHashMap, TimeUnit}
import java.util.regex.Pattern

import scala.concurrent.Future

import com.alvator.api.AmbienceSettings
import com.alvator.api.LicenceSettings
import com.alvator.api.ServiceAPI
import com.alvator.api.UserGroupSettings
import com.alvator.api.VivaceSettings
import com.alvator.api.LicenceAPI.{GetLicenceProperties, LicenceProperties, NotInitialized}
import com.alvator.api.UserGroupAPI.{GetUserConfig, UserConfig}
import com.alvator.api.VivaceAPI.{GetData, GetDataResponse}
import com.alvator.arch.{ByteUtil, Credentials, Domain, Elixir, LicenceWatcher, LogMessage, LoggingHelper2, Path}
import com.alvator.v2.LoggingHelper
import com.alvator.v2.NamedLogger
import com.alvator.v2.param.Template
import com.alvator.ask._
import com.alvator.http.server.AsyncWebServlet
import com.alvator.http.server.AuthUtil
import com.alvator.http.server.ErrorResponse
import com.alvator.http.server.ExceptionResponse
import com.alvator.http.server.HtmlHelper
import com.alvator.http.server.RedirectResponse
import com.alvator.http.server.{Request, Response}
import com.alvator.v2.job.JobInfoAPI
import javax.servlet.ServletConfig
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

import scala.util.DynamicVariable
import scalacache._
import guava._
import scalacache.memoization._

import scala.collection.JavaConverters._

/**
 * Object initialisation reads configuration and creates the router actor, so the first access to
 * any member triggers both.
 */
object DomainController {
  // setup cache
  val guavaCache = GuavaCache()
  /**
   * Implicit cache used by every memoizeSync call below; it keys each result on the enclosing
   * method and its arguments, and no TTL is passed.
   */
  implicit val cache = ScalaCache(guavaCache)

  /**
   * Written by DomainController.init; until then webapp is null and every page-path helper built
   * on it fails.
   */
  private var _webapp: Path = null
  private var _fileroot: Option[File] = None

  Elixir.register(classOf[ServiceAPI.IStaticRoute], classOf[StaticRoute])

  def webapp = _webapp
  def fileroot = _fileroot

  def clearCache(): Unit = {
    log info "Clearing cache"
    // Blocks until removal completes, dropping every memoized config page, zk value and
    // cross-origin pattern at once.
    scala.concurrent.Await.ready(guavaCache.removeAll(), scala.concurrent.duration.Duration.Inf)
  }

  /**
   * With no file root the prefix is empty, so "a.txt" becomes "/a.txt".
   */
  def getRealPath(name: String): String = s"${_fileroot.getOrElse("")}/$name"

  val log = new NamedLogger(classOf[DomainController].getName)

  val system = Elixir.get(classOf[akka.actor.ActorSystem])

  val CrossOriginPatternPath = Path("/module/web/cross-origin-pattern")

  def domainRoot(domain: Domain): Path = webapp / "do" / domain.name

  def getRootPage() = _webapp
  def getLogonPage(domain: Domain) = _webapp / "id" / domain.name
  def getResetPage(domain: Domain) = _webapp / "id" / domain.name / "reset.html"
  def getLicenceInstallPage(domain: Domain) = _webapp / "li" / domain.name
  def getLicenceErrorPage(domain: Domain) = _webapp / "li" / domain.name / "error"
  /**
   * Falls back to "/po/index.html" under the domain root when the domain has no "landing" config
   * page.
   */
  def getLandingPage(domain: Domain) = _webapp / "do" / domain.name / DomainController.getConfigPage(domain, "landing").getOrElse("/po/index.html")

  val config = system.settings.config.getConfig("elixir.web.domain-controller")
  /**
   * An empty value disables the canonical-host redirect in service.
   */
  val hostname = config.getString("hostname").trim

  val maxInactiveInterval = config.getDuration("anonymous-session.max-inactive-interval", TimeUnit.MILLISECONDS)
  /**
   * Integer division drops the sub-second part, e.g. 1,800,500 ms gives 1800 s.
   */
  val maxInactiveIntervalSecs = (maxInactiveInterval/1000).toInt

  val timeoutConfig = config.getConfig("async.timeout")
  /**
   * A single router serves every domain; the actor name must be unique within the ActorSystem, and
   * object initialisation creates it.
   */
  val domainRouter = system.actorOf(akka.actor.Props[DomainRouter], name = "elx-domain-router")

  /**
   * Execution context for the Future(...) wrappers and the map/flatMap chains in dispatch.
   */
  implicit val exeCxt = system.dispatcher

  val ConfigPagePath = Path("/config/page")
  /**
   * Blocks the caller while waiting for Vivace; a None result is cached too, so a page added later
   * appears only after clearCache.
   */
  def getConfigPage(domain: Domain, id: String): Option[String] = {
    import VivaceSettings._
    
    // cache the result including none
    memoizeSync {
      val vivace = getVivaceClient(domain)
      val data: GetDataResponse = waitFor[GetDataResponse](vivace ? GetData(ConfigPagePath / id))

      data.optData.map(_.data.utf8String)
    }
  }
  
  def lookup(creds: Credentials): PartialFunction[String, String] = lookup(creds.token.domain)
  /**
   * Defined for exactly "root" and "domain.root"; isDefinedAt is false for every other name.
   */
  def lookup(domain: Domain): PartialFunction[String, String] = {
      case "root" => webapp.toString
      case "domain.root" => domainRoot(domain).toString
  }

  def userLookup(creds: Credentials): PartialFunction[String, String] = new PartialFunction[String, String] {
    def isDefinedAt(name: String): Boolean = name.startsWith("user:")

    // substring(5) strips the "user:" prefix, so "user:a/b" asks for path "a/b"; absent contents
    // yield "".
    def apply(name: String): String = {
      val path = Path(name.substring(5))

      val ugd = UserGroupSettings.getUserGroupClient(creds.token.domain)

        import VivaceSettings._
        log debug s"userLookup($name)"
        val reply: UserConfig = waitFor[UserConfig](ugd ? GetUserConfig(creds, path))
        reply.contents.map(_.utf8String).getOrElse("")
    }
  }
  
  def zkLookup(creds: Credentials): PartialFunction[String, String] = zkLookup(creds.token.domain)
  def zkLookup(domain: Domain): PartialFunction[String, String] = new PartialFunction[String, String] {
    def isDefinedAt(name: String): Boolean = name.startsWith("zk:")

    def apply(name: String): String = loadZK(domain, name)
  }

  /**
   * Cached per (domain, name); substring(3) strips "zk:". Missing data becomes "", and that empty
   * result is cached as well.
   */
  def loadZK(domain: Domain, name: String): String =
    // cache this lookup
    memoizeSync {
      val path = Path(name.substring(3))
      val vivace = VivaceSettings.getVivaceClient(domain)

      import VivaceSettings._

      log debug s"zkLookup($name)"
      val data: GetDataResponse = waitFor[GetDataResponse](vivace ? GetData(path))
      data.optData.map(_.data.utf8String).getOrElse("")
    }

  /**
   * Obtain the original URL of the request, including the query string
   */
  def getOriginalUrl(request: HttpServletRequest): URL = {
    val requestURL = request.getRequestURL()
    val urlString = Option(request.getQueryString) match {
      case Some(queryString) => requestURL.append('?').append(queryString).toString
      case None => requestURL.toString
    }
    new URL(urlString)
  }

  def changeHost(url: URL, hostname: String): URL =
    // Keeps protocol, port and file (path plus query); a port of -1 stays -1, meaning the protocol
    // default.
    new URL(url.getProtocol(), hostname, url.getPort(), url.getFile())

  def validateDomain(dp: DomainPath): Unit =
    // Obtaining the client is the whole check; any exception from it becomes a 403 for the caller.
    try {
      VivaceSettings.getVivaceClient(dp.domain)
    }
    catch {
      case e: Exception =>
        val msg = s"Domain ${dp.domain} not available"
        log error s"$msg $e"
        throw new ExceptionResponse(403, Option(msg))
    }

  def validateLicence(request: Request, domain: Domain): Option[Future[Response]] =
    // None means the licence is valid; the LicenceWatcher check avoids a blocking ask on the
    // common path.
    if ( LicenceWatcher.isValid(domain) ) None
    else {
        import VivaceSettings._
        val lp: LicenceProperties = waitFor[LicenceProperties](LicenceSettings.getLicenceRoot ? GetLicenceProperties(domain))

        val message = lp.msg

        // An uninitialised licence goes to the install page; every other licence message goes to
        // the error page.
        if( message == LogMessage.Error(NotInitialized) ) {
            Some(Future(RedirectResponse(getLicenceInstallPage(domain).toString) ))
        }
        else {
            val msg = s"Domain ${domain} license error : ${lp.msg.msg}"
            log error msg
            log info lp
            Some(Future(RedirectResponse(getLicenceErrorPage(domain).toString)))
        }
    }

  /**
   * choice names a key under async.timeout; an unknown key throws from the config library rather
   * than falling back to the default.
   */
  def timeout(choice: String) = akka.util.Timeout(timeoutConfig.getDuration(choice,TimeUnit.MILLISECONDS),TimeUnit.MILLISECONDS)

  /**
   * Adds Access-Control-Allow-Origin only when an Origin header exists, the domain has a pattern,
   * and the whole origin matches it. The marker header is removed only in that case.
   */
  def wrapCrossOrigin(domain: Domain, req: Request, resp: Response): Response =
    req.header("Origin") match {
      case Some(origin) =>
        crossOriginPattern(domain) match {
          case Some(pattern) =>
            if ( pattern.matcher(origin).matches )
              resp.
                withHeader("Access-Control-Allow-Origin", origin).
                withoutHeader(ServiceAPI.CrossOriginRequestMarker)
            else resp  
          case None => resp  
        }
      case None => resp
    }

  /**
   * Any failure is logged and yields None, and because the catch sits inside memoizeSync that None
   * is cached too.
   */
  private def crossOriginPattern(domain: Domain): Option[Pattern] = {
    // cache the result including none
    memoizeSync {
      try {
        val vivace = VivaceSettings.getVivaceClient(domain)
        import VivaceSettings._
  
        val data: GetDataResponse = waitFor[GetDataResponse](vivace ? GetData(CrossOriginPatternPath))
  
        data.optData.flatMap { nd =>
          val s = nd.data.utf8String.trim
          // Blank or whitespace-only data counts as no pattern, which disables cross-origin
          // headers for the domain.
          if ( s.length > 0 ) Some(Pattern.compile(s)) else None
        }
      }
      catch {
        case e: Exception => 
          log error s"crossOriginPattern: $e"
          None
      }
    }
  }

  /**
   * Entries are never removed, so a change to avatar-url is not seen for emails already cached.
   */
  private val avatarMap = (new ConcurrentHashMap[String, String]).asScala

  def avatarUrl(email: String): String =
    avatarMap.getOrElseUpdate(email, buildAvatarUrl(email))

  private def buildAvatarUrl(email: String): String = {
    val avatarUrl = config.getString("avatar-url")
    if( avatarUrl.isEmpty ) (_webapp / "graphics/avatar.png").toString
    else {
      val md = MessageDigest.getInstance("MD5")
      // Hashes the exact UTF-8 bytes of the email without trimming or lower-casing, and
      // substitutes the hex digest for "hash" in the template.
      val hash = ByteUtil.toHex(md.digest(email.getBytes("UTF-8")))

      Template(avatarUrl).substitute(Map("hash" -> hash))
    }
  }
}

class DomainController extends AsyncWebServlet with LoggingHelper2 {
  val config = system.settings.config.getConfig("elixir.web.domain-controller")

  val ambience = DomainController.system
  val domainRouter = DomainController.domainRouter

  import com.alvator.api.ServiceAPI.{AsyncTimeout, AuthenticatedRequest}

  /**
   * Holds the raw servlet request only for the duration of service; being thread-bound, it must be
   * read before any asynchronous step.
   */
  private val httpRequest = new DynamicVariable[HttpServletRequest](null)

  override def init(config: ServletConfig): Unit = {
    // Writes shared object state that every page-path helper depends on; the container calls init
    // before service.
    DomainController._webapp = Path(config.getServletContext.getContextPath)
    DomainController._fileroot = Option(config.getServletContext.getRealPath("/")).map(new File(_))
    log info s"init webapp=${DomainController.webapp} fileroot=${DomainController.fileroot}"
  }

  override def service(request: HttpServletRequest, response: HttpServletResponse): Unit =
    httpRequest.withValue(request) {
      // Redirects only when a hostname is configured and differs from the request's server name.
      if ( DomainController.hostname.length > 0 && request.getServerName != DomainController.hostname ) {
        log info s"Redirecting request with hostname ${request.getServerName} to ${DomainController.hostname}"
        val originalUrl = DomainController.getOriginalUrl(request)
        val redirectTo = DomainController.changeHost(originalUrl, DomainController.hostname).toString
        val url = response.encodeRedirectURL(HtmlHelper.safeRedirect(redirectTo))
        response.sendRedirect(url)
      }
      else super.service(request, response)
    }

  protected def dispatch(request: Request): Future[Response] = {
    log debug s"dispatch ${request.path}"

    // The result is discarded here; dispatchWithCreds computes the timeout again for its ask.
    timeoutForRequest(request)

    DomainPath(request.path) match {
      case Some(dp) =>
        DomainController.validateDomain(dp)
        DomainController.validateLicence(request, dp.domain) match {
            case Some(resp) => log info "validateLicence returning directly" ; resp  // license error - return directly
            case None =>
                // Captured now because the flatMap callback below may run on another thread where
                // the dynamic variable is unset.
                val httpreq = httpRequest.value

                AuthUtil.buildCredentials(request, dp.domain).flatMap {
                  case Some(creds) =>
                    dispatchWithCreds(dp, creds, httpreq, request).map {  resp =>
                      if ( resp.headers.contains(ServiceAPI.CrossOriginRequestMarker) )
                        DomainController.wrapCrossOrigin(dp.domain, request, resp)
                      else
                        resp
                    }
                  case None =>
                    // REST callers marked by elx.rest get a 401 instead of an HTML redirect.
                    if (request.params.get("elx.rest").isDefined)
                      Future(ErrorResponse(401, Some("Access denied")))
                    else redirectToLoginPage(dp.domain, httpreq)
                }
        }

      // Paths that do not parse as a DomainPath end here with a 404.
      case None =>
        log warn s"Unhandled url: ${request.path}"
        Future(ErrorResponse(404))
    }
  }

  private def dispatchWithCreds(dp: DomainPath, creds: Credentials, httpreq: HttpServletRequest, request: Request): Future[Response] = {
    implicit val timeout = timeoutForRequest(request)

    if (creds.isAnon) { // anonymous: bind to the HTTP session and set its expiry when new
      // Anonymous credentials take the HTTP session id, so each browser session gets its own
      // anonymous identity.
      val session = httpreq.getSession(true)

      val msg = AuthenticatedRequest(creds.copy(sessionId = session.getId), request)

      // On a new session the expiry is set and both token cookies are blanked, dropping any stale
      // token from an earlier login.
      if (session.isNew) {
        log debug s"New anonymous session: ${session.getId}"
        session.setMaxInactiveInterval(DomainController.maxInactiveIntervalSecs)
        (domainRouter ? msg : Future[Response]) map {
          _ withCookies Map("elx.token" -> "", "elx.token." + dp.domain -> "")
        }
      }
      else domainRouter ? msg
    }
    else domainRouter ? AuthenticatedRequest(creds, request)
  }

  import com.alvator.v2.job.HardCodedJobConstraints
  private def timeoutForRequest(request: Request) =
    request.param(AsyncTimeout) match {
      case Some(choice) => DomainController.timeout(choice)
      case None =>
        // A non-numeric wait parameter makes toInt throw NumberFormatException.
        val start = request param JobInfoAPI.ELX_WAIT_FOR_START map {_.toInt} getOrElse HardCodedJobConstraints.waitForStart
        val end = request param JobInfoAPI.ELX_WAIT_FOR_END map{_.toInt} getOrElse HardCodedJobConstraints.waitForEnd
        // if the wait-for-start plus wait-for-end time is longer than the default timeout
        // then use it instead
        val explicit = akka.util.Timeout(start + end, TimeUnit.SECONDS)
        val default = DomainController.timeout("default")
        // E.g. start 30 and end 60 give 90 s, which is used only if it exceeds the configured
        // default.
        if ( explicit.duration > default.duration ) explicit else default
    }

  override def destroy(): Unit = {
    log.info("Destroy - invoking shutdown")
    // Tells the shared router to shut down, which affects every domain, not just this servlet
    // instance.
    domainRouter ! AmbienceSettings.Shutdown
    super.destroy()
  }

  private def redirectToLoginPage(domain: Domain, httpreq: HttpServletRequest): Future[Response] = {
    def encode(s: String) = URLEncoder.encode(s, "UTF-8")

    val query = Option(httpreq.getQueryString).map("?" + _).getOrElse("")
    // The return target is rebuilt from path info and query, then URL-encoded into the logon
    // page's ret parameter.
    val ret = (DomainController.webapp / "do").toString + httpreq.getPathInfo + query
    val redirectTo = DomainController.getLogonPage(domain).toString + "?ret=" + encode(ret)
    log debug s"redirecting to: ${redirectTo}"
    Future(RedirectResponse(redirectTo))
  }
}
