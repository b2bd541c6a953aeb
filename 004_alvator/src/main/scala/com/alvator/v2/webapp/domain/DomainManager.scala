/*
 * Serves a domain's web pages behind a logon. Each request passes through service, which redirects
 * to the configured hostname when the request used another one, and then through dispatch.
 * Dispatch parses the path into a DomainPath and chooses between logon, logoff, a landing-page
 * redirect and routing to avatar, vivace or static content. Logon reads the user record under
 * /admin/user through the domain's vivace client and checks the stored SHA-1 or SHA-512 hash. On
 * success it stores a Session under a random key in the shared sessionMap, which validate honours
 * for one hour. Every access to sessionMap happens inside a synchronized block on the map, and
 * httpRequest exposes the current servlet request to the redirect helpers.
 */
package com.alvator.v2.webapp.domain

import scala.collection.mutable.HashMap
import scala.concurrent.Future
import scala.util.DynamicVariable

import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import javax.servlet.http._

import org.apache.commons.codec.binary.Base64
import org.json4s._
import org.json4s.native.JsonParser

import com.alvator.api.ServiceAPI.AuthenticatedRequest
import com.alvator.api.ServiceSettings
import com.alvator.api.{VivaceAPI, VivaceSettings}
import com.alvator.api.VivaceSettings.DefaultTimeout
import com.alvator.arch.Credentials
import com.alvator.arch.Crypt
import com.alvator.arch.Domain
import com.alvator.arch.LoggingHelper2
import com.alvator.arch.Path
import com.alvator.arch.Token
import com.alvator.ask._
import com.alvator.domain.VivaceService
import com.alvator.http.server.AsyncWebServlet
import com.alvator.http.server.ErrorResponse
import com.alvator.http.server.ExceptionResponse
import com.alvator.http.server.HtmlHelper
import com.alvator.http.server.RedirectResponse
import com.alvator.http.server.Request
import com.alvator.http.server.Response
import com.alvator.v2.webapp.domain.DomainManager._

object DomainManager {
  /**
   * Joins username and password with a colon, so "a" and "b" hash the bytes of "a:b". It
   * Base64-encodes the SHA-1 digest and wraps it as "{sha1:...}", the form validatePassword
   * compares against the stored value.
   */
  def hashString(username: String, password: String): String = {
    val md = MessageDigest.getInstance("SHA1")
    val in = username + ":" + password
    val digest = md.digest(in.getBytes("UTF-8"))
    "{sha1:" + new String(Base64.encodeBase64(digest), "US-ASCII").trim + "}"
  }

  /**
   * Same scheme as hashString but with a SHA-512 digest and a "{sha512:" prefix, so both hash
   * kinds can sit side by side in stored user records.
   */
  def encryptSHA512(username: String, password: String): String = {
    val md = MessageDigest.getInstance("SHA-512")
    val in = username + ":" + password
    val digest = md.digest(in.getBytes("UTF-8"))
    "{sha512:" + new String(Base64.encodeBase64(digest), "US-ASCII").trim + "}"
  }

  /**
   * Extracted by json4s from the stored user JSON, so the field names must match the JSON keys.
   */
  case class User(name: String, password: String, email: String)

  /**
   * ts is the logon time in epoch milliseconds, and validate measures the session's age from it.
   */
  case class Session(username: String, email: String, ts: Long)

  /**
   * Thrown by validatePassword, and caught by doLogon, which then re-renders the logon page with a
   * failure flag.
   */
  class LoginException(msg: String) extends Exception(msg)
}

class DomainManager extends AsyncWebServlet with LoggingHelper2 {
  val config = system.settings.config.getConfig("elixir.web.domain-controller")
  /**
   * An empty hostname turns off the host redirect in service.
   */
  val hostname = config.getString("hostname").trim

  lazy val staticRoute = ServiceSettings.getStaticRoute

  /**
   * Maps the session key sent in the cookie to its Session. It is a plain mutable map, so every
   * read and write locks on the map itself.
   */
  val sessionMap = new HashMap[String, Session]

  private def credentials(domain: Domain, username: String) = {
    new Credentials(new Token(domain, "elx.domain-man"), username, Set(), true, false)
  }

  /**
   * Holds the servlet request only while service's withValue block runs, and reads null outside
   * it. That is why dispatch calls the redirect helpers before wrapping their result in a Future.
   */
  private val httpRequest = new DynamicVariable[HttpServletRequest](null)

  /**
    * Redirects to the configured hostname if the request used another one, else
    * hands over to HttpServlet, which dispatches to doGet, doPost etc
    */
  override def service(request: HttpServletRequest, response: HttpServletResponse): Unit = httpRequest.withValue(request) {
    if (hostname.length > 0 && request.getServerName != hostname) {
      log.info("Redirecting request with hostname " + request.getServerName + " to " + hostname)
      val originalUrl = DomainController.getOriginalUrl(request)
      val redirectTo = DomainController.changeHost(originalUrl, hostname).toString
      // The target is passed through safeRedirect before the servlet encodes it for the redirect.
      val url = response.encodeRedirectURL(HtmlHelper.safeRedirect(redirectTo))
      response sendRedirect url
    }
    else {
      super.service(request, response)
    }
  }

