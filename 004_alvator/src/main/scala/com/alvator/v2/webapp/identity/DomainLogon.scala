/*
 * Serves a domain's logon page and handles the form logon, a designer logon that returns
 * credentials as JSON, and password reset requests. Each route resolves the domain through
 * getSafeDomain, which turns an unknown or unlisted domain into a 404. service binds the current
 * request in a DynamicVariable so helpers such as isLocalTarget and doLogon can read it. A
 * successful logon asks the identity actor for credentials, audits the logon and redirects with
 * the token. Reset asks the user group actor for a new password, mails it and shows a message
 * page.
 */
package com.alvator.v2.webapp.identity

import java.text.SimpleDateFormat

import javax.servlet.http.{HttpServletRequest, HttpServletResponse}

import akka.actor.ActorRef

import org.json4s.{Extraction, DefaultFormats}
import org.json4s.native.JsonMethods.render
import org.json4s.native.Printer.{compact => json4sCompact}

import scala.concurrent.Future
import scala.util.{Success, Failure, Try}
import scala.util.DynamicVariable

import com.alvator.api.VivaceSettings.DefaultTimeout
import com.alvator.api.{AuditAPI, IdentityAPI, IdentitySettings, UserGroupAPI, UserGroupSettings, VivaceAPI, VivaceSettings, MailAPI, MailSettings}
import com.alvator.ask._
import com.alvator.arch.{Audit, Domain, LicenceWatcher, LoggingHelper2, Path}
import com.alvator.v2.zook.TokenHelper
import com.alvator.v2.ARM
import com.alvator.v2.LoggingHelper
import com.alvator.v2.RichString.richWrapper
import com.alvator.v2.param.Template
import com.alvator.arch.security.{Authentication, CredentialsUtil}
import com.alvator.http.server.{AsyncWebServlet, AsyncStepMethodHandler, ExceptionResponse, RedirectResponse, ErrorResponse, JSONResponse, Response, StringResponse}
import com.alvator.json.JsonFormatter
import com.alvator.v2.webapp.{MessagePage, WebTree, Reply}
import com.alvator.v2.webapp.domain.{DomainController, WebConfiguration}

/**
 * DomainLogon Servlet.
 */
class DomainLogon extends AsyncWebServlet with AsyncStepMethodHandler with LoggingHelper2 {
  import AuditAPI.{Component, ComponentAuditMessage}

  /**
   * Used by Extraction.decompose when doDesignerLogon turns credentials into JSON.
   */
  implicit val formats = DefaultFormats
  
  /**
   * Audit message builder for this component; it is applied to the domain name, username and
   * action at each audit point.
   */
  val CAM = ComponentAuditMessage(Component("WebApps", "DomainLogon"))

  // Access the request info from methods called from action blocks.
  private val httpRequest = new DynamicVariable[HttpServletRequest](null)

  /**
   * The request binding lasts only while super.service runs on this thread, so code that needs
   * httpRequest reads it before any asynchronous step, as doLogon does.
   */
  override def service(request: HttpServletRequest, dontUseThis: HttpServletResponse)
  {
    httpRequest.withValue(request) {
      super.service(request, dontUseThis)
    }
  }

  /**
   * Any exception from building or validating the domain, including the halt(404) from validate,
   * becomes the same 404 "Domain Not Found".
   */
  def getSafeDomain() = {
    try {
      validate(Domain(params(":domain")))
    } catch {
      case e: Exception =>
        throw ExceptionResponse(404, Some("Domain Not Found"))
    }
  }

  /**
   * Input validation to prevent scripting
   */
  def checkSafeRet(s: String): Option[String] = {
    // Lowercasing and removing all whitespace catches spaced or mixed-case variants, e.g. "<
    // SCRIPT >" becomes "<script>".
    val test = s.toLowerCase.replaceAll("\\s", "")
    if (test.contains("<script")) {
      warn (s"ret includes a script so ignoring it: $s")
      None
    } else if (!isLocalTarget(s)) {
      warn (s"ret does not refer to this server so ignoring it: $s")
      None
    } else {
      Some(s)
    }
  }