  /**
    * Main dispatch method.  Given the path:
    *
    *   - if no additional path components are specified, redirect to the landing page, e.g. index.html
    *   - logon.html shows the logon page on GET and logs on with POST
    *   - logoff.html ends the session on POST and redirects to the login page
    *   - if validate() then we are logged in, forward to route(dp, ...)
    *   - else not logged in yet, redirect to the login page, e.g. logon.html
    */
  protected def dispatch(request: Request): Future[Response] = {
    log.debug("dispatch " + request.path)
    DomainPath(request.path) match {
      case Some(dp) =>
        DomainController.validateDomain(dp)

        // The cookie name carries the domain name, so each domain has its own session key.
        val optCookie = request.cookie("elx.dmtoken." + dp.domain.name)

        // validate removes expired sessions as a side effect, even when the page turns out to be
        // logon or logoff.
        val validSession = optCookie.flatMap(validate)

        dp.parts match {
          case Nil =>
            log.debug(s"${dp.parts} redirect to landing page")
            val ret = redirectToLandingPage(dp.domain, httpRequest.value, needsRet = false)
            Future(ret)

          case List("logon.html") =>
            log.debug(s"logon: ${dp.parts} ${request.method}")
            request.method match {
              case "GET" =>
                log.debug("GET route")
                // An empty state means the logon page is rendered with the "Unknown" user and no
                // failure flag.
                route(dp, request, Map())

              case "POST" =>
                log.debug("POST doLogon")
                doLogon(dp, request)

              case _ =>
                log.debug("GET or POST expected")
                Future(ErrorResponse(400, Some("GET or POST expected")))
            }

          case List("logoff.html") =>
            log.debug(s"logoff: ${dp.parts} ${request.method}")
            if (request.method == "POST") {
              optCookie.foreach { c =>
                // remove returns the removed session, so the logout is logged only when the key
                // was live. A GET, or a request without a cookie, just redirects.
                sessionMap.synchronized(sessionMap remove c) foreach { session =>
                  log info s"Logout ${session.username} for succeeded"
                }
              }
            }
            val ret = redirectToLoginPage(dp.domain, httpRequest.value, needsRet = false)
            Future(ret)

          case _ =>
            if (validSession.isDefined) {
              log.debug(s"valid cookie: ${dp.parts} ${request.method}")
              route(dp, request, Map("username" -> validSession.get.username,
                "email" -> validSession.get.email))
            }
            else {
              log.debug(s"invalid cookie: ${dp.parts} redirect to logon")
              // needsRet is true so that after logging on, doLogon can send the user back to the
              // page they asked for.
              val ret = redirectToLoginPage(dp.domain, httpRequest.value, needsRet = true)
              Future(ret)
            }
        }

      case _ =>
        log.warn("Unhandled url: " + request.path)
        Future(ErrorResponse(404))
    }
  }

  /**
   * A missing parameter becomes a 400 response through ExceptionResponse instead of a None.
   */
  private def param(r: Request, key: String) = {
    r.param(key).getOrElse {
      throw new ExceptionResponse(400, Some(s"No $key defined"))
    }
  }

  private def doLogon(dp: DomainPath, request: Request): Future[Response] = {
    val username = param(request, "username")
    val password = param(request, "password")

    val vivace = VivaceSettings.getVivaceClient(dp.domain)
    implicit val jsonFormats = DefaultFormats
    (vivace.?[VivaceAPI.GetDataResponse](new VivaceAPI.GetData(Path("/admin/user") / username))) flatMap { reply =>
      reply.optData match {
        case Some(nd) =>
          try {
            val user = JsonParser.parse(nd.data.utf8String).extract[User]
            require(user.name == username)
            validatePassword(user.password, username, password)

            // A fresh key is made at each logon, so an earlier session of the same user stays
            // valid until it expires.
            val sessionKey = generateSessionKey(dp.domain, username)
            sessionMap.synchronized { sessionMap += sessionKey -> Session(username, user.email, System.currentTimeMillis) }
            log info s"Logon $username"

            // The same name-to-key pair is sent both as a response header and as a cookie.
            val map = Map("elx.dmtoken." + dp.domain -> sessionKey)

            log.info("Login for user " + username + " succeeded")

            // A non-empty ret value points back under webapp/dm. A missing or empty one falls back
            // to the domain's landing page.
            val to = request.param("ret") match {
              case Some(ret) if (ret.length > 0) =>
                DomainController.webapp / "dm" / ret

              case _ =>
                getLandingPage(dp.domain)
            }
            Future(RedirectResponse(to toString).withHeaders(map).withCookies(map))
          } catch {
            case le: LoginException =>
              log.warn("Login for user " + username + " failed: " + le)
              // The method is switched to GET so that route renders the logon page, with FAIL1
              // telling it to show the failure.
              route(dp, request.copy(method = "GET"), Map("FAIL1" -> "true"))
          }
        case None =>
          log.warn("Login for user " + username + " failed")
          route(dp, request.copy(method = "GET"), Map("FAIL1" -> "true"))
      }
    }
  }

  private def generateSessionKey(domain: Domain, username: String): String = {
    // Mixes domain, user, the current time and a SecureRandom double, then hashes the result with
    // Crypt.hash, so keys differ even for repeated logons in the same millisecond.
    val ss = domain.name + '|' + username + '|' + System.currentTimeMillis + '|' + new SecureRandom().nextDouble
    Crypt.hash(ss)
  }

  /**
    * Checks the cookie to ensure it is valid. Clears the session if its timestamp has expired.
    *
    * @param   cookie the session key
    * @return  the session if the cookie is valid
    */
  private def validate(cookie: String): Option[Session] = sessionMap.synchronized { sessionMap get cookie match {
    case Some(session) =>
      // 3600000 ms is one hour. A session with ts 1000 checked at 3601000 has an age of exactly
      // 3600000, which is not below the limit, so it is removed.
      val ok = System.currentTimeMillis - session.ts < 3600000l
      if (!ok)
        sessionMap remove cookie

      if (ok) Some(session) else None

    case None =>
      None
  } }

  private def validatePassword(storedPassword: String, username: String, password: String) = {
    // The stored value's prefix chooses the hash function, and the freshly hashed input must equal
    // the whole stored string, prefix included.
    if (storedPassword.startsWith("{sha1:")) {
      val shaPassword = hashString(username, password)
      if (shaPassword != storedPassword) {
        log.warn("Logon failure for " + username)
        throw new LoginException("Logon failure #1")
      }
    }
    else if (storedPassword.startsWith("{sha512:")) {
      val shaPassword = encryptSHA512(username, password)
      if (shaPassword != storedPassword) {
        log.warn("Logon failure for " + username)
        throw new LoginException("Logon failure #512")
      }
    }
    else {
      // A stored value with any other prefix rejects every password.
      log.warn("Logon failure for " + username + ": unknown password type")
      throw new LoginException("Logon failure: bad stored password")
    }
  }

  def getLogonPage(domain: Domain) = {
    DomainController.webapp / "dm" / domain.name / "logon.html"
  }

  def getLandingPage(domain: Domain)= {
    DomainController.webapp / "dm" / domain.name / "index.html"
  }

  private def redirectToLoginPage(domain: Domain, httpreq: HttpServletRequest, needsRet: Boolean) = {
    redirectTo(getLogonPage(domain), httpreq, needsRet)
  }

  private def redirectToLandingPage(domain: Domain, httpreq: HttpServletRequest, needsRet: Boolean) = {
    redirectTo(getLandingPage(domain), httpreq, needsRet)
  }

  private def redirectTo(page: Path, httpreq: HttpServletRequest, needsRet: Boolean) = {
    // A request without a query string adds nothing, so ret is just the path info.
    val query = Option(httpreq.getQueryString).map(x => "?" + x).getOrElse("")
    val ret = httpreq.getPathInfo.toString + query

    def encode(s: String) = URLEncoder.encode(s, "UTF-8")

    // With path info "/acme/a.html" and query "x=1", the result ends in
    // "?ret=%2Facme%2Fa.html%3Fx%3D1".
    val redirectTo = page.toString + (if (needsRet) "?ret=" + encode(ret) else "")

    log.debug("redirecting to: " + redirectTo)
    RedirectResponse(redirectTo)
  }

  /**
    * Routes the request to the avatar redirect, the vivace service or static content.
    */
  private def route(dp: DomainPath,
                    req: Request,
                    state: Map[String, String]): Future[Response] = {

    // Without a session in state, as on the logon page, the credentials and avatar use "Unknown".
    val username = state.get("username").getOrElse("Unknown")
    val email = state.get("email").getOrElse("Unknown")
    val creds = credentials(dp.domain, username)

    dp.parts match {
      // Sends the browser to the avatar URL built from the session's email.
      case List("po", "avatar.png") =>
        Future(RedirectResponse(DomainController.avatarUrl(email)))

      // The credentials carry the session's username, and req.descend(2) is forwarded in place of
      // the full request.
      case "vivace" :: _ =>
        // all requests to $domain/vivace are forwarded to vivace service
        VivaceService.lookup(dp.domain) ? new AuthenticatedRequest(creds, req.descend(2))

      case _ =>
        // dp.parts is reversed and then placed under a leading "dm" component to form the static
        // content path.
        val path = new Path(List("dm")) / new Path(dp.parts reverse)
        log.debug("route path " + req.path + " as " + path)

        // serve static content
        log.debug("Static path " + path)
        // The state map is handed to the static route, so pages can see username and email, or
        // FAIL1 after a failed logon.
        Future(staticRoute.service(creds, req.copy(path = path), state))
    }
  }
}