  /**
   * Rejects protocol-relative targets ("//host"), backslashes and control characters, then
   * anything that does not parse as a URI.
   */
  private def isLocalTarget(s: String): Boolean = {
    if (s.startsWith("//") || s.exists(c => c == '\\' || Character.isISOControl(c))) false
    else Try(new java.net.URI(s)).toOption.exists { uri =>
      (Option(uri.getScheme).map(_.toLowerCase), Option(uri.getHost)) match {
        // Relative targets like "/a/b?x=1" have no scheme, host or authority and are accepted; an
        // authority without a parsed host is rejected.
        case (None, None) => Option(uri.getRawAuthority).isEmpty
        case (Some("http") | Some("https"), Some(host)) =>
          // An absolute http or https URL is accepted only when its host matches the current
          // request's server name, ignoring case; with no bound request it is rejected.
          Option(httpRequest.value).exists(r => host.equalsIgnoreCase(r.getServerName))
        case _ => false
      }
    }
  }

  /**
   * returnTo is HTML-escaped because the template puts it into the page. A non-zero fail adds a
   * flag key, e.g. fail=2 adds "FAIL2" -> "true".
   */
  def getLogonPage(domain: Domain, returnTo: String, fail: Int): Response = {
    validate (domain)
    val image = WebTree.getWebPath(domain, "domain.png")
    val baseMap = Map(
      "logonPage" -> DomainController.getLogonPage(domain).toString,
      "resetPage" -> DomainController.getResetPage(domain).toString,
      "domain" -> domain.name,
      "domain-img" -> image.toString,
      "returnTo" -> safe(returnTo)
    )
    val map = if (fail != 0) baseMap + (s"FAIL$fail" -> "true") else baseMap
    sendHtml(domain, "logon.html", map orElse WebConfiguration.lookup)
  }

  /**
   * The ampersand is replaced first so the entities added afterwards are not escaped again; "a<b"
   * becomes "a&lt;b".
   */
  def safe(s: String): String = {
    s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
      .replace("\"", "&quot;").replace("'", "&apos;")
  }

  /**
   * Returns the domain unchanged when it is a known Vivace client, otherwise throws halt(404).
   */
  def validate(domain: Domain) = {
    if (!VivaceSettings.getVivaceClients.contains(domain)) throw halt (404) else domain
  }

  def doLogon(domain: Domain): Future[Response] = {
    val request = httpRequest.value
    // getSession(false) never creates a session; with no session the anonymous config promotion
    // below is skipped.
    val optSessionId = Option(request.getSession(false)).map(_.getId)

    val (username, password, returnTo) = getLogonParams(domain)

    val identity = IdentitySettings.getIdentityRoot
    val reply = identity.?[com.alvator.arch.Credentials](IdentityAPI.Login(domain, username, password))
    reply.map { creds =>
      Authentication.withCredentials(creds) {
        log.info(s"Login ${creds}")
        val action = AuditAPI.Success(username, "logon", "")
        Audit.record(CAM(domain.name, username, action))
        optSessionId foreach {sessionId =>
          val ugd = UserGroupSettings.getUserGroupClient(domain)
          // Fire-and-forget: the redirect does not wait for the promotion.
          ugd ! UserGroupAPI.PromoteAnonymousUserConfig(creds, sessionId)
        }
        debug("redirecting to: " + returnTo)
        val token = creds.token.toString
        // The same token goes under a generic name and a name ending in the domain's string form,
        // sent both as headers and as cookies.
        val map = Map(
          "elx.token" -> token,
          s"elx.token.$domain" -> token
        )
        RedirectResponse(returnTo).withHeaders(map).withCookies(map)
      }
    } recover {
      // Only ExceptionResponse failures are turned into a page. A message containing "SignIn"
      // gives FAIL2, "User account disabled" gives FAIL3, and anything else, including a null
      // message, gives FAIL1.
      case ex: ExceptionResponse => {
        val exMsg = Option(ex.getMessage).getOrElse("<unknown>")
        log.info(s"Login failed for user: $username@$domain  "+exMsg)
        if (exMsg.contains("SignIn")) {
          getLogonPage(domain, returnTo, 2)
        } else if (exMsg.contains("User account disabled")) {
          getLogonPage(domain, returnTo, 3)
        } else {
          getLogonPage(domain, returnTo, 1)
        }
      }
    }
  }

  def doDesignerLogon(domain: Domain): Future[Response] = {
    // The licence is checked before reading parameters, so an unlicensed domain gets a 400 without
    // contacting the identity actor.
    if (!LicenceWatcher.isValid(domain)) {
      log.error(s"Domain $domain not licenced")
      return Future(ErrorResponse(400, Some("Domain not licensed")))
    }
    
    val identity = IdentitySettings.getIdentityRoot

    val (username, password, returnTo) = getLogonParams(domain)

    val reply = identity.?[com.alvator.arch.Credentials](IdentityAPI.Login(domain, username, password))
    reply map { creds =>
      log.info(s"Designer Login ${creds}")
      val action = AuditAPI.Success(username, "logon", "designer")
      Audit.record(CAM(domain.name, username, action))
      val json = json4sCompact(render(Extraction.decompose(creds)))
      JSONResponse(json)
    } recover { case ex: ExceptionResponse =>
      val msg = s"Designer login failed for user: $username@$domain"
      log.info(msg)
      ErrorResponse(403, Some(msg))
    }
  }

  /**
   * Missing username or password become empty strings and are still sent to the identity actor. A
   * missing or rejected ret falls back to the landing page. The logged record leaves out the
   * password.
   */
  def getLogonParams(domain: Domain) = {
    val username = params.getOrElse("username","")
    val password = params.getOrElse("password","")
    val returnTo = params.get("ret").flatMap(checkSafeRet)
      .getOrElse(DomainController.getLandingPage(domain).toString)
    val data = Map(
      "domain" -> domain,
      "username" -> username,
      "action" -> "doLogon",
      "returnTo" -> returnTo
    )
    info(JsonFormatter.build(data))
    (username, password, returnTo)
  }

  def doReset(domain: Domain): Future[Response] = {
    // Unlike getLogonParams, this reads username without a default.
    val username = params("username")

    // The same request description goes into the audit record and into the reset email.
    val requestInfo = s"Request: addr=${request.remoteAddr} time=${timestamp()}"
    // Recorded before the reset runs, so it audits the request, not its outcome.
    val action = AuditAPI.Success("password", "reset-request", requestInfo)
    Audit.record(CAM(domain.name, username, action))

    val vivace = VivaceSettings.getVivaceClient(domain)
    // The reset is made with the domain's admin credentials rather than the user's.
    val creds = CredentialsUtil.getAdminCredentials(vivace, "elx.domain.logon", domain)

    info("Password reset requested for user: "+username)
    val usergroup = UserGroupSettings.getUserGroupClient(domain)
    val reply = usergroup.?[UserGroupAPI.ResetUserPasswordResponse](UserGroupAPI.ResetUserPassword(creds, username))
    reply.map {
      // The page is returned without waiting for the mail, since sendMail only schedules delivery.
      case UserGroupAPI.ResetUserPasswordOk(username, email, newpass) =>
        val (subject, contents) = emailMessage(domain, username, newpass, requestInfo)
        sendMail(vivace, email, subject, contents)

        val resetPath = WebTree.getDomainPath(domain, "reset-succeeded.txt")
        val resetMessage = WebTree.text(resetPath.toString)
        MessagePage.show(domain, resetMessage, Some(DomainController.getLogonPage(domain).toString))

      // Both outcomes show a message page linking back to the logon page; only the text file
      // differs.
      case UserGroupAPI.ResetUserPasswordFailed(msg) =>
        log.error(s"Reset failed: $msg")

        val resetPath = WebTree.getDomainPath(domain, "reset-failed.txt")
        val resetMessage = WebTree.text(resetPath.toString)
        MessagePage.show(domain, resetMessage, Some(DomainController.getLogonPage(domain).toString))
    }
  }

  //---------------------------------------------------------

  def emailMessage(domain: Domain, username: String,
    newpass: String, requestInfo: String): Tuple2[String,String] =
  {
    val path = WebTree.getDomainPath(domain, "reset.txt")
    val resetText = WebTree.text(path.toString)
    // reset.txt holds sections separated by "---", with blank sections dropped. "Reset---Body"
    // gives subject "Reset" and body "Body". Fewer than two non-blank sections makes the indexing
    // below throw.
    val texts = resetText.split("---").filterNot(_.trim.isEmpty)
    val subject = texts(0)
    val message = Template(texts(1))
    val lookup = Map(
      "domain" -> domain.name,
      "username" -> username,
      "newpass" -> newpass,
      "requestInfo" -> requestInfo.toString
    )
    (subject, message.substitute(lookup))
  }

  /** Lookup of names prefixed with "zk:", read as text from the domain keeper */
  def zkLookup(domain: Domain): PartialFunction[String,String] = {
    // Defined only for names with the "zk:" prefix; apply drops those three characters, e.g.
    // "zk:/a/b" reads Path("/a/b"), and yields "" when there is no text.
    new PartialFunction[String,String] {
      def isDefinedAt(name: String): Boolean = name.startsWith("zk:")

      def apply(name: String): String = {
        val path = Path(name.substring(3))
        val dk = TokenHelper.forDomain(domain).dk
        dk.getText(path).getOrElse("")
      }
    }
  }

  /**
   * Formatted with SimpleDateFormat's default pattern for the default locale.
   */
  protected def timestamp() = (new SimpleDateFormat).format(new java.util.Date())

  protected def sendMail(vivace: ActorRef, to: String, subject: String, msg: String) = {
    info("Sending email to " + to)
    // The sender is read from /admin/mail/from, with "" when no data is stored. The method returns
    // at once, and a failed lookup is only logged.
    val reply = vivace.?[VivaceAPI.GetDataResponse](VivaceAPI.GetData(Path("/admin/mail/from")))
    val ffrom = reply.map(_.optData.map(_.data.utf8String).getOrElse(""))
    ffrom.onComplete {
      case Success(from) =>
        val mailer = MailSettings.getMailModule
        val mail = MailAPI.Mail(from, List(to), subject = subject, body = msg)
        mailer ! MailAPI.SendMail(mail)

      case Failure(ex) =>
        log.error(s"Error sending mail : $ex", ex)
    }
  }

  //---------------------------------------------------------

  def sendHtml(domain: Domain, page: String,
    map: PartialFunction[String,String]): Response =
  {
    val filepath = WebTree.getDomainPath(domain, page)

    ARM.run { arm =>
      // With orElse the first partial function defined for a name wins, so i18n keys override the
      // caller's map, which overrides the domain controller lookups.
      val lookup = WebTree.i18nLookup orElse
        map orElse
        DomainController.lookup(domain) orElse
        DomainController.zkLookup(domain)
      StringResponse("text/html", Reply.process(WebTree.text(filepath.toString), lookup))
    }
  }

  //---------------------------------------------------------

  get("/") {
    val redirectTo = DomainController.getRootPage
    debug("redirecting to: " + redirectTo)
    Future(RedirectResponse(redirectTo.toString))
  }

  get("/:domain") {
    val domain = getSafeDomain()
    // A response from the licence check is returned as is, skipping the logon page.
    DomainController.validateLicence(request, domain) match {
      case Some(resp) =>
        log.info("validateLicence returning directly")
        resp

      case None =>
        val returnTo = params.get("ret").flatMap(checkSafeRet)
          .getOrElse(DomainController.getLandingPage(domain).toString)
        // A missing or non-integer fail parameter becomes 0, so no FAIL key is added.
        val fail = params.get("fail").flatMap(_.toOptInt).getOrElse(0)
        Future(getLogonPage(domain, returnTo, fail))
    }
  }

  post("/:domain") {
    val domain = getSafeDomain()
    doLogon(domain)
  }

  post("/:domain/designer-logon") {
    val domain = getSafeDomain()
    doDesignerLogon(domain)
  }

  // The password reset form posts here.
  post("/:domain/reset.html") {
    val domain = getSafeDomain()
    doReset(domain)
  }
}
